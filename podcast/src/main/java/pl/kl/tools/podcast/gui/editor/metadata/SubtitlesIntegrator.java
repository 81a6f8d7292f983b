/*
 * Contract for components that receive a selected subtitle entry and may supply actions to
 * integrate.
 */
package pl.kl.tools.podcast.gui.editor.metadata;

import java.util.List;

import javax.swing.Action;

import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

public interface SubtitlesIntegrator {

    void subtitleSelected(SubtitleEntry subtitleEntity);
    
    List<Action> getActionsToIntegrate();
    
}
