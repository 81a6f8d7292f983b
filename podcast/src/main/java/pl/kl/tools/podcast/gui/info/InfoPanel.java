/*
 * Shows file information as a scrollable list of key/value rows drawn by InfoItemRenderer.
 * updateInfo turns newline-separated text into InfoItems and installs a fresh list model,
 * replacing everything shown before.
 */
package pl.kl.tools.podcast.gui.info;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InfoPanel extends JPanel {
    private JList< InfoItem> infoList = new JList<>();

    public InfoPanel() {
        super(new BorderLayout());
        // With no horizontal scrollbar, rows are laid out to the viewport width.
        add(new JScrollPane(infoList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        infoList.setCellRenderer(new InfoItemRenderer());
        setPreferredSize(new Dimension(300,210));
        setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
    }

    public void updateInfo(String content) {
        List<InfoItem> items = new ArrayList<>();
        // Null content yields an empty list. Lines for which InfoItem.build returns null are
        // dropped.
        if( content != null ) {
            String[] lines = content.split("\n");
            for(String line: lines) {
                InfoItem in = InfoItem.build(line);
                if( in != null ) {
                    items.add(in);
                }
            }
        }
        DefaultListModel<InfoItem> model = new DefaultListModel<>();
        model.addAll(items);
        infoList.setModel(model);
    }
}
