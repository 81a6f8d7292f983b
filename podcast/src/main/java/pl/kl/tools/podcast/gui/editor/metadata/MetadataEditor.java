/*
 * Swing panel that edits podcast chapters in a table and renders them as text in a second tab, in
 * the format chosen in a combo box. Every table model change refreshes the text preview and the
 * player's chapter list, and may reload the file editor's preview. Every settled selection change
 * enables or disables the row actions and reloads that preview. Each action is created once and
 * shared by buttons, the popup menu and key bindings, so enabling one updates all of them.
 * setFileEditor, and setDataBuilder for JSON output, must be called before listeners fire or the
 * empty table paints, because both fields are used without null checks.
 */
package pl.kl.tools.podcast.gui.editor.metadata;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.gui.editor.DataBuilder;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.processor.ImageSaver;
import pl.kl.tools.podcast.gui.processor.ImagesSaver;
import pl.kl.tools.podcast.gui.processor.MetadataSaver;
import pl.kl.tools.podcast.gui.processor.TextFileSaver;
import pl.kl.tools.podcast.gui.table.FileBrowserEditor;
import pl.kl.tools.podcast.gui.table.FileBrowserRenderer;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.gui.table.TimestampEditor;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.utils.JSONConverter;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

/**
 * Implements SubtitlesIntegrator only by remembering the last subtitle entry passed to
 * subtitleSelected.
 */
public class MetadataEditor extends AbstractEditor implements SubtitlesIntegrator {

    private FileEditor fileEditor;
    private DataBuilder dataBuilder;

    private JTable metadataTable;
    private MetadataTableModel metadataTableModel;
    private JTabbedPane metadataTabs;
    private JTextArea outputData;
    /**
     * Created with the field so it exists before the constructor adds its listener; the selected
     * type drives both the preview text and the extension used when saving it.
     */
    private JComboBox<OutputType> outputTypeCombo = new JComboBox<>(OutputType.values());
    private JScrollPane tableScrollPane;
    private Action addRowAction;
    private Action removeRowAction;
    private Action copyDescriptionAction;
    private Action saveMetadataAction;
    private Action saveOutputAction;
    private Action shiftTimesAction;
    private Action saveImagesAction;
    private SubtitleEntry lastSelectedEntity;

    public MetadataEditor(LayoutManager layout) {
        super(layout);

        metadataTableModel = new MetadataTableModel();
        // Overrides paint so that an empty table draws a centred hint instead of an empty grid;
        // metadataTable is assigned by the time any paint happens.
        metadataTable = new JTable(metadataTableModel) {

            public void paint(Graphics g) {
                if (metadataTable.getRowCount() == 0) {
                    paintIfEmpty(g);
                } else {
                    super.paint(g);
                }
            }
        };
        // Key bindings look up the actions through their lazy getters, so the actions are created
        // here if they do not exist yet.
        decorateTable(metadataTable);

        // time alignment
        DefaultTableCellRenderer timeRenderer = new DefaultTableCellRenderer();
        timeRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // Column 0 holds the chapter time, centred and edited through TimestampEditor.
        metadataTable.getColumnModel().getColumn(0).setCellRenderer(timeRenderer);
        metadataTable.getColumnModel().getColumn(0).setCellEditor(new TimestampEditor());

        tableScrollPane = new JScrollPane(metadataTable);

        outputData = new JTextArea();
        outputData.setFont(GUIUtils.createMonoFont());
        outputData.setEditable(false);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(tableScrollPane);

        // command panel
        JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        commandPanel.add(new JButton(getAddRowAction()));
        commandPanel.add(new JButton(getRemoveRowAction()));
        commandPanel.add(new JButton(getShiftTimesAction()));
        tablePanel.add(commandPanel, BorderLayout.SOUTH);

        // output panel
        JPanel outputPanel = new JPanel(new BorderLayout());
        outputPanel.add(new JScrollPane(outputData));

        JPanel outputCommandPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        outputCommandPanel.add(new JButton(getCopyDescriptionAction()));
        outputCommandPanel.add(new JButton(getSaveOutputAction()));
        // output type
        JPanel outputTypePanel = new JPanel(new BorderLayout());
        JComponent typePanel = GUIUtils.createLabeledComponent("Output type", outputTypeCombo, false, 90);
        typePanel.setBorder(GUIUtils.createEmptyBorder(2));
        outputTypePanel.add(typePanel, BorderLayout.WEST);
        outputTypePanel.add(outputCommandPanel);
        outputPanel.add(outputTypePanel, BorderLayout.SOUTH);

        // tabs
        metadataTabs = new JTabbedPane(JTabbedPane.BOTTOM);
        metadataTabs.addTab("Data", tablePanel);
        metadataTabs.addTab("Podcast description", outputPanel);

        // listeners
        metadataTableModel.addTableModelListener(createTableModelListener());
        metadataTable.getSelectionModel().addListSelectionListener(createSelectionListener());

        // Multiple intervals let shift times and save images act on several separate rows at once.
        metadataTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // file chooser editor/renderer
        metadataTable.getColumnModel().getColumn(4).setCellEditor(new FileBrowserEditor());
        metadataTable.getColumnModel().getColumn(4).setCellRenderer(new FileBrowserRenderer());

        metadataTable.addMouseWheelListener(createWheelListener());
        
        add(metadataTabs);

        // outputType combo listener
        outputTypeCombo.addActionListener((e) -> {
            updateTextPreviews();
        });

        // popup menu
        JPopupMenu tableMenu = new JPopupMenu();
        tableMenu.add(new JMenuItem(getAddRowAction()));
        tableMenu.add(new JMenuItem(getRemoveRowAction()));
        tableMenu.addSeparator();
        tableMenu.add(new JMenuItem(getShiftTimesAction()));
        tableMenu.addSeparator();
        tableMenu.add(new JMenuItem(getSaveImagesAction()));

        // The menu reuses the same Action objects as the buttons, so their enabled state stays in
        // step.
        metadataTable.setComponentPopupMenu(tableMenu);
    }

