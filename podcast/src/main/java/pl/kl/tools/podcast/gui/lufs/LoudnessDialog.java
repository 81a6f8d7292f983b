/*
 * Lets the user pick a loudness normalization profile for a file and, for editable profiles,
 * adjust its target LUFS and true-peak values. Choosing a profile copies its targets into the two
 * text fields. Leaving a field resets any positive or non-numeric entry to a default.
 * getLoudnessProfile then turns the selection and the field contents into NormalizationOptions, so
 * it needs createContent to have built the components first.
 */
package pl.kl.tools.podcast.gui.lufs;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.kl.tools.podcast.gui.editor.file.LoudnessProfileRenderer;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.dialog.EscDialog;

public class LoudnessDialog extends EscDialog {

    private JComboBox<LoudnessProfile> loudnessProfilesComboBox;
    private File mp3File;
    private JTextField lufsField;
    private JTextField truePeakField;
    private boolean monoFile = true;

    public LoudnessDialog(Component parent, File file) throws IOException {
        super(parent, "Target loudness", false);
        this.mp3File = file;
        try {
            // Any failure while probing the channel layout is rethrown as an IOException that
            // names the file.
            this.monoFile = !VideoUtils.isStereoFile(file);
        }catch(Exception e) {
            throw new IOException("Cannot read "+file.getName()+" file!", e);
        }
    }

    @Override
    protected Component createContent() {
        this.truePeakField = new JTextField();
        // Both fields start empty and disabled. The combo listener is attached after the first
        // profile is already selected, so the fields stay that way until the user changes the
        // selection.
        truePeakField.setEnabled(false);
        this.lufsField = new JTextField();
        lufsField.setEnabled(false);

        JPanel panel = new JPanel();
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
        LoudnessProfile[] profiles = VideoUtils.getLoudnessProfiles();
        loudnessProfilesComboBox = new JComboBox<LoudnessProfile>(profiles);
        loudnessProfilesComboBox.setRenderer(new LoudnessProfileRenderer());

        innerPanel.add(GUIUtils.createLabeledComponent("Normalization profile", loudnessProfilesComboBox, true));
        innerPanel.add(Box.createVerticalStrut(30));
        innerPanel.add(GUIUtils.createLabeledComponent("LUFS", lufsField, false, 120));
        innerPanel.add(GUIUtils.createLabeledComponent("TruePeak", truePeakField, false, 120));

        innerPanel.add(Box.createVerticalGlue());

        panel.add(innerPanel);

        // These fixed defaults are used only when focus leaves a field that holds an unusable
        // entry.
        truePeakField.addFocusListener(createFocusListener(truePeakField, "-1.0"));
        lufsField.addFocusListener(createFocusListener(lufsField, "-16"));

        loudnessProfilesComboBox.addActionListener(createComboBoxListener());

        return panel;
    }

    private ActionListener createComboBoxListener() {
        // Clears and disables both fields, then refills them from the chosen profile. It enables
        // them only for profiles that are not invisible, so an invisible profile shows its values
        // read-only.
        return e -> {
            LoudnessProfile selectedProfile = (LoudnessProfile) loudnessProfilesComboBox.getSelectedItem();
            lufsField.setText("");
            truePeakField.setText("");
            lufsField.setEnabled(false);
            truePeakField.setEnabled(false);
            if( selectedProfile != null ) {
                lufsField.setText("" + selectedProfile.getLufs());
                truePeakField.setText("" + selectedProfile.getTruePeak());
                lufsField.setEnabled(!selectedProfile.isInvisible());
                truePeakField.setEnabled(!selectedProfile.isInvisible());
            }
        };
    }

    private FocusListener createFocusListener(JTextField field, String defaultValue) {
        return new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                LoudnessDialog.validateField(field, defaultValue);
            }
        };
    }

    /**
     * Targets must be zero or negative. For example, '3' or 'abc' becomes the default, while '-14'
     * or '0' is kept.
     */
    private static void validateField(JTextField field, String defaultValue) {
        try {
            double d = Double.parseDouble(field.getText());
            if( d > 0 ) {
                field.setText(defaultValue);
            }
        }catch(NumberFormatException ignore) {
            field.setText(defaultValue);
        }
    }

    @Override
    protected void done() {

    }

    @Override
    protected int getDialogWidth() {
        return 440;
    }

    @Override
    protected int getDialogHeight() {
        return 270;
    }

    @Override
    protected int getDefaultButtonWidth() {
        return 140;
    }


    public NormalizationOptions getLoudnessProfile() {
        LoudnessProfile profile = (LoudnessProfile) loudnessProfilesComboBox.getSelectedItem();
        // Options with normalization off are returned when nothing is selected or the profile is
        // invisible.
        NormalizationOptions out = new NormalizationOptions("", false);
        if (profile != null && !profile.isInvisible()) {
            // Re-validating with the profile's own values as defaults makes an empty field fall
            // back to the profile targets before parsing. A field is left empty when the combo
            // selection was never changed.
            validateField(lufsField, ""+profile.getLufs());
            validateField(truePeakField, ""+profile.getTruePeak());
            out.setLufs(Double.parseDouble(lufsField.getText()));
            out.setTp(Double.parseDouble(truePeakField.getText()));
            // LRA and name always come from the profile. Only LUFS and true peak are
            // user-editable.
            out.setLra(profile.getLra());
            out.setName(profile.getProfileName());
            out.setNormalize(true);
        }
        return out;
    }

    @Override
    protected Collection<Component> createDefaultButtonComponents() {
        List<Component> list = new ArrayList<>();
        // Cancel is added before OK, which sets their order in the button row.
        list.add(createButton(getCancelAction()));
        list.add(createButton(getOkAction()));
        return list;
    }
}
