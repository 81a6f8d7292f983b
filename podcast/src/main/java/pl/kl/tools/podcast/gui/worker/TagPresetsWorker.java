/*
 * Loads every tag preset file from a directory, keeps only those that define a preset name, and
 * returns them sorted by that name.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class TagPresetsWorker extends AbstractWorker<List<Properties>> {

    private File root;

    /**
     * Default-locale collator, so names sort by language rules rather than raw character codes.
     */
    private Collator collator = Collator.getInstance();

    public TagPresetsWorker(WorkerListener<List<Properties>> listener, File root) {
        super(listener);
        this.root = root;
    }

    @Override
    protected List<Properties> doInBackground() throws Exception {
        List<Properties> allPresets = new ArrayList<>();
        // A null root falls back to the tagpresets directory relative to the working directory.
        if(root == null) {
            root = new File("tagpresets");
        }
        File[] presets = root.listFiles();
        // listFiles returns null when the root is not a readable directory, which yields an empty
        // list.
        if(presets != null) {
            for(File presetFile: presets) {
                Properties properties = FileUtilities.readProperties(presetFile);
                String presetName = properties.getProperty("preset");
                if(presetName != null) {
                    allPresets.add(properties);
                }
            }
        }
        // Ordered by preset name with the collator instead of String.compareTo.
        Collections.sort(allPresets, (o1, o2) -> {
            String name1 = o1.getProperty("preset", "N1");
            String name2 = o2.getProperty("preset", "N2");
            return collator.compare(name1, name2);
        });
        return allPresets;
    }
}