    private MouseWheelListener createWheelListener() {
        return new MouseAdapter() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isAltDown()) {
                    int[] rows = metadataTable.getSelectedRows();
                    // getUnitsToScroll is negative when the wheel turns up, so turning up gives +1
                    // (later) and turning down gives -1 (earlier).
                    int interval = -(int) Math.signum(e.getUnitsToScroll());
                    if (!e.isShiftDown()) {
                        // without Shift, shift by 5 seconds per step
                        interval *= 5;
                    }
                    // Without Alt the event is not handled here; with Alt and no selected rows,
                    // shiftTimes does nothing.
                    shiftTimes(rows, interval);
                }
            }
        };
    }

    private void decorateTable(JTable metadataTable) {
        metadataTable.setFillsViewportHeight(true);
        // Tab and Enter map to an action key that this method does not add to the action map.
        metadataTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("TAB"), "NEXT_EDITABLE_CELL_ENTER_TAB");
        metadataTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "NEXT_EDITABLE_CELL_ENTER_TAB");
        // Shift+Insert and Shift+Delete are routed to the shared add and remove actions through
        // the action map below.
        metadataTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK), "CREATE_NEW_ROW");
        metadataTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK), "DELETE_SELECTED_ROW");

        metadataTable.getActionMap().put("CREATE_NEW_ROW", getAddRowAction());
        metadataTable.getActionMap().put("DELETE_SELECTED_ROW", getRemoveRowAction());

        // ENTER/shift ENTER = navigate to next/previous column cell 
        metadataTable.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "selectNextColumnCell");
        metadataTable.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "selectPreviousColumnCell");

    }

    /**
     * Created on first call; the tooltip is set again on every call.
     */
    public Action getAddRowAction() {
        if (addRowAction == null) {
            addRowAction = new AbstractAction("Add chapter") {
                public void actionPerformed(ActionEvent e) {
                    // Passes the model index of the selected view row, which is -1 when nothing is
                    // selected, and gets back the model index of the new row.
                    int newIndex = metadataTableModel.addRow(metadataTable.convertRowIndexToModel(getSelectedRow()));
                    int tableIndex = metadataTable.convertRowIndexToView(newIndex);
                    // Converts the new model index back to a view index, selects that single row
                    // and focuses the table so typing can start at once.
                    metadataTable.setRowSelectionInterval(tableIndex, tableIndex);
                    metadataTable.requestFocusInWindow();
                    // reloadPreview takes the model index, not the view index.
                    fileEditor.reloadPreview(newIndex);
                    LOG.info("New row added.");
                }
            };
        }
        addRowAction.putValue(Action.SHORT_DESCRIPTION, "Shift+Insert to add new row");
        return addRowAction;
    }

    public Action getRemoveRowAction() {
        if (removeRowAction == null) {
            removeRowAction = new AbstractAction("Remove chapter") {
                public void actionPerformed(ActionEvent e) {
                    // removeRow returns the model index to select after removal; -1 means there is
                    // nothing to select.
                    int removedIndex = metadataTableModel.removeRow(metadataTable.convertRowIndexToModel(getSelectedRow()));
                    if (removedIndex > -1) {
                        int tableIndex = metadataTable.convertRowIndexToView(removedIndex);
                        metadataTable.getSelectionModel().setSelectionInterval(tableIndex, tableIndex);
                        metadataTable.requestFocusInWindow();
                        LOG.info("Row " + removedIndex + " removed...");
                    }
                }
            };
            // Starts disabled; the selection listener enables it once at least one row is
            // selected.
            removeRowAction.setEnabled(false);
        }
        removeRowAction.putValue(Action.SHORT_DESCRIPTION, "Shift+Delete to remove selected row");

        return removeRowAction;
    }

    /**
     * Action - copy podcast description to clipboard
     */
    public Action getCopyDescriptionAction() {
        if (copyDescriptionAction == null) {
            copyDescriptionAction = new AbstractAction("Copy to clipboard") {
                public void actionPerformed(ActionEvent e) {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard clipboard = toolkit.getSystemClipboard();
                    // Copies whatever the preview shows, so the clipboard gets the format
                    // currently chosen in the combo box.
                    StringSelection strSel = new StringSelection(outputData.getText());
                    // No owner is passed, so nothing is notified when another program takes the
                    // clipboard.
                    clipboard.setContents(strSel, null);
                }
            };
        }
        return copyDescriptionAction;
    }

    /**
     * Returns the lead selected view row, or -1 when nothing is selected.
     */
    private int getSelectedRow() {
        return metadataTable.getSelectedRow();
    }

    @Override
    public void enableGui(boolean b) {
        // Shift times needs at least one selected row and save images needs a selected chapter
        // with an image; the add and remove actions are not touched here.
        int[] rows = metadataTable.getSelectedRows();
        getCopyDescriptionAction().setEnabled(b);
        getSaveMetadataAction().setEnabled(b);
        getSaveOutputAction().setEnabled(b);
        getShiftTimesAction().setEnabled(b && rows.length > 0);
        getSaveImagesAction().setEnabled(b && getSelectedChaptersWithImages().size() > 0);
    }

    /**
     * Maps each selected view row to its model index, skips any index at or past the model's row
     * count, and keeps only chapters with image data, in selection order.
     */
    private List<Chapter> getSelectedChaptersWithImages() {
        int[] rows = metadataTable.getSelectedRows();
        List<Chapter> chapters = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            int index = metadataTable.convertRowIndexToModel(rows[i]);
            if (index < metadataTableModel.getRowCount()) {
                Chapter chapter = metadataTableModel.getData().get(metadataTable.convertRowIndexToModel(rows[i]));
                if (chapter.getImageData() != null) {
                    chapters.add(chapter);
                }
            }
        }
        return chapters;
    }

    /**
     * Returns the model's own list, so changes to its chapters (as shiftTimes makes) change the
     * table data.
     */
    public List<Chapter> getChaptersData() {
        return metadataTableModel.getData();
    }

    public void updateTextPreviews() {
        // save caret position
        int caret = outputData.getCaretPosition();
        // update
        OutputType selected = (OutputType) outputTypeCombo.getSelectedItem();
        // JSON goes through DataBuilder and JSONConverter; every other type is formatted by the
        // table model.
        if (OutputType.JSON == selected) {
            outputData.setText(buildJSON());

        } else {
            outputData.setText(metadataTableModel.getDataAsString(false, selected));
        }
        // setCaretPosition rejects positions past the text end, so the old caret is clamped: caret
        // 120 with new text of 80 characters becomes 80.
        outputData.setCaretPosition(Math.min(caret, outputData.getText().length()));
    }

    public void setFileEditor(FileEditor fe) {
        this.fileEditor = fe;
        // Hands the table to the file editor; the listeners call fileEditor, so this must happen
        // before any model or selection event.
        this.fileEditor.setTable(metadataTable);
    }

    public void setDataBuilder(DataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;
    }

    /**
     * A parse failure is logged at WARNING and returns a placeholder text, so the preview still
     * updates and the exception does not reach the listener.
     */
    private String buildJSON() {
        try {
            return JSONConverter.convertChaptersToJSON(dataBuilder.buildData(getChaptersData())).trim();
        } catch (ChapterParseException e) {
            LOG.log(Level.WARNING, "JSON parsing exception", e);
            return "{parsing error}";
        }
    }

    // SAVE FILE
    public Action getSaveMetadataAction() {
        if (saveMetadataAction == null) {
            saveMetadataAction = new AbstractAction("Save chapters file...") {
                public void actionPerformed(ActionEvent e) {
                    MetadataSaver saver = new MetadataSaver(MetadataEditor.this);
                    saver.save(metadataTableModel);
                }
            };
        }

        return saveMetadataAction;
    }

    // SAVE OUTPUT
    public Action getSaveOutputAction() {
        if (saveOutputAction == null) {
            saveOutputAction = new AbstractAction("Save to file...") {
                public void actionPerformed(ActionEvent e) {
                    TextFileSaver saver;
                    // JSON saves with a json filter and Spotify HTML with an html filter; every
                    // other type uses the saver's default constructor.
                    if (OutputType.JSON == outputTypeCombo.getSelectedItem()) {
                        saver = new TextFileSaver(MetadataEditor.this, "JSON files", "json");
                    } else if (OutputType.SPOTIFY_HTML == outputTypeCombo.getSelectedItem()) {
                        saver = new TextFileSaver(MetadataEditor.this, "HTML files", "html");
                    } else {
                        saver = new TextFileSaver(MetadataEditor.this);
                    }
                    // Saves the text as shown in the preview, in the currently selected format.
                    saver.save(outputData.getText());
                }
            };
        }
        return saveOutputAction;
    }

    private ListSelectionListener createSelectionListener() {
        return e -> {
            // Adjusting events are skipped so the work below runs once per settled selection, not
            // once per step of a drag.
            if (!e.getValueIsAdjusting()) {
                getRemoveRowAction().setEnabled(metadataTable.getSelectedRowCount() > 0);
                getShiftTimesAction().setEnabled(metadataTable.getSelectedRowCount() > 0);
                // Save images depends on whether any selected chapter has an image, not just on a
                // selection.
                getSaveImagesAction().setEnabled(getSelectedChaptersWithImages().size() > 0);

                int i = metadataTable.getSelectedRow();
                if (i > -1) {
                    // The preview shows the lead selected row, converted to its model index; -1
                    // clears it when nothing is selected.
                    fileEditor.reloadPreview(metadataTable.convertRowIndexToModel(i));
                } else {
                    fileEditor.reloadPreview(-1);
                }
                // The file editor's save image action follows whether the newly loaded preview has
                // an image.
                fileEditor.getSaveImageAction().setEnabled(fileEditor.hasImage());
            }
        };
    }

    private TableModelListener createTableModelListener() {
        return e -> {
            updateTextPreviews();
            // The player always gets the full chapter list again after any change.
            fileEditor.getPlayerPanel().updateChapters(getChaptersData());
            // The preview reloads only for a single-row event: editing row 3 gives first = last =
            // 3 and reloads row 3, while an event spanning several rows leaves the preview as it
            // is.
            if (e.getFirstRow() == e.getLastRow()) {
                fileEditor.reloadPreview(e.getFirstRow());
            }
            fileEditor.getSaveImageAction().setEnabled(fileEditor.hasImage());
            getSaveImagesAction().setEnabled(getSelectedChaptersWithImages().size() > 0);
        };
    }

    /**
     * Stores dropped image data in the lead selected row; the drop is ignored when no row is
     * selected.
     */
    public void dropImage(ImageData data) {
        int index = metadataTable.getSelectedRow();
        if (index > -1) {
            metadataTableModel.updateImage(metadataTable.convertRowIndexToModel(index), data);
        }
    }

    // SHIFT TIMES
    public Action getShiftTimesAction() {
        if (shiftTimesAction == null) {
            shiftTimesAction = new AbstractAction("Shift chapters time...") {
                public void actionPerformed(ActionEvent e) {
                    int[] rows = metadataTable.getSelectedRows();
                    if (rows.length > 0) {
                        // The dialog offers 5 seconds as the default; negative values shift
                        // chapters earlier.
                        String value = (String) JOptionPane.showInputDialog(MetadataEditor.this, "Enter shift interval in seconds:",
                                "Shift chapters time", JOptionPane.QUESTION_MESSAGE, null, null, "5");
                        // Cancel returns null and does nothing; text that is not an integer is
                        // logged and ignored.
                        if (value != null) {
                            try {
                                shiftTimes(rows, Integer.parseInt(value));
                            } catch (NumberFormatException ex) {
                                LOG.warning("Invalid shift time value: " + value);
                            }
                        }
                    }
                }
            };
        }
        return shiftTimesAction;
    }

    private void shiftTimes(int[] rows, int interval) {
        if (rows.length > 0) {
            // The MP3 length is passed to each chapter as the upper bound for its shifted time.
            long maxLen = fileEditor.getMp3Length();
            List<Chapter> selected = new ArrayList<>();
            for (int i = 0; i < rows.length; i++) {
                int modelIndex = metadataTable.convertRowIndexToModel(rows[i]);
                Chapter chapter = metadataTableModel.getData().get(modelIndex);
                // Seconds become milliseconds here: an interval of -5 shifts each selected chapter
                // by -5000.
                chapter.shiftTime(interval * 1000, maxLen);
                // The chapter objects are kept because realignment may change their row positions.
                selected.add(chapter);
            }
            // check and align
            if (metadataTableModel.realignTimes(maxLen)) {
                metadataTable.clearSelection();
                for (Chapter chapter : selected) {
                    int modelIndex = metadataTableModel.getData().indexOf(chapter);
                    int tableIndex = metadataTable.convertRowIndexToView(modelIndex);
                    metadataTable.getSelectionModel().addSelectionInterval(tableIndex, tableIndex);
                }
            }
        }
    }

    // SAVE IMAGES
    public Action getSaveImagesAction() {
        if (saveImagesAction == null) {
            saveImagesAction = new AbstractAction("Save images from chapters") {
                public void actionPerformed(ActionEvent e) {
                    List<Chapter> chapters = getSelectedChaptersWithImages();
                    if (!chapters.isEmpty()) {
                        // One chapter is decoded from its image bytes and saved as a single image;
                        // several are passed to ImagesSaver together.
                        if (chapters.size() == 1) {
                            ImageSaver saver = new ImageSaver(MetadataEditor.this);
                            Chapter chapter = chapters.get(0);
                            BufferedImage image = GUIUtils.createImageFromBytes(chapter.getImageData().getData());
                            if (image != null) {
                                saver.save(image);
                            } else {
                                // When the bytes cannot be decoded into an image, the user gets a
                                // warning naming the chapter instead of a save dialog.
                                showMessage("Image save error", String.format("Cannot save image file from chapter %s", chapter.getTitle()), JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            ImagesSaver saver = new ImagesSaver(MetadataEditor.this);
                            saver.save(chapters);
                        }
                    }
                }
            };
        }
        return saveImagesAction;
    }

    private void paintIfEmpty(Graphics g) {
        // Fills the whole table area first, because super.paint is skipped while the table is
        // empty.
        g.setColor(metadataTable.getBackground());
        g.fillRect(0, 0, metadataTable.getWidth(), metadataTable.getHeight());
        String line1 = "Drop the MP3 file here!";
        String line2 = "";
        // Before an MP3 is loaded one line asks for it; after that two lines ask for chapters.
        if (fileEditor.hasMp3File()) {
            line1 = "Drop the chapters file here";
            line2 = "or enter chapters manually";
        }

        g.setFont(metadataTable.getFont().deriveFont(Font.BOLD, 24f));
        g.setColor(UIManager.getColor("TableHeader.bottomSeparatorColor"));
        Rectangle2D bounds1 = g.getFontMetrics().getStringBounds(line1, g);
        Rectangle2D bounds2 = g.getFontMetrics().getStringBounds(line2, g);

        int lineHeight = (int) bounds1.getHeight();
        // Centres the block vertically, and a second line raises it by another half line: height
        // 400 and line height 32 give y = 184 for one line, or y = 168 and then 200 for two lines.
        int y = metadataTable.getHeight() / 2 - lineHeight / 2;
        if (!"".equals(line2)) {
            y -= lineHeight / 2;
        }
        // Each line is centred by its own width: width 600 and text width 300 give x = 150.
        int x = metadataTable.getWidth() / 2 - (int) bounds1.getWidth() / 2;
        g.drawString(line1, x, y);

        if (!"".equals(line2)) {
            y += lineHeight;
            x = metadataTable.getWidth() / 2 - (int) bounds2.getWidth() / 2;
            g.drawString(line2, x, y);
        }
    }

    @Override
    public void subtitleSelected(SubtitleEntry subtitleEntity) {
        // Only stores the entry; nothing else in the editor reacts to it.
        this.setLastSelectedEntity(subtitleEntity);
    }

    @Override
    public List<Action> getActionsToIntegrate() {
        // Returns null rather than a list, so callers must handle null when this editor is the
        // integrator.
        return null;
    }

    public SubtitleEntry getLastSelectedEntity() {
        return lastSelectedEntity;
    }

    public void setLastSelectedEntity(SubtitleEntry lastSelectedEntity) {
        this.lastSelectedEntity = lastSelectedEntity;
    }

}
