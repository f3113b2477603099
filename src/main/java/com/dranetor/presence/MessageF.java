package com.dranetor.presence;

/**
 * Frame showing one message beside the error icon (for a message in red) or the info icon, with an
 * OK button that closes it.
 */
public class MessageF extends GradientFrame {

    /** Creates new form MessageF */
    public MessageF(String html) {
        initComponents();
        iconL.setIcon(html.contains("color=red") ? Constant.error : Constant.msg);
        messageL.setText(html);
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageP = new javax.swing.JPanel();
        iconL = new javax.swing.JLabel();
        messageL = new javax.swing.JLabel();
        buttonP = new javax.swing.JPanel();
        okB = new javax.swing.JButton();

        messageP.setBackground(new java.awt.Color(68, 67, 67));
        messageP.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 10));
        messageP.add(iconL);

        messageL.setForeground(new java.awt.Color(255, 255, 255));
        messageP.add(messageL);

        getContentPane().add(messageP, java.awt.BorderLayout.CENTER);

        buttonP.setBackground(new java.awt.Color(68, 67, 67));

        okB.setBackground(new java.awt.Color(56, 91, 32));
        okB.setForeground(new java.awt.Color(255, 255, 255));
        okB.setText("OK");
        okB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBActionPerformed(evt);
            }
        });
        buttonP.add(okB);

        getContentPane().add(buttonP, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBActionPerformed
        dispose();
    }//GEN-LAST:event_okBActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel buttonP;
    public javax.swing.JLabel iconL;
    public javax.swing.JLabel messageL;
    public javax.swing.JButton okB;
    public javax.swing.JPanel messageP;
    // End of variables declaration//GEN-END:variables
}
