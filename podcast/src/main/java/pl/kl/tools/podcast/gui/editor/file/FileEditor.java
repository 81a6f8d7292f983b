/*
 * Panel of the chapter editor that shows the MP3 and chapters source paths, a player with
 * chapter-insert controls, and a tabbed area holding MP3 info and an image preview. setTable must
 * be called before entityToGUI, reloadPreview or marker insertion, since those use the table and
 * its model. Inserting a marker reads the player's position, rejects a timestamp that already has
 * a chapter, optionally asks for a title, adds the chapter to the table model and selects its row.
 * Loudness checks run through LoudnessChecker and report back through notify; a subtitles window
 * integrates through getActionsToIntegrate and subtitleSelected.
 */
package pl.kl.tools.podcast.gui.editor.file;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.gui.image.ImageDialog;
import pl.kl.tools.podcast.gui.info.InfoPanel;
import pl.kl.tools.podcast.gui.info.MeasureListener;
import pl.kl.tools.podcast.gui.processor.ImageSaver;
import pl.kl.tools.podcast.gui.processor.LoudnessChecker;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.player.gui.PlayerPanel;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImagePanel;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

public class FileEditor extends AbstractEditor implements MeasureListener, SubtitlesIntegrator {

  private JCheckBox askForTitle;
  private JComboBox<LoudnessProfile> loudnessProfilesComboBox;
  private ImagePanel previewImage;
  private JTabbedPane mp3Info;
  private JTextField mp3Source;
  private JTextField metadataSource;
  private PlayerPanel playerPanel;
  private InfoPanel infoPanel;
  private Action showImageAction;
  private Action saveImageAction;
  private Action insertMarkerAction;
  private Action insertMarkerLongAction;
  private Action measureLoudnessAction;
  private MetadataTableModel metadataTableModel;
  private JTable metadataTable;
  /**
   * Last MP3 info text shown, set both by entityToGUI and by loudness progress in notify, and
   * returned by getBackupInfo.
   */
  private String backupInfo;

