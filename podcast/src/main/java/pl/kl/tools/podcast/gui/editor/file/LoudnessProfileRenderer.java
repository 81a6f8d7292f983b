/*
 * List cell renderer that shows a LoudnessProfile by its profile name instead of its toString.
 */
package pl.kl.tools.podcast.gui.editor.file;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;

/**
 * Shows a loudness profile by its name.
 */
public class LoudnessProfileRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Other values, null included, go to the default renderer unchanged.
        Object text = value instanceof LoudnessProfile ? ((LoudnessProfile) value).getProfileName() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
