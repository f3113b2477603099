package com.dranetor.presence;

import java.awt.Color;

/**
 * Login window: phone number and PIN, "Remember my Number", and a line for the reason it shows.
 * Closing it ends the program.
 */
public class LoginF extends GradientFrame {

    Config cfg;
    CallScape controller;

    /** Creates new form LoginF */
    public LoginF(Config cfg, CallScape controller) {
        this.cfg = cfg;
        this.controller = controller;
        initComponents();
        showCfg();
    }

    /**
     * Shows cfg's current number, PIN and "Remember my Number".
     */
    void showCfg() {
        didTF.setText(cfg.did);
        pinPF.setText(cfg.pin);
        saveDidCB.setSelected(cfg.saveDid);
    }

    /**
     * Shows the reason in red for Constant.ERROR, green for Constant.MESSAGE and white for
     * Constant.INFO. The last argument (-1 while connecting) is not used by this window.
     */
    public void setReason(int type, String reason, int count) {
        reasonL.setForeground(type == Constant.ERROR ? new Color(255, 102, 102)
                : (type == Constant.MESSAGE ? new Color(153, 204, 102) : Color.WHITE));
        reasonL.setText(reason);
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        formP = new javax.swing.JPanel();
        didL = new javax.swing.JLabel();
        didTF = new javax.swing.JTextField();
        pinL = new javax.swing.JLabel();
        pinPF = new javax.swing.JPasswordField();
        saveDidCB = new javax.swing.JCheckBox();
        reasonL = new javax.swing.JLabel();
        buttonP = new javax.swing.JPanel();
        loginB = new javax.swing.JButton();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        formP.setBackground(new java.awt.Color(68, 67, 67));
        formP.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 15, 5, 15));
        formP.setLayout(new java.awt.GridLayout(0, 1, 0, 4));

        didL.setForeground(new java.awt.Color(255, 255, 255));
        didL.setText("Phone Number");
        formP.add(didL);
        didTF.setColumns(14);
        formP.add(didTF);

        pinL.setForeground(new java.awt.Color(255, 255, 255));
        pinL.setText("PIN");
        formP.add(pinL);
        pinPF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pinPFActionPerformed(evt);
            }
        });
        formP.add(pinPF);

        saveDidCB.setForeground(new java.awt.Color(255, 255, 255));
        saveDidCB.setText("Remember my Number");
        saveDidCB.setOpaque(false);
        formP.add(saveDidCB);

        reasonL.setText(" ");
        formP.add(reasonL);

        getContentPane().add(formP, java.awt.BorderLayout.CENTER);

        buttonP.setBackground(new java.awt.Color(68, 67, 67));

        loginB.setBackground(new java.awt.Color(56, 91, 32));
        loginB.setForeground(new java.awt.Color(255, 255, 255));
        loginB.setText("Login");
        loginB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loginBActionPerformed(evt);
            }
        });
        buttonP.add(loginB);

        getContentPane().add(buttonP, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void loginBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loginBActionPerformed
        controller.login(didTF.getText().trim(), new String(pinPF.getPassword()), saveDidCB.isSelected());
    }//GEN-LAST:event_loginBActionPerformed

    /**
     * Enter in the PIN field presses Login, which does nothing while Login is disabled.
     */
    private void pinPFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pinPFActionPerformed
        loginB.doClick();
    }//GEN-LAST:event_pinPFActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        controller.exit();
    }//GEN-LAST:event_formWindowClosed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel buttonP;
    public javax.swing.JLabel didL;
    public javax.swing.JTextField didTF;
    public javax.swing.JPanel formP;
    public javax.swing.JButton loginB;
    public javax.swing.JLabel pinL;
    public javax.swing.JPasswordField pinPF;
    public javax.swing.JLabel reasonL;
    public javax.swing.JCheckBox saveDidCB;
    // End of variables declaration//GEN-END:variables
}
