/*
 * Shows the cover image with buttons below it to pick a new image file or clear it, and holds the
 * ImageData that callers read back. Picking goes through a JFileChooser limited to jpg, jpeg and
 * png files, then a LoadImageWorker. That worker's callbacks update imageData and the displayed
 * image together. Other components can add buttons to the same row through addActionButton, or set
 * the image directly through setImageData.
 */
package pl.kl.tools.podcast.gui.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.panel.ImagePanel;
import pl.kl.tools.quicktools.gui.worker.LoadImageWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;

public class CoverPanel extends JPanel {
    private static final Logger LOG= Logger.getLogger(CoverPanel.class.getName());
    private ImagePanel imagePanel;
    private JPanel buttonsPanel;
    private Action albumCoverAction;
    private Action clearCoverAction;
    /**
     * A null value means no cover. Each action keeps this field in step with what imagePanel
     * shows.
     */
    private ImageData imageData;
    private static final String NO_COVER="No cover selected";

    public CoverPanel() {
        super(new BorderLayout());
        setBorder(GUIUtils.createEmptyBorder(8));
        setPreferredSize(new Dimension(500, 500));
        imagePanel = new ImagePanel(NO_COVER);
        add(imagePanel);
        buttonsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(new JButton(getAlbumCoverAction()));
        buttonsPanel.add(new JButton(getClearCoverAction()));
        add(buttonsPanel, BorderLayout.SOUTH);
    }

    /**
     * The Action is created once and then reused, so the button and enableGui act on the same
     * instance.
     */
    public Action getAlbumCoverAction() {
        if (albumCoverAction == null) {
            albumCoverAction = new AbstractAction("Change cover") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The chooser starts from the most recent file. If a cover loaded from a file
                    // is shown, it starts from that cover's file name instead.
                    String root=RecentFileManager.getInstance().getLastFile();
                    if(getImageData()!=null && getImageData().getFileName()!=null) {
                        root = getImageData().getFileName();
                    }
                    JFileChooser fc = new JFileChooser(root);
                    fc.setDialogTitle("Open graphic file...");
                    fc.setFileFilter(new FileNameExtensionFilter("Graphic files", "jpg", "jpeg", "png"));
                    // With the accept-all filter removed, only the graphic-file filter is offered.
                    fc.setAcceptAllFileFilterUsed(false);
                    if (fc.showOpenDialog(CoverPanel.this) == JFileChooser.APPROVE_OPTION) {
                        if (fc.getSelectedFile() != null) {
                            LoadImageWorker worker = new LoadImageWorker(new WorkerListener<ImageData>() {
                                @Override
                                public void error(Exception e, String message) {
                                    // A failed load also drops the previous cover, leaving no
                                    // cover rather than the old one.
                                    LOG.log(Level.WARNING, message, e);
                                    imageData=null;
                                    imagePanel.clear();
                                }

                                @Override
                                public void done(ImageData result) {
                                    LOG.info("Changed image data for the cover: "+result.getFileName());
                                    imageData=result;
                                    imagePanel.loadImage(result);
                                }

                                @Override
                                public void message(String text) {
                                }
                            }, fc.getSelectedFile());
                            worker.execute();
                        }
                    }
                }
            };
        }
        return albumCoverAction;
    }

    public Action getClearCoverAction() {
        if(clearCoverAction==null){
            clearCoverAction=new AbstractAction("Clear") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clearing resets both the panel and imageData, so TagEditor.buildData then
                    // gets a null cover.
                    LOG.info("Cover image is empty!");
                    imagePanel.clear();
                    imageData=null;
                    repaint();
                }
            };
        }
        return clearCoverAction;
    }

    /**
     * Added buttons go into the same centred FlowLayout row, to the right of the buttons already
     * there.
     */
    public void addActionButton(JButton button){
        buttonsPanel.add(button);
    }

    public ImageData getImageData() {
        return imageData;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
        imagePanel.loadImage(imageData);
    }

}
