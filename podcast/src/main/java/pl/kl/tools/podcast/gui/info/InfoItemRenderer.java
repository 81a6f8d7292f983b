/*
 * Renders each InfoItem of a list as one row, with the key in a fixed-width label on the left and
 * the value filling the rest. One panel is reused for every cell, so each call only swaps the two
 * label texts before Swing paints it.
 */
package pl.kl.tools.podcast.gui.info;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class InfoItemRenderer extends JPanel implements ListCellRenderer<Object>, Serializable {
    private JLabel keyLabel;
    private JLabel valueLabel;

    public InfoItemRenderer() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2,8,0,8));
        this.keyLabel = new JLabel(" ");
        this.keyLabel.setBorder(BorderFactory.createEmptyBorder(4,8,0,8));
        this.keyLabel.setPreferredSize(new Dimension(140, 21));
        this.valueLabel = new JLabel(" ");
        this.valueLabel.setBorder(this.keyLabel.getBorder());
        this.valueLabel.setPreferredSize(new Dimension(200, 21));
        add(this.keyLabel, BorderLayout.WEST);
        add(this.valueLabel);
        setOpaque(false);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only InfoItem values change the labels. Any other value keeps the texts from the last
        // rendered cell. Selection and focus are ignored.
        if( value instanceof InfoItem ) {
            InfoItem item = (InfoItem) value;
            this.keyLabel.setText(item.getKey());
            this.valueLabel.setText(item.getValue());
        }
        return this;
    }

}
