/*
 * Stores the given mp3 metadata properties as a named preset. The user confirms or edits a name in
 * an input dialog, and that name goes into the preset property. A background PresetWriterWorker
 * then writes the properties; on success an optional after command runs and the gui is re-enabled.
 */
package pl.kl.tools.podcast.gui.processor;

import java.awt.Component;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import pl.kl.tools.podcast.gui.worker.PresetWriterWorker;
import pl.kl.tools.quicktools.gui.worker.GuiListener;

/**
 * MP3 preset saver
 *
 */
public class Mp3PresetSaver extends ActionProcessor {

    public Mp3PresetSaver(final Component component) {
        super(component);
    }

    /**
     * Saves mp3 metadata in preset
     *
     * @param properties the metadata of mp3 file
     */
    public void save(final Properties properties) {
        // The suggested name is the current preset property, else the artist property, else null.
        final String presetName = properties.getProperty("preset", properties.getProperty("artist"));

        String value = (String) JOptionPane.showInputDialog(getParentComponent(), "Enter preset name:",
                "Save as preset", JOptionPane.QUESTION_MESSAGE, null, null, presetName);
        // Null means the dialog was cancelled; any other text, even an empty one, becomes the
        // preset name.
        if (value != null) {
            properties.setProperty("preset", value);
            getGuiFrame().enableGui(false);
            PresetWriterWorker worker = new PresetWriterWorker(new GuiListener<Properties>(getGuiFrame()) {
                @Override
                public void done(Properties result) {
                    LOG.info("New preset " + presetName + " saved");
                    super.done(result);
                    if (getAfterCommand() != null) {
                        getAfterCommand().execute();
                    }

                    getGuiFrame().enableGui(true);
                }

                @Override
                public void error(Exception e, String message) {
                    LOG.log(Level.SEVERE, message, e);
                    super.error(e, message);
                }
            }, properties);
            worker.execute();
        }
    }
}
