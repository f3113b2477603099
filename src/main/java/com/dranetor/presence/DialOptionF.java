/*
 * A frame that shows lists of text and call buttons for picking a number to dial. setText rebuilds
 * textP from an array of lists. A BigInteger followed by a String name becomes a green button that
 * calls controller.call with the number's decimal text and the name, then closes the frame. Any
 * other element is cast to String and becomes a label. In tabbed mode all items share one grid;
 * otherwise each list becomes its own left-aligned row.
 */
package com.dranetor.presence;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialOptionF extends GradientFrame {

    CallScape controller;

    public DialOptionF(CallScape controller) {
        this.controller = controller;
        initComponents();
    }

    /**
     * Every BigInteger must be followed by its name, or get(i) throws IndexOutOfBoundsException.
     */
    public void setText(ArrayList[] texts, boolean tabbedContent) {
        textP.removeAll();
        Rectangle screen = getScreen();
        // Caps the frame at half the width and height of the Rectangle that getScreen returns.
        Dimension dim = new Dimension(screen.width/2, screen.height/2);
        setMaximumSize(dim);
        if (tabbedContent) {
            // With a nonzero row count, GridLayout ignores the column argument and uses
            // ceil(components / texts.length) columns. At least one list is needed, since texts[0]
            // is read.
            textP.setLayout(new GridLayout(texts.length, texts[0].size()));
            for (final ArrayList text : texts) {
                for (int i = 0; i < text.size(); i++) {
                    Object obj = text.get(i);
                    if (obj instanceof BigInteger) {
                        final BigInteger number = (BigInteger) obj;
                        // Steps past the name so it isn't also added as a label. For example,
                        // ["Desk:", 1001, "Front"] gives the label "Desk:" and a button "Front"
                        // that calls call("1001", "Front").
                        i++;
                        final String name = (String) text.get(i);
                        JButton button = new JButton(name);
                        button.setBackground(Constant.GREEN);
                        button.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                controller.call(number + "", name);
                                dispose();
                            }
                        });
                        textP.add(button);
                    } else {
                        textP.add(new JLabel((String) obj));
                    }
                }
            }
        } else {
            // Rows go into textP under its current layout, because removeAll does not reset it:
            // that is the one-column grid from initComponents unless a tabbed call replaced it.
            for (final ArrayList text : texts) {
                JPanel line = new JPanel();
                FlowLayout layout = new FlowLayout();
                layout.setAlignment(FlowLayout.LEFT);
                line.setLayout(layout);
                // Transparent so that textP's dark background shows through.
                line.setOpaque(false);
                textP.add(line);
                for (int i = 0; i < text.size(); i++) {
                    Object obj = text.get(i);
                    if (obj instanceof BigInteger) {
                        final BigInteger number = (BigInteger) obj;
                        i++;
                        final String name = (String) text.get(i);
                        JButton button = new JButton(name);
                        button.setBackground(Constant.GREEN);
                        button.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                controller.call(number + "", name);
                                dispose();
                            }
                        });
                        line.add(button);
                    } else {
                        line.add(new JLabel((String) obj));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        scrollPane = new javax.swing.JScrollPane();
        textP = new javax.swing.JPanel();

        setMinimumSize(new java.awt.Dimension(300, 100));

        scrollPane.setBackground(new java.awt.Color(68, 67, 67));
        scrollPane.setBorder(null);

        textP.setBackground(new java.awt.Color(68, 67, 67));
        textP.setForeground(new java.awt.Color(255, 255, 255));
        // Zero rows means any number of rows in one column, which the non-tabbed branch of setText
        // relies on.
        textP.setLayout(new java.awt.GridLayout(0, 1));
        scrollPane.setViewportView(textP);

        getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JScrollPane scrollPane;
    public javax.swing.JPanel textP;
    // End of variables declaration//GEN-END:variables
}
