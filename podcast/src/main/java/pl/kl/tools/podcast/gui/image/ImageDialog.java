/*
 * Shows an image in a modal, scrollable dialog that zooms with the mouse wheel between 20% and
 * 200%. The zoom factor lives in scale. The wheel listener changes it through setScale, resizes
 * the panel's preferred size to match, recentres the viewport and refreshes the title. The
 * overridden paint draws the scaled image centred in the panel. A popup menu saves the unscaled
 * image through ImageSaver or closes the dialog, and Escape also closes it.
 */
package pl.kl.tools.podcast.gui.image;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import pl.kl.tools.podcast.gui.processor.ImageSaver;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImagePanel;

public class ImageDialog extends JDialog {
    private Action closeAction;
    private ImagePanel imagePanel;
    /**
     * The unscaled image: every displayed size is derived from it times scale, and saving writes
     * this image.
     */
    private BufferedImage sourceImage;
    /**
     * 1.0 shows the image at its original size.
     */
    private double scale=1.0;
    private JScrollPane scroll;
    /**
     * The base title is kept so updateTitle can append the current scale and size.
     */
    private String title="";
    private Action saveImageAction;

    public ImageDialog(Frame parent, String title, BufferedImage image){
        super(parent, title);
        this.title=title;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setBounds(0, 0, 1280, 900);
        setLocationRelativeTo(parent);
        setModal(true);
        imagePanel=new ImagePanel() {
            @Override
            public void paint(Graphics g) {
                // paint scales the image so its longest side fits the scaled size, then centres
                // it. For example, an 800x600 image at scale 0.5 gives 400x300 and a longest side
                // of 400, drawn at x = panelWidth/2 − 200.
                int width=(int)(sourceImage.getWidth()*ImageDialog.this.getScale());
                int height=(int)(sourceImage.getHeight()*ImageDialog.this.getScale());
                int longest=width;
                if(height>width){
                    longest=height;
                }
                BufferedImage image=GUIUtils.progressiveScaling(sourceImage, longest);
                int x=getWidth()/2-image.getWidth()/2;
                int y=getHeight()/2-image.getHeight()/2;
                g.drawImage(image, x, y, width, height, this);
            }
        };
        this.sourceImage = image;
        // Auto-resize is off so the panel keeps the preferred size set here and by the wheel
        // listener, which is what the scroll pane scrolls over.
        imagePanel.setAutoResizeable(false);
        imagePanel.setImage(sourceImage);
        // The initial preferred size equals the image size, matching scale 1.0.
        imagePanel.setPreferredSize(new Dimension(sourceImage.getWidth(), sourceImage.getHeight()));
        scroll=new JScrollPane(imagePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        add(scroll);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
                    closeDialog();
                }
            }
        });
        imagePanel.addMouseWheelListener(createMouseWheelListener());
        updateTitle();
        JPopupMenu popupMenu=new JPopupMenu();
        popupMenu.add(new JMenuItem(getSaveImageAction()));
        popupMenu.add(new JMenuItem(getCloseAction()));
        imagePanel.setComponentPopupMenu(popupMenu);
    }

    // zooms with the mouse wheel and keeps the view centred
    private MouseWheelListener createMouseWheelListener(){
        return new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                super.mouseWheelMoved(e);
                double current=getScale();
                int units=e.getUnitsToScroll();
                // Each wheel unit changes the scale by 1/15, and positive units zoom out. For
                // example, 3 units from 1.0 give 1.0 − 3/15 = 0.8, and setScale then clamps the
                // result.
                current-=(double)units/15;
                setScale(current);
                int width=(int)(sourceImage.getWidth()*getScale());
                int height=(int)(sourceImage.getHeight()*getScale());
                // Updating the preferred size is what makes the scrollable area follow the zoom.
                imagePanel.setPreferredSize(new Dimension(width, height));
                scroll.getViewport().revalidate();
                scroll.invalidate();
                scroll.repaint();
                // v is the horizontal offset and h the vertical one. Each is half the excess of
                // the image over the scroll pane, clamped at 0 when the image is smaller. For
                // example, width 1600 in a 1200-wide pane gives v = 200.
                int v=Math.max((width-scroll.getWidth())/2, 0);
                int h=Math.max((height-scroll.getHeight())/2, 0);
                scroll.getViewport().setViewPosition(new Point(v, h));
                updateTitle();
            }
        };
    }

    /**
     * Only hides the dialog, which also returns control to the code that showed this modal dialog.
     * Escape and the Close action both end up here.
     */
    private void closeDialog(){
        setVisible(false);
    }

    public double getScale() {
        return scale;
    }

    /**
     * Clamps the scale into [0.2, 2.0]. For example, 0.1 becomes 0.2 and 2.5 becomes 2.0.
     */
    public void setScale(double scale) {
        if(scale<0.2){
            this.scale=0.2;
        }else if(scale>2){
            this.scale=2.0;
        }else {
            this.scale = scale;
        }
    }

    private void updateTitle(){
        // The percentage is truncated by the int cast. For example, a scale of 0.8667 shows as
        // 86%.
        setTitle(String.format("%s - scale: %d%%, original size: %d x %d", title, (int)(getScale()*100),
                sourceImage.getWidth(), sourceImage.getHeight()));
    }

    public Action getCloseAction() {
        if(closeAction==null){
            closeAction=new AbstractAction("Close") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            };
        }
        return closeAction;
    }

    /**
     * Saves sourceImage at its original size, whatever the current zoom.
     */
    public Action getSaveImageAction() {
        if(saveImageAction==null){
            saveImageAction=new AbstractAction("Save image to file...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ImageSaver saver=new ImageSaver(ImageDialog.this);
                    saver.save(sourceImage);
                }
            };
        }
        return saveImageAction;
    }
}
