/*
 * Builds and runs the main window of the chapter tool: a "Common" tab with a file and player panel
 * above a chapters editor, a "Tag editor" tab, a menu bar with keyboard shortcuts, and a subtitles
 * window created on first use. Files come in through menu choosers, the recent-files menu, drag
 * and drop, or the constructor argument. MP3, chapter and WAV files are read by background workers
 * whose done callbacks copy selected fields into one shared ChapterEntity, push it to the editors
 * with entityToGUI and record the file as recent. Saving and video export do not read that
 * entity's chapters; they rebuild the data from the editors through tagEditor.buildData. Most
 * actions are created on first getter call and cached, so the menu item, the shortcut and
 * enableGui all work on the same Action object.
 */
package pl.kl.tools.podcast.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.ChapterCreator;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.about.AboutDialog;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.editor.metadata.MetadataEditor;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.gui.lufs.LoudnessDialog;
import pl.kl.tools.podcast.gui.processor.Mp3Saver;
import pl.kl.tools.podcast.gui.processor.UpdateChecker;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesDialog;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.gui.subtitles.TranscriptionListener;
import pl.kl.tools.podcast.gui.utils.BuildInfo;
import pl.kl.tools.podcast.gui.utils.TranscriptionUtils;
import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.podcast.gui.utils.VideoConfig;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.gui.utils.VideoPreset;
import pl.kl.tools.podcast.gui.utils.drop.CCTransferHandler;
import pl.kl.tools.podcast.gui.utils.drop.DropFileListener;
import pl.kl.tools.podcast.gui.utils.drop.DropType;
import pl.kl.tools.podcast.gui.worker.MetadataReadWorker;
import pl.kl.tools.podcast.gui.worker.Mp3ReadWorker;
import pl.kl.tools.podcast.gui.worker.WaveFileReadWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoDialog;
import pl.kl.tools.podcast.video.VideoParameters;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.AbstractGuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

/**
 * Main frame of chapter creator.
 *
 */
public class ChapterCreatorFrame extends AbstractGuiFrame {

    private static final Logger LOG = Logger.getLogger(ChapterCreatorFrame.class.getName());
    /**
     * Loaded from a resource next to this class when the class is initialised; it is the only
     * visual of the icon-only show-subtitles action.
     */
    public static final ImageIcon SUBTITLES_ICON = new ImageIcon(ChapterCreatorFrame.class.getResource("res/sub.png"));

    /**
     * Each action field stays null until its getter runs for the first time, and the getter caches
     * it; code should go through the getters, not the fields.
     */
    private Action newSessionAction;
    private Action openMp3Action;
    private Action openMetadataAction;
    private Action openSubtitlesAction;
    private Action saveMp3Action;
    private Action saveAndNormalizeMp3Action;
    private Action exitAction;
    private Action aboutAction;
    private Action homepageAction;
    private Action checkUpdateAction;
    private Action showSubtitlesFrameAction;
    private Action transcriptionAction;

    /**
     * Shared model of the session, created by getEntity and only assigned there; loaders and
     * clearAllData change its fields in place rather than replacing it.
     */
    private ChapterEntity entity;
    /**
     * The drop handler treats selected index 0 as the "Common" tab, so tab order matters.
     */
    private JTabbedPane tabs;

    /**
     * Set by the create* helpers in the constructor; createMenu and getSubtitlesFrame read actions
     * and components from them, so all three must exist before the menu is built.
     */
    private MetadataEditor metadataEditor;
    private TagEditor tagEditor;
    private FileEditor fileEditor;

    /**
     * Created in createMenu; rebuildRecentMenu dereferences it, which is why the constructor fills
     * it only after the menu is built.
     */
    private JMenu recentFileMenu;
    /**
     * Flag for showing the loudness normalization dialog.
     */
    private boolean showNormalization = false;

    /**
     * Created lazily by getSubtitlesFrame, which also wires it to the editors.
     */
    private SubtitlesFrame subtitlesFrame;
    /**
     * Built once from the video configuration file; may stay empty if that file cannot be read.
     */
    private List<Action> presetActions;

