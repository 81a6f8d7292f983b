/*
 * Builds the tag editing panel: a preset combo box above a table with one row per TagName.TAGS
 * entry, and a cover panel beside them. Choosing a preset fills the table and may start an
 * asynchronous cover load. buildData reads the table, the cover and the selected preset's name
 * back into a ChapterParseResult. Saving a preset goes through buildData, then Mp3PresetSaver,
 * whose after-command reloads the presets so the combo box shows the new entry. After
 * construction, every table model change is passed to the registered TagEditorListener, if one is
 * set.
 */
package pl.kl.tools.podcast.gui.editor.tag;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.gui.editor.DataBuilder;
import pl.kl.tools.podcast.gui.image.CoverPanel;
import pl.kl.tools.podcast.gui.processor.Mp3PresetSaver;
import pl.kl.tools.podcast.gui.table.PresetRenderer;
import pl.kl.tools.podcast.gui.worker.TagPresetsWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.TagName;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.LoadImageWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public class TagEditor extends AbstractEditor implements DataBuilder{

    /**
     * Suffix that turns a tag key K into K.locked, the property key holding that tag's lock flag
     * as "true" or "false".
     */
    public static final String LOCKED = ".locked";
    private final CoverPanel coverPanel;
    private final JComboBox<Properties> tagPresets;
    private Action saveMp3PresetAction;
    private TagEditorListener tagEditorListener;
    private final TagTableModel tagTableModel;

    public TagEditor() {
        super(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        tagPresets = new JComboBox<>();
        tagPresets.setRenderer(new PresetRenderer());
        tagPresets.addActionListener(createPresetListener());
        topPanel.add(GUIUtils.createLabeledComponent("Presets", tagPresets, false, 70), BorderLayout.NORTH);
        setBorder(GUIUtils.createEmptyBorder());
        tagTableModel = new TagTableModel();
        JTable tagTable = new JTable(tagTableModel);
        // The first column renders tag names and is capped at 140 px. The third column is capped
        // at 70 px.
        TableColumn titleColumn = tagTable.getColumnModel().getColumn(0);
        titleColumn.setCellRenderer(new TagNameRenderer());
        titleColumn.setMaxWidth(140);
        tagTable.getColumnModel().getColumn(2).setMaxWidth(70);
        // Seeds one empty row for every tag name. fillTagEditor's first loop calls isLock on each
        // looked-up row without a null check, so it depends on these rows existing.
        List<InfoData> tableItems=new ArrayList<>();
        for(String tagName:TagName.TAGS){
            InfoData dataItem = new InfoData(tagName, "");
            tableItems.add(dataItem);
        }
        tagTableModel.setData(tableItems);
        topPanel.add(new JScrollPane(tagTable));
        add(topPanel,BorderLayout.WEST);
        coverPanel = new CoverPanel();
        add(coverPanel);
        coverPanel.addActionButton(new JButton(getSaveMp3PresetAction()));
        // The presets load on a worker, so the combo box is filled only when that worker finishes,
        // after the constructor returns.
        reloadPresets();
        // The listener is added after setData, so seeding the rows does not notify anyone.
        tagTableModel.addTableModelListener(createTagTableListener());
    }

    private TableModelListener createTagTableListener(){
        return e->{
            // The listener is optional, so a change is silently dropped while none is set.
            if(getTagEditorListener()!=null){
                getTagEditorListener().editorChanged();
            }
        };
    }

    public Action getSaveMp3PresetAction() {
        if (saveMp3PresetAction == null) {
            saveMp3PresetAction = new AbstractAction("Save tags as preset...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // buildData gets an empty chapter list because only its properties are passed
                    // to the saver. On a ChapterParseException the failure is logged and nothing
                    // is saved.
                    IChapterParseResult data = null;
                    try {
                        data = buildData(Collections.emptyList());
                        Mp3PresetSaver saver = new Mp3PresetSaver(TagEditor.this);
                        saver.setAfterCommand(TagEditor.this::reloadPresets);
                        saver.save(data.getProperties());
                    } catch (ChapterParseException ex) {
                        LOG.log(Level.WARNING, "Unable to parse tags for preset", ex);
                    }
                }
            };
        }
        return saveMp3PresetAction;
    }

    @Override
    public IChapterParseResult buildData(List<Chapter> chapterList) throws ChapterParseException {
        ChapterParseResult finalResult=new ChapterParseResult();
        finalResult.setChaptersList(chapterList);
        finalResult.setProperties(new Properties());
        for(String tagName: TagName.TAGS) {
            InfoData data = tagTableModel.getItemValue(tagName);
            if (data != null) {
                String value = data.getValue();
                if (!"".equals(value)) {
                    finalResult.getProperties().setProperty(tagName, value);
                    finalResult.getProperties().setProperty(tagName+LOCKED, Boolean.valueOf(data.isLock()).toString());
                }
            }
        }
        finalResult.setImageData(coverPanel.getImageData());
        // The selected preset's name is stored under "preset", so a saved result remembers which
        // preset it came from.
        Properties preset=getSelectedPreset();
        if(preset!=null){
            finalResult.getProperties().setProperty("preset", preset.getProperty("preset"));
        }
        return finalResult;
    }

    /**
     * The combo box holds only Properties, so the cast matches every item it can contain.
     */
    private Properties getSelectedPreset(){
        return (Properties)tagPresets.getSelectedItem();
    }

    /**
     * The selected preset's name is captured before the worker starts. Once the new list arrives,
     * the selection is restored by matching that name, not by object.
     */
    private void reloadPresets() {
        LOG.info("Reloading tag presets...");
        final Properties currentPreset = getSelectedPreset();
        final String currentPresetName;
        if (currentPreset != null) {
            currentPresetName = currentPreset.getProperty("preset");
        } else {
            currentPresetName = null;
        }
        TagPresetsWorker worker = new TagPresetsWorker(new WorkerListener<List<Properties>>() {
            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, "Problem with Tag Preset system: " + message, e);
            }

            @Override
            public void done(List<Properties> result) {
                // A DefaultComboBoxModel built from a non-empty array starts with its first entry
                // selected. When the earlier name is found, setSelectedItem notifies the combo
                // box's action listeners. The preset listener then refills the table, including
                // the lock flags.
                tagPresets.setModel(new DefaultComboBoxModel<>(result.toArray(new Properties[result.size()])));
                // restore the previously selected preset by its name
                if (currentPresetName != null) {
                    for (Properties preset : result) {
                        String name = preset.getProperty("preset");
                        if (currentPresetName.equals(name)) {
                            tagPresets.setSelectedItem(preset);
                            break;
                        }
                    }
                }
                LOG.info(result.size() + " presets loaded.");
            }

            // Progress messages from the worker are ignored.
            @Override
            public void message(String text) {

            }
        }, null);
        worker.execute();
    }

    /**
     * Selecting a preset calls fillTagEditor with setLocked true, so every row is overwritten,
     * locked rows included, and each row's lock flag is taken from the preset.
     */
    private ActionListener createPresetListener(){
        return e->{
            Properties properties=(Properties)tagPresets.getSelectedItem();
            if(properties!=null) {
                String name=properties.getProperty("preset", "<unknown>");
                LOG.info("New tag preset selected: "+name);
                fillTagEditor(properties, true);
            }
        };
    }

    /**
     * Works in two passes. The first pass clears row values: all of them when setLocked is true,
     * otherwise only the unlocked ones. The second pass copies each property whose key matches a
     * row, under the same rule; keys such as K.locked or "cover" are copied only if a row happens
     * to have that key. For example, with {A=foo, A.locked=true}, setLocked false and row A
     * locked, A keeps its old value. With setLocked true, A becomes "foo" and locked.
     */
    private void fillTagEditor(Properties properties, boolean setLocked){
        for(String key: TagName.TAGS){
            InfoData item=tagTableModel.getItemValue(key);
            if(setLocked || !item.isLock()) {
                tagTableModel.setItemValue(key, "");
            }
        }

        for(String key: properties.stringPropertyNames()){
            InfoData item=tagTableModel.getItemValue(key);
            if(item!=null && (setLocked || !item.isLock())){
                tagTableModel.setItemValue(key, properties.getProperty(key));
                // A missing K.locked key gives Boolean.valueOf(null), which is false. Rows absent
                // from the properties keep their previous lock flag, because the first pass clears
                // only values.
                if (setLocked) {
                    InfoData infoData = tagTableModel.getItemValue(key);
                    infoData.setLock(Boolean.valueOf(properties.getProperty(key + LOCKED)));
                }
            }
        }
        // The cover is loaded only when "cover" names an existing regular file. Otherwise the
        // current cover stays as it is. Loading runs on a worker, and a failure is only logged.
        String fileName=properties.getProperty("cover");
        if(fileName!=null){
            File file=new File(fileName);
            if(file.exists() && file.isFile()){
                LoadImageWorker worker=new LoadImageWorker(new WorkerListener<ImageData>() {
                    @Override
                    public void error(Exception e, String s) {
                        LOG.log(Level.WARNING, s, e);
                    }

                    @Override
                    public void done(ImageData imageData) {
                        coverPanel.setImageData(imageData);
                    }

                    @Override
                    public void message(String s) {

                    }
                }, file);
                worker.execute();
            }
        }
    }

    /**
     * Fills the table without touching locked rows or any lock flag.
     */
    public void fillTagEditor(Properties properties){
        fillTagEditor(properties, false);
    }

    @Override
    public void enableGui(boolean enable) {
        coverPanel.getAlbumCoverAction().setEnabled(enable);
        coverPanel.getClearCoverAction().setEnabled(enable);
        getSaveMp3PresetAction().setEnabled(enable);
        tagPresets.setEnabled(enable);
        tagTableModel.setEditable(enable);
    }

    public TagEditorListener getTagEditorListener() {
        return tagEditorListener;
    }

    public void setTagEditorListener(TagEditorListener tagEditorListener) {
        this.tagEditorListener = tagEditorListener;
    }

    /**
     * Replaces the cover directly, without the file chooser.
     */
    public void updateCover(ImageData data) {
        coverPanel.setImageData(data);
    }
}
