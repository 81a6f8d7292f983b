/*
 * Runs as a background worker that collects the running app version and the online update build
 * into a BuildInfo, logs both and returns that object as the worker result.
 */
package pl.kl.tools.podcast.gui.processor;

import java.util.logging.Logger;

import pl.kl.tools.podcast.gui.utils.BuildInfo;
import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

/**
 * Updates checker
 *
 */
public class UpdateChecker extends AbstractWorker<BuildInfo> {

    private Logger log = Logger.getLogger(UpdateChecker.class.getName());

    public UpdateChecker(WorkerListener<BuildInfo> listener) {
        super(listener);
    }

    @Override
    protected BuildInfo doInBackground() throws Exception {
        BuildInfo info = new BuildInfo();
        info.setCurrent(UpdateUtils.getCurrentAppVersion());
        // Any exception from these lookups propagates out of doInBackground, as its throws clause
        // allows.
        info.setOnline(UpdateUtils.getUpdateBuild());
        log.info("Checking update... current version: " + info.getCurrent() + ", online version: " + info.getOnline());
        return info;
    }
}
