/*
 * Swing window for viewing and editing a list of subtitle entries, with a search and replace bar
 * at the top, a table of entries in the middle and an editor for the selected entry at the bottom.
 * Selecting a row loads that entry into the editor and notifies every registered integrator, and
 * Ctrl+Enter writes the edited text back into the entry held by SubtitlesTableModel. Subtitles
 * arrive by drag and drop, openSubtitles or reload, are read on a worker, and pass through
 * updateSubtitles, which also records the current file. Actions are built lazily by their getters,
 * so buttons, popup menu and key bindings share one instance each.
 */
package pl.kl.tools.podcast.gui.subtitles;

import com.formdev.flatlaf.FlatDarculaLaf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionListener;

import pl.kl.tools.podcast.gui.ChapterCreatorFrame;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.gui.processor.SubtitlesSaver;
import pl.kl.tools.podcast.gui.utils.drop.DropFileListener;
import pl.kl.tools.podcast.gui.utils.drop.DropType;
import pl.kl.tools.podcast.gui.utils.drop.SubtitleTransferHandler;
import pl.kl.tools.podcast.gui.worker.SubtitlesReadWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

/**
 * Implementing GuiFrame lets this frame be handed to the GuiListener in openSubtitles; enableGui
 * and showMessage are its callbacks.
 */
public class SubtitlesFrame extends JFrame implements GuiFrame {
    private final static Logger LOG = Logger.getLogger(SubtitlesFrame.class.getName());

    /**
     * SUBTITLE_KEY is an Action property whose value names the action, such as SAVE_ACTION or
     * SAVE_ACTION_AS; integrate uses that value as the actionMap key and as a second property name
     * that points back to this frame.
     */
    public static final String SUBTITLE_KEY = "SUBTITLE_KEY";
    public static final String SAVE_ACTION = "SAVE_ACTION";
    public static final String SAVE_ACTION_AS = "SAVE_ACTION_AS";
    public static final String CREATE_CHAPTER = "CREATE_CHAPTER";
    private JTextField searchField;
    private JTextField replaceField;
    private JTextField startTimeField;
    private JTextField endTimeField;
    private JTextArea contentArea;
    private JTable subtitlesTable;
    private SubtitlesTableModel subtitlesTableModel;
    private Action searchNextAction;
    private Action searchPrevAction;
    private Action replaceNextAction;
    private Action replaceAllAction;
    private Action shiftTimeAction;
    private Action reloadSubtitlesAction;
    private Action saveSubtitlesToFileAction;
    private Action saveSubtitlesAction;
    private Action nextLineAction;
    private Action prevLineAction;
    private Action commitLineAction;
    /**
     * Starts null and is created by getIntegrators, so all access goes through that getter.
     */
    private List<SubtitlesIntegrator> integrators;

    private JPopupMenu subtitlesPopupMenu;
    /**
     * The file last loaded; it may be null or may no longer exist, so the title, reload and save
     * checks all test exists() before using it.
     */
    private File currentSubtitlesFile;
    /**
     * Filled only by integrate, keyed by the SUBTITLE_KEY value of each integrated action.
     */
    private Map<String, Action> actionMap = new HashMap<>();

