/*
 * A modal yes/no confirmation dialog with no window decorations. The constructor builds the
 * components, puts the caller's text into the center label, draws a dark matte frame and sizes the
 * window. Only the Yes and No buttons close it, because the close operation is
 * DO_NOTHING_ON_CLOSE. Each button stores its choice in answer and then disposes the dialog, so
 * callers show the dialog and read answer once setVisible(true) returns.
 */
package com.dranetor.presence;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ConfirmD extends javax.swing.JDialog {

    /**
     * Stays false unless Yes is pressed, so false covers both No and a dialog that has not been
     * answered yet; callers in the package read it directly.
     */
    boolean answer;

    public ConfirmD(java.awt.Frame parent, String text, boolean modal) {
        super(parent, modal);
        // initComponents calls setModal(true) after super has run, so the dialog blocks whatever
        // the modal argument says.
        initComponents();
        // The text is set after initComponents because that is where the label is created.
        contentL.setText(text);
        yesB.requestFocus();
        // The insets are top 0, left 4, bottom 4 and right 4, so the title bar reaches the top
        // edge while the other three sides get a dark 4-pixel frame in place of the missing window
        // decoration.
        Border inside = BorderFactory.createMatteBorder(0, 4, 4, 4, new Color(41, 41, 41));
        getRootPane().setBorder(inside);
        // Packs again because the label text and the border were added after initComponents' own
        // pack, which sized the window for an empty label.
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        titleP = new javax.swing.JPanel();
        titleB = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        contentL = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        yesB = new javax.swing.JButton();
        noB = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setUndecorated(true);
        setResizable(false);

        // Replaces the plain JPanel created above with a GradientPanel in the same two shades as
        // Constant.GRADIENT_A and GRADIENT_B; the earlier instance is discarded.
        titleP = new GradientPanel(new Color(68,67,67), new Color(43, 43, 43), false);
        titleP.setBackground(new java.awt.Color(255, 255, 255));
        titleP.setMinimumSize(new java.awt.Dimension(4, 4));
        titleP.setOpaque(false);
        titleP.setPreferredSize(new java.awt.Dimension(209, 38));
        titleP.setLayout(new java.awt.BorderLayout());

        // getResource resolves this absolute path from the classpath root, so the image has to be
        // packaged there.
        titleB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/frame.png"))); // NOI18N
        titleB.setBorder(null);
        titleB.setBorderPainted(false);
        titleB.setContentAreaFilled(false);
        titleB.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        titleB.setIconTextGap(0);
        titleB.setMargin(new java.awt.Insets(2, 5, 2, 14));
        titleB.setMinimumSize(new java.awt.Dimension(4, 4));
        titleP.add(titleB, BorderLayout.CENTER);

        getContentPane().add(titleP, java.awt.BorderLayout.NORTH);

        jPanel1.setBackground(new java.awt.Color(68, 67, 67));
        jPanel1.setMinimumSize(null);
        jPanel1.setPreferredSize(null);
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 10));

        contentL.setBackground(new java.awt.Color(68, 67, 67));
        contentL.setOpaque(true);
        jPanel1.add(contentL);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(new java.awt.Color(68, 67, 67));

        yesB.setBackground(new java.awt.Color(56, 91, 32));
        yesB.setForeground(new java.awt.Color(255, 255, 255));
        yesB.setText("Yes");
        yesB.setActionCommand("answerIncoming");
        yesB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yesBActionPerformed(evt);
            }
        });
        jPanel2.add(yesB);

        noB.setBackground(new java.awt.Color(91, 32, 32));
        noB.setForeground(new java.awt.Color(255, 255, 255));
        noB.setText("No");
        noB.setActionCommand("ignoreIncoming");
        noB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noBActionPerformed(evt);
            }
        });
        jPanel2.add(noB);

        getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sets the value before dispose, so a blocked setVisible(true) call returns with the answer
     * already in place.
     */
    private void yesBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_yesBActionPerformed
        answer = true;
        dispose();
    }//GEN-LAST:event_yesBActionPerformed

    /**
     * Mirrors the Yes handler but records false.
     */
    private void noBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noBActionPerformed
        answer = false;
        dispose();
}//GEN-LAST:event_noBActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JLabel contentL;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JPanel jPanel2;
    public javax.swing.JButton noB;
    public javax.swing.JButton titleB;
    public javax.swing.JPanel titleP;
    public javax.swing.JButton yesB;
    // End of variables declaration//GEN-END:variables
}
