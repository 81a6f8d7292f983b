/*
 * Saves a tag preset as a properties file in the tagpresets directory relative to the working
 * directory. A file whose preset property equals the one being saved is overwritten; otherwise a
 * new file is created with a unique name based on preset.txt.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.Properties;

import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class PresetWriterWorker extends AbstractWorker<Properties> {

    private Properties properties;

    public PresetWriterWorker(WorkerListener<Properties> listener, Properties properties) {
        super(listener);
        this.properties = properties;
    }

    @Override
    protected Properties doInBackground() throws Exception {
        String currentName = properties.getProperty("preset");
        File root = new File("tagpresets");
        File[] presets = root.listFiles();
        File toSave = null;
        if(presets != null) {
            for(File presetFile: presets) {
                // This local shadows the field, so the write below still stores the preset given
                // to the constructor.
                Properties properties = FileUtilities.readProperties(presetFile);
                String presetName = properties.getProperty("preset");
                if(currentName.equals(presetName)) {
                    toSave = presetFile;
                    break;
                }
            }
        }
        // Also reached when the directory is missing, since listFiles then returns null.
        if(toSave == null) {
            String fileName = root.getAbsolutePath() + "/preset.txt";
            toSave = FileUtilities.generateUniqueFileName(new File(fileName));
        }
        FileUtilities.writeProperties(toSave, properties);
        return properties;
    }


}