  /**
   * Extra actions become player buttons after the insert-marker button and the title checkbox, in
   * iteration order; a null collection adds none.
   */
  public FileEditor(Collection<Action> actions) {
    super(new BorderLayout(20, 20));

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JPanel sourceFieldPanel = new JPanel(new GridLayout(1, 2, 8, 0));
    mp3Source = new JTextField();
    // Both path fields are read-only displays; hasMp3File, hasChaptersFile and getSourceMp3File
    // read their text.
    mp3Source.setEnabled(false);
    JComponent mp3Panel =
        GUIUtils.createLabeledComponent("MP3 source file", mp3Source, true);
    // The height cap of 48 keeps the vertical BoxLayout from stretching the source rows when the
    // panel grows.
    mp3Panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 48));
    mp3Panel.add(new JButton(getMeasureLoudnessAction()), BorderLayout.EAST);
    sourceFieldPanel.add(mp3Panel);

    metadataSource = new JTextField();
    metadataSource.setEnabled(false);
    JComponent metadataPanel =
        GUIUtils.createLabeledComponent("Chapters source file", metadataSource, true);
    metadataPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 48));
    sourceFieldPanel.add(metadataPanel);

    panel.add(sourceFieldPanel);

    askForTitle = new JCheckBox(" Ask for the title", true);

    playerPanel = new PlayerPanel();
    playerPanel.setBorder(BorderFactory.createEmptyBorder(24, 4, 0, 0));
    playerPanel.addControl(playerPanel.createButton(getInsertMarkerAction()));
    playerPanel.addControl(askForTitle);
    if (actions != null) {
      for (Action action : actions) {
        playerPanel.addControl(playerPanel.createButton(action));
      }
    }
    panel.add(playerPanel);

    panel.add(Box.createVerticalGlue());

    mp3Info = new JTabbedPane();
    add(panel);

    infoPanel = new InfoPanel();
    mp3Info.addTab("Mp3 Info", infoPanel);
    previewImage = new ImagePanel("No chapter selected");
    mp3Info.addTab("Image viewer", previewImage);

    add(mp3Info, BorderLayout.EAST);

    JPopupMenu imageMenu = new JPopupMenu();

    imageMenu.add(new JMenuItem(getSaveImageAction()));
    imageMenu.add(new JMenuItem(getShowImageAction()));

    previewImage.setComponentPopupMenu(imageMenu);

    previewImage.addMouseListener(
        new MouseAdapter() {

          @Override
          public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // A double-click opens the preview window only when an image is loaded; a single click
            // does nothing.
            if (previewImage.getImage() != null && e.getClickCount() == 2) {
              showImage();
            }
          }
        });

    addMouseListener(
        new MouseAdapter() {

          @Override
          public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            requestFocus();
          }
        });
  }

  /**
   * The table's model must be a MetadataTableModel, otherwise the cast throws ClassCastException.
   */
  public void setTable(JTable table) {
    this.metadataTable = table;
    this.metadataTableModel = (MetadataTableModel) table.getModel();
  }

  private void showImage() {
    if (previewImage.getImage() != null) {
      ImageDialog dialog =
          new ImageDialog(
              (Frame) SwingUtilities.getWindowAncestor(this),
              "Preview window",
              previewImage.getImage());
      dialog.setVisible(true);
    }
  }

  /**
   * modelRow is a model index, not a view index. A valid row whose chapter has an image switches
   * to the second tab, which is the image viewer given the tab order above, loads the image and
   * re-enables the controls. Any other case, including -1, a row past the end or a chapter without
   * an image, clears the preview.
   */
  public void reloadPreview(int modelRow) {
    if (modelRow > -1 && modelRow < metadataTableModel.getRowCount()) {
      Chapter chapter = metadataTableModel.getData().get(modelRow);

      if (chapter.getImageData() != null) {
        mp3Info.setSelectedIndex(1);
        previewImage.loadImage(chapter.getImageData());
        enableGui(true);
        return;
      }
    }
    previewImage.clear();
  }

  public boolean hasImage() {
    return previewImage.getImage() != null;
  }

  public boolean hasMp3File() {
    // Only checks for a non-empty path; unlike getSourceMp3File it does not check that the file
    // still exists.
    return !"".equals(mp3Source.getText());
  }

  public boolean hasChaptersFile() {
    return !"".equals(metadataSource.getText());
  }

  /**
   * A null file shows as an empty path, and each tooltip mirrors its field so long paths can be
   * read. The table model, the info panel and the player all receive the same chapter list from
   * the entity.
   */
  public void entityToGUI(ChapterEntity entity) {
    if (entity.getSourceMp3File() != null) {
      mp3Source.setText(entity.getSourceMp3File().getAbsolutePath());
    } else {
      mp3Source.setText("");
    }
    mp3Source.setToolTipText(mp3Source.getText());

    if (entity.getSourceMetadataFile() != null) {
      metadataSource.setText(entity.getSourceMetadataFile().getAbsolutePath());
    } else {
      metadataSource.setText("");
    }

    metadataSource.setToolTipText(metadataSource.getText());
    metadataTableModel.setData(entity.getChapters());
    backupInfo = entity.getMp3Info();
    infoPanel.updateInfo(entity.getMp3Info());
    playerPanel.updateChapters(entity.getChapters());
  }

  public PlayerPanel getPlayerPanel() {
    return playerPanel;
  }

  @Override
  public void enableGui(boolean enable) {
    getInsertMarkerAction().setEnabled(enable);
    // Loudness measuring is enabled only when the MP3 path points to a file that exists on disk.
    getMeasureLoudnessAction().setEnabled(enable && getSourceMp3File() != null);
    askForTitle.setEnabled(enable);
  }

  public Action getSaveImageAction() {
    if (saveImageAction == null) {
      saveImageAction =
          new AbstractAction("Save image to file...") {

            @Override
            public void actionPerformed(ActionEvent e) {
              if (previewImage.getImage() != null) {
                ImageSaver saver = new ImageSaver(FileEditor.this);
                saver.save(previewImage.getImage());
              }
            }
          };
    }
    return saveImageAction;
  }

  public Action getShowImageAction() {
    if (showImageAction == null) {
      showImageAction =
          new AbstractAction("Show preview window") {

            @Override
            public void actionPerformed(ActionEvent e) {
              showImage();
            }
          };
    }
    return showImageAction;
  }

  /**
   * parent is the owner of the title and warning dialogs; null falls back to this panel.
   * Cancelling the title dialog returns null and adds nothing, while with the checkbox off the
   * chapter gets an empty title.
   */
  private void insertMarker(Component parent) {
    if (parent == null) {
      parent = this;
    }

    int timestamp = playerPanel.getCurrentPosition();

    if (!metadataTableModel.checkTimestampExists(timestamp)) {

      Chapter chapter = new Chapter();
      chapter.setStartTime(playerPanel.getCurrentPosition());

      String title = "";
      if (askForTitle.isSelected()) {
        title = JOptionPane.showInputDialog(parent, "Enter the chapter's title: ");
        if (title == null) {
          return;
        }
      }
      LOG.info("New chapter " + title + " added.");
      chapter.setTitle(title);

      // addChapter returns the new model index or -1; for -1 the chapter is taken to be appended,
      // so with 5 chapters the row used is 5.
      int oldLast = metadataTableModel.getData().size();

      int lastIndex = metadataTableModel.addChapter(chapter);

      if (lastIndex == -1) {
        lastIndex = oldLast;
      }
      // The model index is converted to a view index because the table may be sorted or filtered
      // differently from the model.
      int tabIndex = metadataTable.convertRowIndexToView(lastIndex);
      metadataTable.setRowSelectionInterval(tabIndex, tabIndex);
    } else {
      JOptionPane.showMessageDialog(parent, "Chapter at this point already exists!");
    }
  }

  public Action getInsertMarkerLongAction() {
    if (insertMarkerLongAction == null) {
      insertMarkerLongAction =
          new AbstractAction("Insert chapter at this point...") {

            @Override
            public void actionPerformed(ActionEvent e) {
              // The dialog owner is whatever component is stored on this action under the
              // CREATE_CHAPTER key; if none is stored, insertMarker falls back to this panel.
              Component parent = (Component) insertMarkerLongAction.getValue(SubtitlesFrame.CREATE_CHAPTER);
              insertMarker(parent);
            }
          };
      // Tags the action with SUBTITLE_KEY set to CREATE_CHAPTER so the subtitles window can
      // identify it.
      insertMarkerLongAction.putValue(SubtitlesFrame.SUBTITLE_KEY, SubtitlesFrame.CREATE_CHAPTER);
    }
    return insertMarkerLongAction;
  }

  public Action getInsertMarkerAction() {
    if (insertMarkerAction == null) {
      insertMarkerAction =
          new AbstractAction("", PlayerPanel.MARKER_ICON) {

            @Override
            public void actionPerformed(ActionEvent e) {
              insertMarker(null);
            }
          };
      insertMarkerAction.putValue(Action.SHORT_DESCRIPTION, "Insert chapter");
    }
    return insertMarkerAction;
  }

  public long getMp3Length() {
    // A negative player length is reported as Long.MAX_VALUE, so any position compares as lying
    // within the file.
    long value = playerPanel.getMp3LengthInMillis();
    if (value < 0) {
      value = Long.MAX_VALUE;
    }
    return value;
  }

  @Override
  public void notify(String mp3Info, boolean finish) {
    // Called repeatedly while loudness is measured; only the final call, with finish set,
    // re-enables the button that the action disabled.
    backupInfo = mp3Info;
    infoPanel.updateInfo(mp3Info);
    if (finish) {
      getMeasureLoudnessAction().setEnabled(true);
    }
  }

  @Override
  public String getBackupInfo() {
    return backupInfo;
  }

  /**
   * Rebuilt from the path field on every call, returning null when the field is empty or the file
   * no longer exists on disk.
   */
  public File getSourceMp3File() {
    File file = null;
    if (!"".equals(mp3Source.getText())) {
      file = new File(mp3Source.getText());
      if (!file.exists()) {
        file = null;
      }
    }
    return file;
  }

  public Action getMeasureLoudnessAction() {
    if (measureLoudnessAction == null) {
      measureLoudnessAction =
          new AbstractAction("Check LUFS") {

            @Override
            public void actionPerformed(ActionEvent e) {
              if (getSourceMp3File() != null) {
                // The action disables itself before starting, so a second measurement cannot start
                // until notify reports that the check is finished.
                measureLoudnessAction.setEnabled(false);
                LoudnessChecker checker = new LoudnessChecker();
                checker.checkLoudness(getSourceMp3File(), FileEditor.this);
              }
            }
          };
    }
    return measureLoudnessAction;
  }

  @Override
  public void subtitleSelected(SubtitleEntry subtitleEntity) {
    // Null selections are ignored. The player seeks to the subtitle's start only when it lies
    // within the MP3's length in milliseconds, so a negative length returned for an unknown file
    // blocks every seek.
    if (subtitleEntity != null) {
      Long position = subtitleEntity.getStartTime();
      if (getPlayerPanel().getMp3LengthInMillis() >= position) {
        getPlayerPanel().setCurrentPosition(position.intValue());
      }
    }
  }

  @Override
  public List<Action> getActionsToIntegrate() {
    return Collections.singletonList(getInsertMarkerLongAction());
  }
}