    /**
     * Order matters here: checkWhisper runs before createMenu, which asks whether Whisper is
     * available; the file panel is built before the metadata editor, which is linked to it; and
     * the menu is built after all editors because it pulls their actions.
     */
    public ChapterCreatorFrame(File fileToOpen) {
        super(ChapterCreator.TITLE);
        TranscriptionUtils.checkWhisper();
        RecentFileManager instance = RecentFileManager.getInstance();
        ImageIcon icon = new ImageIcon(ChapterCreatorFrame.class.getResource("res/toc.png"));
        this.setIconImage(icon.getImage());
        // Sets a 1024x768 size, then setLocationRelativeTo(null) centres the window on the screen.
        this.setBounds(0, 0, 1024, 768);
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        tabs = new JTabbedPane();
        JPanel mainPanel = new JPanel( new BorderLayout());
        mainPanel.setBorder(GUIUtils.createEmptyBorder());
        mainPanel.add( createFilesPanel(), BorderLayout.NORTH);
        mainPanel.add( createMetadataEditor() );
        tabs.addTab("Common", mainPanel);
        tabs.addTab("Tag editor", createTagEditor() );
        
        // The tabs go to the centre of the frame's BorderLayout and the menu bar is added as an
        // ordinary component in the north region.
        this.add( tabs );
        this.add( createMenu(), BorderLayout.NORTH);
        
        // initialize tag editor
        metadataEditor.setDataBuilder(tagEditor);
        // set tranfer handler
        this.setTransferHandler(new CCTransferHandler(createDropFileListener()));

        // At this point no MP3 is loaded, so only the open actions and the metadata editor end up
        // enabled; MP3-dependent actions stay disabled.
        enableGui(true);
        LOG.info("Main window successfully created...");
        // Fills the menu with the stored list first, then the listener keeps it in step with later
        // changes.
        rebuildRecentMenu( instance.getLastFiles() );
        instance.addListener(createRecentListener() );
        // Only an existing file whose name ends in ".mp3", in any case, is opened at start; any
        // other argument is ignored without a message.
        if ( fileToOpen != null && fileToOpen.exists() && fileToOpen.getName().toLowerCase().endsWith(".mp3") ) {
            openMp3File(fileToOpen);
        }
    }

    // recent files function
    private RecentFileListener createRecentListener() {
        return new RecentFileListener() {
            @Override
            public void recentChanged(List<File> list) {
                rebuildRecentMenu( list );
            }
        };
    }
    
    /**
     * Rebuilds the submenu from scratch: one item per file in list order, labelled with the file
     * name, with the full path as tooltip; an empty list leaves the submenu disabled.
     */
    private void rebuildRecentMenu(List<File> list) {
        recentFileMenu.removeAll();
        for(File file: list ) {
            Action action = new AbstractAction(file.getName()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Existence is checked at click time, since the file may have been moved or
                    // deleted after it was recorded.
                    if (!file.exists() || !file.isFile()) {
                        JOptionPane.showMessageDialog(ChapterCreatorFrame.this, String.format("File %s does not exists!", file.getAbsolutePath()), "Open error", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Chooses the loader by name ending: ".mp3" and ".wav" (case-insensitive)
                        // get their own readers, and every other file is treated as a chapters
                        // file.
                        if ( file.getName().toLowerCase().endsWith(".mp3") ) {
                            openMp3File(file);
                        } else if (file.getName().toLowerCase().endsWith(".wav")) {
                            openWavFile(file);
                        } else {
                            openChapterFile(file);
                        }
                    }
                }
            };
            action.putValue(Action.SHORT_DESCRIPTION, file.getAbsolutePath());
            JMenuItem menuItem = new JMenuItem(action);
            recentFileMenu.add(menuItem);
        }
        recentFileMenu.setEnabled(list.size() > 0 );
    }
    
    // handling file droping (audio, chapters, graphics, wav or subtitles file)
    private DropFileListener createDropFileListener() {
        return new DropFileListener() {
            @Override
            public void dropFiles(Map<DropType, File> dropedFiles) {
                // Handles only drops yielding exactly one entry; since the map is keyed by
                // DropType, a drop producing several types is ignored as a whole.
                if ( dropedFiles.size() == 1 ) {
                    try {
                        // With exactly one entry in the map, the first key is the only one.
                        DropType fileType = dropedFiles.keySet().iterator().next();
                        File file = dropedFiles.get(fileType);
                        switch(fileType) {
                            case MP3 -> {
                                if ( file.exists() ) {
                                    LOG.info("Dropped audio file: " + file.getAbsolutePath());
                                    openMp3File(file);
                                }
                            }
                            case CHAPTER -> {
                                if ( file.exists() ) {
                                    LOG.info("Dropped chapters file: " + file.getAbsolutePath());
                                    openChapterFile(file);
                                }
                            }
                            // The image is read before choosing a target: on the "Common" tab it
                            // goes to the chapters editor, on any other tab to the tag editor, but
                            // only when the source MP3 exists.
                            case GRAPHICS -> {
                                ImageData imageData = FileUtilities.readImage( file.getAbsolutePath() );
                                if ( tabs.getSelectedIndex() == 0 ) {
                                    LOG.info("Dropped graphics file on chapters' table: " + file.getAbsolutePath());
                                    metadataEditor.dropImage(imageData);
                                } else {
                                    if ( getEntity().getSourceMp3File() != null && getEntity().getSourceMp3File().exists() ) {
                                        LOG.info("Dropped graphics file on tag's editor: " + file.getAbsolutePath());
                                        tagEditor.updateCover(imageData);
                                    } else {
                                        LOG.info("Dropping on tag's editor cancelled, editor is disabled.");
                                    }
                                }
                            }
                            // Unlike the MP3 and chapter cases, WAV and subtitle drops are passed
                            // on without an existence check here.
                            case WAV -> openWavFile(file);
                            case SUBTITLE -> openSubtitlesFile(file);
                            default -> {}
                        }
                    } catch(IOException e) {
                        LOG.log(Level.SEVERE, "Drag'n'drop problem", e);
                    }
                }
            }

        };
    }

