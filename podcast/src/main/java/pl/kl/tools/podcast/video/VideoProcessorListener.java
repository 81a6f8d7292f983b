/*
 * Names the listener type through which VideoProcessor reports progress, errors and cancellation.
 */
package pl.kl.tools.podcast.video;

import pl.kl.tools.podcast.mp3chapters.utils.ExternalProcessListener;

public interface VideoProcessorListener extends ExternalProcessListener {
}