    public SubtitlesFrame(JFrame parent) {
        super();
        ImageIcon icon = new ImageIcon(ChapterCreatorFrame.class.getResource("res/sub.png"));
        setIconImage(icon.getImage());
        setBounds(0, 0, 800, 600);
        // HIDE_ON_CLOSE keeps the frame and its loaded entries alive after closing, so
        // openSubtitles can show it again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setLocationRelativeTo(parent);
        // Showing the frame later does not pull keyboard focus to it.
        setAutoRequestFocus(false);

        startTimeField = createTimeField();
        endTimeField = createTimeField();
        contentArea = new JTextArea();
        contentArea.setLineWrap(true);
        contentArea.setWrapStyleWord(true);
        // The editor font is the time field font at 18 points, so the time fields must be created
        // first.
        contentArea.setFont(startTimeField.getFont().deriveFont(18f));

        {
            JPanel searchPanel = new JPanel(new BorderLayout());
            searchField = new JTextField();

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(createButton(getSearchNextAction()));
            buttons.add(createButton(getSearchPrevAction()));

            searchPanel.add(buttons, BorderLayout.EAST);
            searchPanel.add(GUIUtils.createLabeledComponent("Search", framed(searchField), false, 80), BorderLayout.CENTER);

            JPanel replacePanel = new JPanel(new BorderLayout());
            replaceField = new JTextField();

            JPanel replaceButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            replaceButtons.add(createButton(getReplaceNextAction()));
            replaceButtons.add(createButton(getReplaceAllAction()));

            replacePanel.add(replaceButtons, BorderLayout.EAST);
            replacePanel.add(GUIUtils.createLabeledComponent("Replace", framed(replaceField), false, 80), BorderLayout.CENTER);

            JPanel reloadSavePanel = new JPanel(new BorderLayout());

            JPanel reloadSaveButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            reloadSaveButtons.add(createButton(getReloadSubtitlesAction()));
            reloadSaveButtons.add(createButton(getSaveSubtitlesAction()));

            reloadSavePanel.add(reloadSaveButtons, BorderLayout.EAST);

            JPanel searchAndReplacePanel = new JPanel();
            searchAndReplacePanel.setLayout(new BoxLayout(searchAndReplacePanel, BoxLayout.Y_AXIS));
            searchAndReplacePanel.add(searchPanel);
            searchAndReplacePanel.add(replacePanel);
            searchAndReplacePanel.add(reloadSavePanel);

            add(searchAndReplacePanel, BorderLayout.NORTH);
        }

        subtitlesTableModel = new SubtitlesTableModel();
        subtitlesTable = new JTable(subtitlesTableModel);
        add(new JScrollPane(subtitlesTable));

        // Columns 0 and 1 report Long.class in SubtitlesTableModel, so this renderer draws both
        // the start and end times.
        subtitlesTable.setDefaultRenderer(Long.class, new SubtitlesTimeRenderer());
        subtitlesTable.getColumnModel().getColumn(0).setMaxWidth(110);
        subtitlesTable.getColumnModel().getColumn(0).setPreferredWidth(110);
        subtitlesTable.getColumnModel().getColumn(1).setMaxWidth(100);
        subtitlesTable.getColumnModel().getColumn(1).setPreferredWidth(110);
        subtitlesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        subtitlesTable.getSelectionModel().addListSelectionListener(createTableListener());

        subtitlesPopupMenu = new JPopupMenu();
        subtitlesPopupMenu.add(new JMenuItem(getShiftTimeAction()));

        // Calling these getters also installs the Ctrl+PageUp and Ctrl+PageDown bindings on
        // contentArea, which must already exist here.
        subtitlesPopupMenu.add(new JMenuItem(getPrevLineAction()));
        subtitlesPopupMenu.add(new JMenuItem(getNextLineAction()));
        subtitlesPopupMenu.addSeparator();
        subtitlesPopupMenu.add(new JMenuItem(getReloadSubtitlesAction()));

        subtitlesTable.setComponentPopupMenu(subtitlesPopupMenu);

        subtitlesTable.setFont(subtitlesTable.getFont().deriveFont(14f));

        // installs the commit key binding on the content area
        getCommitLineAction();

        JPanel editorPanel = new JPanel(new BorderLayout(8, 4));
        editorPanel.setBorder(GUIUtils.createEmptyBorder(16));
        {
            JPanel timePanel = new JPanel();
            timePanel.setBorder(GUIUtils.createEmptyBorder(4));
            timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.Y_AXIS));
            timePanel.add(GUIUtils.createLabeledComponent("Start", startTimeField, true, 120));
            timePanel.add(GUIUtils.createLabeledComponent("End", endTimeField, true, 120));
            editorPanel.add(timePanel, BorderLayout.WEST);
        }
        editorPanel.add(new JScrollPane(contentArea));

        add(editorPanel, BorderLayout.SOUTH);

        // Drops onto the frame reach SubtitleTransferHandler, which passes the files to the
        // listener from createDropHandler.
        setTransferHandler(new SubtitleTransferHandler(createDropHandler()));

        updateTitle();
        addWindowListener(createWindowListener());
    }

    /**
     * Time fields only display values; they are neither editable nor enabled, and the table
     * listener fills them.
     */
    private JTextField createTimeField() {
        JTextField field = new JTextField();
        field.setEditable(false);
        field.setEnabled(false);
        field.setHorizontalAlignment(JTextField.CENTER);
        field.setFont(field.getFont().deriveFont(16f));
        return field;
    }

    /**
     * Each time the frame loses activation it calls toFront and raises itself again.
     */
    private WindowListener createWindowListener() {
        return new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) {
                toFront();
            }
        };
    }

    /**
     * The absolute path is appended only when a current file is set and still exists; otherwise
     * the title is just "Subtitles".
     */
    private void updateTitle() {
        String title = "Subtitles";
        if (getCurrentSubtitlesFile() != null && getCurrentSubtitlesFile().exists()) {
            title += " - " + getCurrentSubtitlesFile().getAbsolutePath();
        }
        setTitle(title);
    }

    private JComponent framed(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        panel.add(component);

        return panel;
    }

    private DropFileListener createDropHandler() {
        return new DropFileListener() {

            @Override
            public void dropFiles(Map<DropType, File> files) {
                // The drop opens and shows the frame only when it holds exactly one file, keyed as
                // SUBTITLE; any other drop is ignored.
                if (files.size() == 1 && files.keySet().contains(DropType.SUBTITLE)) {
                    openSubtitles(files.get(DropType.SUBTITLE), true);
                }
            }
        };
    }

    private JButton createButton(Action action) {
        JButton button = new JButton(action);
        button.setPreferredSize(new Dimension(120, 30));
        return button;
    }

    public File getCurrentSubtitlesFile() {
        return currentSubtitlesFile;
    }

    public void setCurrentSubtitlesFile(File currentSubtitlesFile) {
        this.currentSubtitlesFile = currentSubtitlesFile;
    }

    /**
     * The selection listener links the table to the editor; it runs again whenever search,
     * moveSelection or a click changes the selected row.
     */
    private ListSelectionListener createTableListener() {
        return (e) -> {

            // Events fired while the selection is still changing are skipped, so integrators and
            // the editor update once per settled selection.
            if (!e.getValueIsAdjusting()) {

                SubtitleEntry entry = getSelectedSubtitle();
                // Integrators are notified even when entry is null, meaning the selection was
                // cleared.
                if (!getIntegrators().isEmpty()) {

                    for (SubtitlesIntegrator integrator : this.getIntegrators()) {
                        integrator.subtitleSelected(entry);
                    }
                }

                if (entry != null) {
                    contentArea.setText(entry.getContent());
                    startTimeField.setText(SubtitleUtils.millisToTimestamp(entry.getStartTime()));
                    endTimeField.setText(SubtitleUtils.millisToTimestamp(entry.getEndTime()));
                } else {
                    contentArea.setText("");
                    startTimeField.setText("");
                    endTimeField.setText("");
                }
                // Text can be typed only while an entry is selected.
                contentArea.setEditable(entry != null);
            }
        };
    }

    /**
     * Replaces the table contents, then records the file and refreshes the title; a null file
     * gives the plain title.
     */
    public void updateSubtitles(List<SubtitleEntry> data, File subtitleFile) {
        subtitlesTableModel.setData(data);
        setCurrentSubtitlesFile(subtitleFile);
        updateTitle();
    }

    /**
     * next sets the direction and replace the mode; the pair false and true means replace all.
     * Search text under three characters or an empty table does nothing, and matching ignores
     * case.
     */
    private void searchAndReplace(boolean next, boolean replace) {

        String toSearch = searchField.getText();
        String toReplace = replaceField.getText();

        if (toSearch.length() > 2 && subtitlesTableModel.getRowCount() > 0) {

            boolean found = false;
            boolean replaceAll = (!next && replace);
            // The table has no row sorter, so an empty selection's -1 passes through unchanged:
            // next starts at row 0, while previous starts at -2 and ends at once with the message.
            // For example, with row 4 selected, previous checks rows 3, 2 and so on.
            int step = (next || replaceAll) ? 1 : -1;
            int selected = subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow()) + step;
            // Replace all ignores the selection and scans every row from the top.
            if (replaceAll) {
                selected = 0;
            }

            // a single search or replace stops at the first match, replace all runs through every row
            while (!(found && !replaceAll) && selected > -1 && selected < subtitlesTableModel.getRowCount()) {
                SubtitleEntry entity = subtitlesTableModel.getData().get(selected);
                if (entity.getContent().toLowerCase().contains(toSearch.toLowerCase())) {
                    if (!replace) {
                        // Plain search only selects the row, and the selection listener then loads
                        // it into the editor.
                        subtitlesTable.setRowSelectionInterval(selected, selected);
                    } else {
                        // (?iu) makes the replacement case-insensitive and Unicode-aware,
                        // Pattern.quote treats the search text literally, and quoteReplacement
                        // inserts $ and \ as typed; e.g. "abc" replaced by "x" in "ABC abc" gives
                        // "x x".
                        entity.setContent(entity.getContent().replaceAll("(?iu)" + Pattern.quote(toSearch), Matcher.quoteReplacement(toReplace)));
                        subtitlesTableModel.fireTableRowsUpdated(selected, selected);
                        if (!replaceAll) {
                            subtitlesTable.setRowSelectionInterval(selected, selected);
                        }
                        // Moving forward lets replace all continue at the next row, while replace
                        // next leaves the loop through found.
                        ++selected;
                    }
                    found = true;
                } else {
                    selected += step;
                }
            }
            // For replace all the message appears only when no row matched at all.
            if (!found) {
                JOptionPane.showMessageDialog(this, "No more occurrences!");
            }
        }
    }

    public Action getSearchNextAction() {
        if (searchNextAction == null) {
            searchNextAction = new AbstractAction("Search next") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    searchAndReplace(true, false);
                }
            };
        }
        return searchNextAction;
    }

    public Action getSearchPrevAction() {
        if (searchPrevAction == null) {
            searchPrevAction = new AbstractAction("Search previous") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    searchAndReplace(false, false);
                }
            };
        }
        return searchPrevAction;
    }

    public Action getReplaceNextAction() {
        if (replaceNextAction == null) {
            replaceNextAction = new AbstractAction("Replace next") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    searchAndReplace(true, true);
                }
            };
        }
        return replaceNextAction;
    }

    public Action getReplaceAllAction() {
        if (replaceAllAction == null) {
            replaceAllAction = new AbstractAction("Replace all") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    searchAndReplace(false, true);
                }
            };
        }
        return replaceAllAction;
    }

    private List<SubtitlesIntegrator> getIntegrators() {
        if (integrators == null) {
            integrators = new ArrayList<>();
        }
        return integrators;
    }

    /**
     * Each integrator with actions adds a separator and then its actions to the popup menu; an
     * action carrying SUBTITLE_KEY can then read this frame with getValue of its own key.
     */
    public void integrate(SubtitlesIntegrator integrator) {
        getIntegrators().add(integrator);

        List<Action> list = integrator.getActionsToIntegrate();
        if (list != null && !list.isEmpty()) {
            subtitlesPopupMenu.addSeparator();
            for (Action action : list) {
                subtitlesPopupMenu.add(new JMenuItem(action));
                String key = (String) action.getValue(SUBTITLE_KEY);
                if (key != null) {
                    actionMap.put(key, action);
                    action.putValue(key, this);
                }
            }
        }
    }

    /**
     * Returns null when nothing is selected, because getSelectedRow then gives -1.
     */
    private SubtitleEntry getSelectedSubtitle() {
        int selected = subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow());
        SubtitleEntry entry = null;
        if (selected > -1) {
            entry = subtitlesTableModel.getData().get(selected);
        }
        return entry;
    }

    private Action getShiftTimeAction() {
        if (shiftTimeAction == null) {
            shiftTimeAction = new AbstractAction("Shift subtitles time...") {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // The dialog is prefilled with "5", and Cancel returns null so nothing
                    // changes.
                    String value = (String) JOptionPane.showInputDialog(SubtitlesFrame.this,
                            "Enter shift interval in seconds:",
                            "Shift subtitles time",
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            null,
                            "5");

                    if (value != null) {
                        try {
                            // The shift covers rows 0 to the last row. The value must be a whole
                            // number of seconds: "-3" moves every entry 3 seconds earlier, while
                            // "2.5" fails parseInt and is only logged.
                            int beginIndex=subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow());
                            int endIndex=subtitlesTableModel.getRowCount()-1;
                            beginIndex=0;
                            subtitlesTableModel.shiftTimes(Integer.parseInt(value), beginIndex, endIndex);
                        } catch (NumberFormatException ex) {
                            LOG.warning("Invalid shift time value: " + value);
                        }
                    }
                }
            };
        }
        return shiftTimeAction;
    }

    /**
     * Returns the model's own list, not a copy.
     */
    public List<SubtitleEntry> getSubtitles() {
        return subtitlesTableModel.getData();
    }

    /**
     * show=false, as reload uses it, leaves visibility unchanged. On success the listener logs the
     * file, loads the entries through updateSubtitles and then calls the parent done; failures are
     * logged and passed to the parent error handler.
     */
    public void openSubtitles(File subtitlesFile, boolean show) {

        if (show) {
            this.setVisible(true);
        }
        SubtitlesReadWorker worker = new SubtitlesReadWorker(new GuiListener<List<SubtitleEntry>>(this) {

            @Override
            public void done(List<SubtitleEntry> result) {
                LOG.info("Subtitles file loaded: " + subtitlesFile.getAbsolutePath());
                updateSubtitles(result, subtitlesFile);
                super.done(result);
            }

            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        },subtitlesFile);
        worker.execute();
    }

    /**
     * Stand-alone launcher that reads a fixed relative file on the calling thread;
     * DISPOSE_ON_CLOSE replaces the constructor's HIDE_ON_CLOSE.
     */
    public static void main(String[] args) throws IOException, UnsupportedLookAndFeelException {

        UIManager.setLookAndFeel(new FlatDarculaLaf());

        File file = new File("./files/subtitles_large.srt");
        List<SubtitleEntry> entities = SubtitleUtils.readSubtitles(file);
        SubtitlesFrame f = new SubtitlesFrame(null);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.updateSubtitles(entities, file);
        f.setVisible(true);

    }

    @Override
    public void enableGui(boolean enable) {
        // Reload and save need an existing current file, save-as needs at least one loaded entry,
        // and enable=false disables all three.
        getReloadSubtitlesAction().setEnabled(enable && getCurrentSubtitlesFile() != null && getCurrentSubtitlesFile().exists());
        getSaveSubtitlesToFileAction().setEnabled(enable && !getSubtitles().isEmpty());
        getSaveSubtitlesAction().setEnabled(enable && getCurrentSubtitlesFile() != null && getCurrentSubtitlesFile().exists());
    }

    @Override
    public void showMessage(String title, String message, int type) {
        JOptionPane.showMessageDialog(this, message, title, type);
    }

    public Action getReloadSubtitlesAction() {
        if (reloadSubtitlesAction == null) {
            reloadSubtitlesAction = new AbstractAction("Reload subtitles") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Rereads the current file without showing the frame, and does nothing when no
                    // file is set or it is gone.
                    File toOpen = getCurrentSubtitlesFile();
                    if (toOpen != null && toOpen.exists()) {
                        openSubtitles(toOpen, false);
                    }
                }
            };
        }
        return reloadSubtitlesAction;
    }

    public Action getSaveSubtitlesToFileAction() {
        if (saveSubtitlesToFileAction == null) {
            saveSubtitlesToFileAction = new AbstractAction("Save subtitles to file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Save-as differs from save only in the file passed to SubtitlesSaver: null
                    // here, the current file in getSaveSubtitlesAction.
                    SubtitlesSaver saver = new SubtitlesSaver();
                    saver.save(SubtitlesFrame.this, null);
                }
            };
            saveSubtitlesToFileAction.putValue(SUBTITLE_KEY, SAVE_ACTION_AS);
        }
        return saveSubtitlesToFileAction;
    }

    public Action getSaveSubtitlesAction() {
        if (saveSubtitlesAction == null) {
            saveSubtitlesAction = new AbstractAction("Save subtitles") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SubtitlesSaver saver = new SubtitlesSaver();
                    saver.save(SubtitlesFrame.this, getCurrentSubtitlesFile());
                }
            };
            saveSubtitlesAction.putValue(SUBTITLE_KEY, SAVE_ACTION);
        }
        return saveSubtitlesAction;
    }

    private Action getCommitLineAction() {
        if (commitLineAction == null) {
            commitLineAction = new AbstractAction("Update subtitle") {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // The view row is converted to a model index, the editor text replaces the
                    // entry's content, and the times stay unchanged; nothing happens without a
                    // selection.
                    int row = subtitlesTable.getSelectedRow();
                    if (row > -1) {
                        row = subtitlesTable.convertRowIndexToModel(row);
                        SubtitleEntry entry = subtitlesTableModel.getData().get(row);
                        entry.setContent(contentArea.getText());

                        subtitlesTableModel.updateRow(entry, row);
                    }
                }
            };

            installAction(commitLineAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "COMMIT_SUBTITLE");
        }
        return commitLineAction;
    }

    private Action getNextLineAction() {
        if (nextLineAction == null) {
            nextLineAction = new AbstractAction("Next subtitle") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveSelection(1);
                }
            };
            installAction(nextLineAction, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK), "NEXT_SUBTITLE");
        }
        return nextLineAction;
    }

    private Action getPrevLineAction() {
        if (prevLineAction == null) {
            prevLineAction = new AbstractAction("Previous subtitle") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveSelection(-1);
                }
            };
            installAction(prevLineAction, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), "PREV_SUBTITLE");
        }
        return prevLineAction;
    }

    /**
     * Works on view rows and does nothing when no row is selected or the target lies outside the
     * table; e.g. from row 0, delta -1 gives -1 and is ignored. Focus then goes back to the editor
     * so typing can continue.
     */
    private void moveSelection(int delta) {
        int row = subtitlesTable.getSelectedRow();
        if (row > -1) {
            row += delta;
            if (row > -1 && row < subtitlesTable.getRowCount()) {
                subtitlesTable.getSelectionModel().setSelectionInterval(row, row);
                subtitlesTable.scrollRectToVisible(subtitlesTable.getCellRect(row, 0, true));
                contentArea.requestFocusInWindow();
            }
        }
    }

    /**
     * Bindings go into contentArea's default input map, so a shortcut fires only while the editor
     * has focus. The accelerator text is added to the tooltip only when the action already has a
     * short description.
     */
    private void installAction(Action action, KeyStroke keyStroke, String actionMapKey) {
        contentArea.getInputMap().put(keyStroke, actionMapKey);
        contentArea.getActionMap().put(actionMapKey, action);

        String shortDescription = (String) action.getValue(AbstractAction.SHORT_DESCRIPTION);
        if (shortDescription != null) {
            shortDescription = shortDescription + " (" + GUIUtils.getAccelerator(keyStroke) + ")";
            action.putValue(AbstractAction.SHORT_DESCRIPTION, shortDescription);
        }
    }
}