    private Component createTagEditor() {
        tagEditor = new TagEditor();
        // metadataEditor is assigned after this lambda is created, but the lambda only reads it
        // when the tag editor fires, by which time the constructor has set it.
        tagEditor.setTagEditorListener(() -> {
            metadataEditor.updateTextPreviews();
        } );
        return tagEditor;
    }

    private JComponent createFilesPanel() {
        // The file panel gets the show-subtitles action as its single extra action, so building
        // the panel also creates that action.
        fileEditor = new FileEditor( Collections.singletonList(getShowSubtitlesFrameAction()) );
        return fileEditor;
    }

    private JComponent createMetadataEditor() {
        // Links the chapters editor to the file panel, so createFilesPanel must run first.
        metadataEditor = new MetadataEditor( new BorderLayout());
        metadataEditor.setFileEditor(fileEditor);
        return metadataEditor;
    }

    /**
     * installAction binds each action to a key on the bar and returns its KeyStroke, which is
     * reused for menu accelerators and tooltips: Ctrl+S and Ctrl+O for chapters, Ctrl+Shift+S and
     * Ctrl+Shift+O for MP3, F5 to F10 for the player and markers, F1 for About.
     */
    private JMenuBar createMenu() {
        JMenuBar bar = new JMenuBar();
        
        KeyStroke saveMetadataKeyStroke = GUIUtils.installAction(bar, metadataEditor.getSaveMetadataAction(), KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, "SAVE_METADATA_FILE");
        KeyStroke openMetadataKeyStroke = GUIUtils.installAction(bar, getOpenMetadataAction(), KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK, "OPEN_METADATA_FILE");
        // The masks are separate bits, so adding them gives the same value as OR-ing them.
        KeyStroke saveMp3KeyStroke = GUIUtils.installAction(bar, getSaveMp3Action(), KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK + KeyEvent.SHIFT_DOWN_MASK, "SAVE_MP3_FILE");
        KeyStroke openMp3KeyStroke = GUIUtils.installAction(bar, getOpenMp3Action(), KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK + KeyEvent.SHIFT_DOWN_MASK, "OPEN_MP3_FILE");
        KeyStroke prevChapter = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getPreviousAction(), KeyEvent.VK_F5, 0, "PLAY_PREV");
        KeyStroke skipBackward = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getSkipBackwardAction(), KeyEvent.VK_F6, 0, "SKIP_BACKWARD");
        KeyStroke playPause = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getPlayPauseAction(), KeyEvent.VK_F7, 0, "PLAY_PAUSE");
        KeyStroke skipForward = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getSkipForwardAction(), KeyEvent.VK_F8, 0, "SKIP_FORWARD");
        KeyStroke nextChapter = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getNextAction(), KeyEvent.VK_F9, 0, "PLAY_NEXT");
        KeyStroke insertChapter = GUIUtils.installAction(bar, fileEditor.getInsertMarkerAction(), KeyEvent.VK_F10, 0, "INSERT_CHAPTER");
        KeyStroke helpKeyStroke = GUIUtils.installAction(bar, getAboutAction(), KeyEvent.VK_F1, 0, "ABOUT_DIALOG");
        
        // update shortcuts
        updateShortDescription( fileEditor.getPlayerPanel().getPreviousAction(), prevChapter );
        updateShortDescription( fileEditor.getPlayerPanel().getSkipBackwardAction(), skipBackward );
        updateShortDescription( fileEditor.getPlayerPanel().getPlayPauseAction(), playPause );
        updateShortDescription( fileEditor.getPlayerPanel().getSkipForwardAction(), skipForward );
        updateShortDescription( fileEditor.getPlayerPanel().getNextAction(), nextChapter );
        updateShortDescription( fileEditor.getInsertMarkerAction(), insertChapter );
        
        // is only available, if recent manager is supported by this platform
        recentFileMenu = new JMenu("Recent files");
        // Stays disabled until rebuildRecentMenu finds at least one file.
        recentFileMenu.setEnabled(false);
        
        // build menu
        JMenu fileMenu = new JMenu("File");
        bar.add(fileMenu);
        fileMenu.add(new JMenuItem(getNewSessionAction()));
        fileMenu.addSeparator();
        fileMenu.add(GUIUtils.buildMenu(getOpenMp3Action(), openMp3KeyStroke));
        fileMenu.add(GUIUtils.buildMenu(getSaveMp3Action(), saveMp3KeyStroke));
        // The presence of the ffmpeg executable is checked once, here; without it the normalize
        // item and the video submenu are never added to the menu.
        if ( VideoUtils.checkFFMPEGFile().exists() ) {
            fileMenu.add(new JMenuItem(getSaveAndNormalizeMp3Action()));
        }
        fileMenu.addSeparator();
        fileMenu.add(GUIUtils.buildMenu(getOpenMetadataAction(), openMetadataKeyStroke));
        fileMenu.add(GUIUtils.buildMenu(metadataEditor.getSaveMetadataAction(), saveMetadataKeyStroke));
        fileMenu.addSeparator();
        if ( TranscriptionUtils.isWhisperAvailable() ) {
            // call whisper transcription
            fileMenu.add(new JMenuItem(getTranscriptionAction()));
            fileMenu.addSeparator();
        }
        fileMenu.add(new JMenuItem(getOpenSubtitlesAction()));
        // Calling getSubtitlesFrame here creates the subtitles window during construction, after
        // the metadata editor and file panel it integrates with already exist.
        fileMenu.add(new JMenuItem(getSubtitlesFrame().getReloadSubtitlesAction()));
        fileMenu.add(new JMenuItem(getSubtitlesFrame().getSaveSubtitlesAction()));
        fileMenu.add(new JMenuItem(getSubtitlesFrame().getSaveSubtitlesToFileAction()));
        fileMenu.addSeparator();
        // When the platform cannot store recent files, the submenu is still built and filled but
        // never shown.
        if ( RecentFileManager.getInstance().storeSupported()) {
            fileMenu.add(recentFileMenu);
            fileMenu.addSeparator();
        }
        if (VideoUtils.checkFFMPEGFile().exists() ) {
            JMenu videoMenu = new JMenu("Create video from MP3 file");
            // The first call to getPresetActions reads the video configuration; each preset
            // becomes one item.
            for(Action action: getPresetActions()) {
                videoMenu.add(new JMenuItem(action));
            }
            fileMenu.add(videoMenu);
            fileMenu.addSeparator();
        }
        fileMenu.add(new JMenuItem(getExitAction()));
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new JMenuItem(getHomepageAction()));
        helpMenu.add(new JMenuItem(getCheckUpdateAction()));
        helpMenu.addSeparator();
        helpMenu.add(GUIUtils.buildMenu(getAboutAction(), helpKeyStroke));
        bar.add(helpMenu);
        return bar;
    }

    /**
     * Appends the shortcut in parentheses to an existing tooltip, turning "X" into "X (accelerator
     * text)"; actions without a tooltip are left alone. Calling it twice for one action would
     * append the shortcut twice.
     */
    private void updateShortDescription(Action action, KeyStroke keyStroke) {
        String shortDescription = (String) action.getValue(Action.SHORT_DESCRIPTION);
        if ( shortDescription != null ) {
            shortDescription += " (" + GUIUtils.getAccelerator(keyStroke) + ")";
            action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        }
    }

    public Action getOpenMp3Action() {
        if ( openMp3Action == null ) {
            openMp3Action = new AbstractAction("Open MP3 file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Every chooser starts at the most recently used file from the recent-file
                    // manager.
                    JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                    fc.setDialogTitle("Open mp3 file...");
                    fc.setFileFilter(new FileNameExtensionFilter("Mp3 files", "mp3"));
                    // MP3 selection offers only the MP3 filter; the subtitle and chapter choosers
                    // keep the default all-files option.
                    fc.setAcceptAllFileFilterUsed(false);
                    int choice = fc.showOpenDialog(ChapterCreatorFrame.this);
                    if (choice == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
                        File mp3File = fc.getSelectedFile();
                        openMp3File(mp3File);
                    }
                }
            };
        }
        return openMp3Action;
    }

    public Action getOpenSubtitlesAction() {
        if ( openSubtitlesAction == null ) {
            openSubtitlesAction = new AbstractAction("Open subtitles file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                    fc.setDialogTitle("Open subtitles file...");
                    fc.setFileFilter(new FileNameExtensionFilter("Subtitles files", "srt") );
                    int choice = fc.showOpenDialog(ChapterCreatorFrame.this);
                    if ( choice == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null  ) {
                        openSubtitlesFile(fc.getSelectedFile());
                    }
                }
            };
        }
        return openSubtitlesAction;
    }

    public Action getOpenMetadataAction() {
        if ( openMetadataAction == null ) {
            openMetadataAction = new AbstractAction("Open chapters file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                    fc.setDialogTitle("Open chapters file...");
                    // WAV files are offered here because chapter markers can also be read from a
                    // WAV file.
                    fc.setFileFilter(new FileNameExtensionFilter("Chapters files", "txt", "csv", "json", "xml", "wav") );
                    int choice = fc.showOpenDialog(ChapterCreatorFrame.this);
                    if ( choice == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null  ) {
                        File metadataFile = fc.getSelectedFile();
                        // The extension is compared exactly with ".wav"; anything else goes to the
                        // chapters reader.
                        if ( ".wav".equals( FileUtilities.extension(metadataFile.getName(), "") ) ) {
                            // first, check, if it's a wav file
                            openWavFile(metadataFile);
                        } else {
                            openChapterFile(metadataFile);
                        }
                    }
                }
            };
        }
        return openMetadataAction;
    }

    /**
     * Does nothing without an existing source MP3. Normalization defaults to an empty, disabled
     * profile; the loudness dialog is shown only when asked for and ffmpeg is present.
     */
    private void saveAction(final boolean askForNormalization) {
        File sourceMp3File = getEntity().getSourceMp3File();
        if ( sourceMp3File != null && sourceMp3File.exists() ) {
            try {
                NormalizationOptions options = new NormalizationOptions("", false);
                if ( VideoUtils.checkFFMPEGFile().exists() && askForNormalization ) {
                    LoudnessDialog dialog = new LoudnessDialog(tabs, sourceMp3File);
                    dialog.setVisible(true);
                    // Any dialog result other than 1 cancels the save before any data is built.
                    if ( dialog.getResult() != 1 ) {
                        return;
                    }
                    options = dialog.getLoudnessProfile();
                }
                // Chapter data comes from the current editor contents, so unsaved edits are
                // included in the written file.
                IChapterParseResult data = tagEditor.buildData(metadataEditor.getChaptersData());
                Mp3Saver saver = new Mp3Saver(this, options);
                saver.save(data, sourceMp3File);
            } catch(ChapterParseException ex) {
                LOG.log(Level.WARNING, "Parsing exception", ex);
                JOptionPane.showMessageDialog(this, "Metadata contains some errors.");
            } catch(IOException ex) {
                LOG.log(Level.WARNING, "Loudness dialog exception", ex);
                JOptionPane.showMessageDialog(this, "Cannot create loudness control dialog!");
            }
        }
    }

    public Action getSaveMp3Action() {
        if ( saveMp3Action == null ) {
            saveMp3Action = new AbstractAction("Save MP3 file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveAction(false);
                }
            };
        }
        return saveMp3Action;
    }

    public Action getSaveAndNormalizeMp3Action() {
        if ( saveAndNormalizeMp3Action == null ) {
            saveAndNormalizeMp3Action = new AbstractAction("Save and normalize MP3 file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveAction(true);
                }
            };
        }
        return saveAndNormalizeMp3Action;
    }

    public Action getExitAction() {
        if ( exitAction == null ) {
            exitAction = new AbstractAction("Exit") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LOG.info("Stopping Chapters Creator...");
                    // Stops playback before hiding the window and ending the JVM.
                    fileEditor.getPlayerPanel().stop();
                    ChapterCreatorFrame.this.setVisible(false);
                    System.exit(0);
                }
            };
        }
        return exitAction;
    }

    private Action getNewSessionAction() {
        if ( newSessionAction == null ) {
            newSessionAction = new AbstractAction("Clear all") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if ( JOptionPane.showConfirmDialog(ChapterCreatorFrame.this, "Are you sure to clear all data in this session?", "Clear all", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                        // Clearing happens only after the user answers Yes.
                        clearAllData();
                    }
                }
            };
        }
        return newSessionAction;
    }

    /**
     * Builds a separate ChapterEntity from the editors, so the export sees unsaved edits while the
     * shared entity stays untouched; only the source MP3 comes from the shared entity.
     */
    private void createVideo(VideoParameters parameters) {
        ChapterEntity entity = new ChapterEntity();
        try {
            IChapterParseResult result = tagEditor.buildData(metadataEditor.getChaptersData());
            entity.setChapters(result.getChapters());
            entity.setCoverImageData(result.getImageData());
            entity.setProperties(result.getProperties());
            entity.setSourceMp3File(getEntity().getSourceMp3File());
        } catch(ChapterParseException ex) {
            LOG.log(Level.WARNING, "Parsing error", ex);
            JOptionPane.showMessageDialog(this, "Cannot build from current data!", "Create video", JOptionPane.ERROR_MESSAGE);
            // On a parse error no file chooser is shown.
            return;
        }
        // create output file
        // show dialog
        JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(), new FileNameExtensionFilter("Video files", "mp4"), false, ".mp4");
        fc.setDialogTitle(String.format("Create %s video file...", parameters.toString()));
        int choice = fc.showSaveDialog(this);
        if ( choice == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null ) {
            // The GUI is disabled while the video dialog is open and re-enabled once setVisible
            // returns.
            enableGui(false);
            LOG.info("Starting video dialog for file " + entity.getSourceMp3File().getAbsolutePath());
            VideoDialog dialog = new VideoDialog(this, entity, fc.getSelectedFile(), parameters );
            dialog.setVisible(true);
            enableGui(true);
        }
    }

    private void clearAllData() {
        // Queued on the Swing event thread with invokeLater, so the reset runs after the current
        // event has finished.
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("Clearing all controls...");
                        // Passing null to updateFile unloads the player's file before the entity
                        // is emptied.
                        fileEditor.getPlayerPanel().updateFile( null );
                        getEntity().setCoverImageData(null);
                        getEntity().setChapters(null);
                        getEntity().setSourceMp3File(null);
                        getEntity().setSourceMetadataFile(null);
                        getEntity().setChapterText("");
                        getEntity().setMp3Info("");
                        // The properties map is emptied in place, so any other holder of the same
                        // map also sees it empty.
                        getEntity().getProperties().clear();
                        // Passing true also resets the tag editor's cover and fields.
                        entityToGUI(true);
                    }
                }
        );
    }

    /**
     * Creates the entity on first use, so callers never receive null.
     */
    public ChapterEntity getEntity() {
        if ( entity == null ) {
            entity = new ChapterEntity();
        }
        return entity;
    }

    /**
     * Two levels of enabling: enable alone controls the open actions and the chapters editor,
     * while MP3-dependent parts need enable and a loaded MP3. With enable true and no MP3, open
     * works but save, subtitles and video stay off; with enable false everything is off.
     */
    @Override
    public void enableGui(boolean enable) {
        boolean mp3FileLoaded = enable && getEntity().getSourceMp3File() != null;
        getOpenMp3Action().setEnabled(enable);
        getOpenMetadataAction().setEnabled(enable);
        getSaveMp3Action().setEnabled(mp3FileLoaded);
        // Transcription also needs Whisper to be available.
        getTranscriptionAction().setEnabled(mp3FileLoaded && TranscriptionUtils.isWhisperAvailable());
        getSaveAndNormalizeMp3Action().setEnabled(mp3FileLoaded);
        getOpenSubtitlesAction().setEnabled(mp3FileLoaded);
        getShowSubtitlesFrameAction().setEnabled(mp3FileLoaded);
        for (Action action : getPresetActions()) {
            action.setEnabled(mp3FileLoaded);
        }
        // Image actions also need the file panel to hold an image.
        fileEditor.getSaveImageAction().setEnabled(enable && fileEditor.hasImage());
        fileEditor.getShowImageAction().setEnabled(enable && fileEditor.hasImage());
        fileEditor.enableGui(mp3FileLoaded);
        metadataEditor.enableGui(enable);
        tagEditor.enableGui(mp3FileLoaded);
    }

    /**
     * The file panel is always refreshed; the tag editor's cover and properties only when asked,
     * which MP3 loading and clearing do but chapter and WAV loading do not.
     */
    private void entityToGUI(boolean updateTagEditor) {
        fileEditor.entityToGUI(getEntity());
        if ( updateTagEditor ) {
            tagEditor.updateCover(getEntity().getCoverImageData());
            tagEditor.fillTagEditor(getEntity().getProperties());
        }
    }

    private void openMp3File(final File mp3File) {
        // The GUI is disabled while the worker reads the file in the background.
        enableGui(false);
        Mp3ReadWorker worker = new Mp3ReadWorker(new GuiListener<ChapterEntity>(this) {
            @Override
            public void done(ChapterEntity result) {
                LOG.info( "Mp3 file loaded: " + mp3File );
                // The player receives the file before the entity fields are replaced and the
                // editors refreshed.
                fileEditor.getPlayerPanel().updateFile( mp3File );
                getEntity().setProperties(result.getProperties());
                getEntity().setSourceMp3File(result.getSourceMp3File());
                getEntity().setLength(result.getLength());
                getEntity().setChapterText(result.getChapterText());
                getEntity().setMp3Info(result.getMp3Info());
                getEntity().setChapters(result.getChapters());
                getEntity().setCoverImageData(result.getCoverImageData());
                entityToGUI(true);
                super.done(result);
                // The file is recorded as recent only after a successful load.
                RecentFileManager.getInstance().setLastFile(mp3File.getAbsolutePath(), true);
                // try to seek for and load subtitles
                File subtitlesFile = result.getSubtitlesFile();
                // A subtitles file found by the reader is opened with flag false, unlike a
                // user-chosen file, which uses true; without one, the subtitles window is cleared.
                if ( subtitlesFile != null && subtitlesFile.exists() ) {
                    getSubtitlesFrame().openSubtitles(subtitlesFile, false);
                } else {
                    getSubtitlesFrame().updateSubtitles(null, null);
                }
            }

            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        }, mp3File);
        worker.execute();
    }

    /**
     * Only the entity's chapter list is replaced; the MP3, tags and cover stay as they were.
     */
    private void openWavFile(File wavFile) {
        enableGui(false);
        WaveFileReadWorker worker = new WaveFileReadWorker(new GuiListener<List<Chapter>>(this) {
            @Override
            public void done(List<Chapter> result) {
                // This listener does not override error, so failures get only the base GuiListener
                // handling.
                LOG.info(String.format("%d chapters from WAV file loaded.", result.size()));
                getEntity().setChapters( result );
                entityToGUI(false);
                super.done(result);
                RecentFileManager.getInstance().setLastFile(wavFile.getAbsolutePath(), true);
            }
        }, wavFile);
        worker.execute();
    }

    private void openSubtitlesFile(File subtitleFile) {
        getSubtitlesFrame().openSubtitles(subtitleFile, true);
    }

    /**
     * Replaces the metadata file, properties, chapter text and chapters, but keeps the source MP3,
     * cover and length from any earlier MP3 load.
     */
    private void openChapterFile(final File metadataFile) {
        enableGui(false);
        MetadataReadWorker worker = new MetadataReadWorker(new GuiListener<ChapterEntity>(this) {
            @Override
            public void done(ChapterEntity result) {
                LOG.info( "Chapters file loaded: " + metadataFile.getAbsolutePath());
                getEntity().setSourceMetadataFile(result.getSourceMetadataFile());
                getEntity().setProperties(result.getProperties());
                getEntity().setChapterText(result.getChapterText());
                getEntity().setChapters(result.getChapters());
                // The tag editor is not refreshed here, so it keeps the tags shown from the MP3
                // even though the entity's properties now come from the chapters file.
                entityToGUI(false);
                super.done(result);
                RecentFileManager.getInstance().setLastFile(metadataFile.getAbsolutePath(), true);
            }

            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        }, metadataFile);
        worker.execute();
    }


    public Action getAboutAction() {
        if ( aboutAction == null ) {
            aboutAction = new AbstractAction("About ChaptersCreator...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append( ChapterCreatorFrame.this.getTitle() ).append( "\n\n" );
                    sb.append( "by John Doe, 2022" ).append("\n\n");
                    sb.append( "If you have some ideas or found a bug, write to author:" ).append("\n");
                    sb.append( "author@chapters.example");
                    // Opens the About dialog with this frame as parent.
                    AboutDialog about = new AboutDialog(ChapterCreatorFrame.this);
                    about.setVisible(true);
                }
            };
        }
        return aboutAction;
    }

    public Action getHomepageAction() {
        if ( homepageAction == null ) {
            homepageAction = new AbstractAction("Visit the home page") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Opens the home page; failure to launch it shows an error dialog.
                        UpdateUtils.goToUrl("https://chapters.example/");
                    } catch(IOException ex) {
                        JOptionPane.showMessageDialog(ChapterCreatorFrame.this, "Cannot open home page!", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
        }
        return homepageAction;
    }

    public Action getCheckUpdateAction() {
        if ( checkUpdateAction == null ) {
            checkUpdateAction = new AbstractAction("Check for an update...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // UpdateChecker runs in the background and hands a BuildInfo to done.
                    UpdateChecker checker = new UpdateChecker(new GuiListener<BuildInfo>(ChapterCreatorFrame.this) {
                        @Override
                        public void done(BuildInfo result) {
                            super.done(result);
                            // Compares build numbers: with current 12 and online 12 the user is
                            // told there is no update; with 11 and 12 the download page is opened.
                            if ( result.getCurrent() >= result.getOnline() ) {
                                JOptionPane.showMessageDialog(ChapterCreatorFrame.this, "There is no new update to download!", "Update", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                try {
                                    UpdateUtils.goToUrl("https://chapters.example/pl/index.php?p=dl");
                                } catch(IOException ex) {
                                    JOptionPane.showMessageDialog(ChapterCreatorFrame.this, "Cannot open download page!", "Error", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    });
                    checker.execute();
                }
            };
        }
        return checkUpdateAction;
    }

    /**
     * Returns the loudness normalization dialog flag.
     * @return Value of the flag.
     */
    public boolean isShowNormalization() {
        return showNormalization;
    }

    /**
     * Sets the loudness normalization dialog flag.
     * @param showNormalization New value of the flag.
     */
    public void setShowNormalization(boolean showNormalization) {
        this.showNormalization = showNormalization;
    }

    /**
     * The list is assigned before the configuration is read, so after a read error the list stays
     * empty or partly filled and is never reloaded.
     */
    public List<Action> getPresetActions() {
        if ( presetActions == null ) {
            try {
                presetActions = new ArrayList<>();
                VideoConfig videoConfig = VideoConfigUtils.getVideoConfig(new File(VideoUtils.CONFIG_FILE_PATH));
                for (VideoPreset preset : videoConfig.getPresets()) {
                    // Each action captures its own VideoParameters, holding the preset's width,
                    // height and normalization setting.
                    VideoParameters parameters = new VideoParameters();
                    parameters.setWidth(preset.getWidth());
                    parameters.setHeight(preset.getHeight());
                    parameters.setUseNormalization(preset.isUseNormalization());
                    Action action = new AbstractAction(preset.getLabel()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            createVideo(parameters);
                        }
                    };
                    presetActions.add(action);
                }
            } catch(IOException e) {
                LOG.log(Level.WARNING, "Cannot read video configuration file.", e);
            }
        }
        return presetActions;
    }

    /**
     * Created once and integrated three ways: an integrator that recomputes enableGui(true) on
     * each subtitle selection and adds no actions, then the chapters editor, then the file panel.
     */
    private SubtitlesFrame getSubtitlesFrame() {
        if ( subtitlesFrame == null ) {
            subtitlesFrame = new SubtitlesFrame(this);
            // integrate frame with chapter editor
            subtitlesFrame.integrate(new SubtitlesIntegrator() {
                @Override
                public void subtitleSelected(SubtitleEntry subtitleEntity) {
                    enableGui(true);
                }

                @Override
                public List<Action> getActionsToIntegrate() {
                    return new ArrayList<>();
                }
            });
            // integrate with metadata editor
            subtitlesFrame.integrate(metadataEditor);
            // integrate with file editor
            subtitlesFrame.integrate(fileEditor);
        }
        return subtitlesFrame;
    }

    /**
     * Returns action, which shows an associated SubtitlesFrame.
     * @return Action to show SubtitlesFrame.
     */
    private Action getShowSubtitlesFrameAction() {
        if ( showSubtitlesFrameAction == null ) {
            // Icon-only action with empty text; the tooltip set below is its only textual label.
            showSubtitlesFrameAction = new AbstractAction("", SUBTITLES_ICON) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Shows the window if hidden and brings it in front of other windows.
                    getSubtitlesFrame().setVisible(true);
                    getSubtitlesFrame().toFront();
                }
            };
            showSubtitlesFrameAction.putValue(Action.SHORT_DESCRIPTION, "Show subtitles");
        }
        return showSubtitlesFrameAction;
    }

    /**
     * Action for transcription.
     * @return Action for transcription (builds and displays dialog).
     */
    public Action getTranscriptionAction() {
        if ( transcriptionAction == null ) {
            transcriptionAction = new AbstractAction("Create subtitles file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the source MP3 held at click time, which may be null when nothing is
                    // loaded.
                    createTranscription( getEntity().getSourceMp3File() );
                }
            };
        }
        return transcriptionAction;
    }

    // show whisper dialog

    private void createTranscription(final File sourceMp3File) {
        // A missing or absent media file gets a message. When Whisper is not available the method
        // returns without a message; when its configured executable path does not exist, a message
        // names that path.
        if ( sourceMp3File != null && sourceMp3File.exists() ) {
            if ( TranscriptionUtils.isWhisperAvailable() ) {
                // get whisper exe
                File whisper = new File(TranscriptionUtils.getWhisperPath());
                if ( whisper.exists() ) {
                    // show dialog
                    enableGui(false);
                    LOG.info("Starting video dialog for file " + entity.getSourceMp3File().getAbsolutePath());
                    SubtitlesDialog dialog = new SubtitlesDialog(this, new TranscriptionListener() {
                        @Override
                        public void transcriptionCompleted(File transcriptionFile) {
                            // A finished transcription is loaded into the subtitles window like a
                            // user-chosen subtitles file.
                            openSubtitlesFile(transcriptionFile);
                        }
                    }, whisper, TranscriptionUtils.getWhisperModel(), sourceMp3File );
                    dialog.setVisible(true);
                    enableGui(true);
                } else {
                    JOptionPane.showMessageDialog(this, String.format("Cannot found defined Whisper location: %s", TranscriptionUtils.getWhisperPath()));
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, String.format("Cannot found media file location: %s", sourceMp3File));
        }
    }
}
