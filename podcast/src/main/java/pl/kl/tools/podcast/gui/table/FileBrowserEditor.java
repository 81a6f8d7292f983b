/*
 * Cell editor for a chapter image column. The cell shows a button naming the current file. A click
 * opens an image file chooser, and a readable choice replaces the cell's ImageData and commits.
 * Cancelling or a read failure leaves the old value and cancels editing.
 */
package pl.kl.tools.podcast.gui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Picks a chapter's image file with a file chooser (a click on the cell opens it).
 */
public class FileBrowserEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private static final Logger LOG = Logger.getLogger(FileBrowserEditor.class.getName());

    /**
     * One button serves as the editor component for every cell; its text is reset each time
     * editing starts.
     */
    private final JButton button = new JButton();
    private ImageData imageData;

    public FileBrowserEditor() {
        // This editor listens to the button, so the click lands in actionPerformed.
        button.setBorderPainted(false);
        button.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value must be ImageData or null; another type would fail this cast.
        imageData = (ImageData) value;
        // Shows only the file name; "..." stands for an empty cell or an image read from an MP3
        // that has no file name.
        button.setText(imageData != null && imageData.getFileName() != null ? new File(imageData.getFileName()).getName() : "...");
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        // Unchanged unless a new file was read, so a cancelled edit returns the value editing
        // started with.
        return imageData;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chooser opens at the last used file, or at the cell's own image file when it has
        // one.
        String root = RecentFileManager.getInstance().getLastFile();
        if (imageData != null && imageData.getFileName() != null) {
            root = imageData.getFileName();
        }
        JFileChooser fc = GUIUtils.createFileChooser(root, new FileNameExtensionFilter("Graphic files", "jpg", "jpeg", "png"), false, null);
        fc.setDialogTitle("Open chapter's image file...");
        if (fc.showOpenDialog(button) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            try {
                // Replaces the field before stopCellEditing, which reads the new value through
                // getCellEditorValue.
                imageData = FileUtilities.readImage(fc.getSelectedFile().getAbsolutePath());
                stopCellEditing();
                // Returns so the cancel below runs only after a dismissed dialog or a failed read.
                return;
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Cannot read image file", ex);
                // The error is logged and shown in a dialog, and editing is then cancelled,
                // keeping the old image.
                JOptionPane.showMessageDialog(button, "Cannot read image file " + fc.getSelectedFile().getName(), "Image", JOptionPane.ERROR_MESSAGE);
            }
        }
        cancelCellEditing();
    }
}
