package com.dranetor.presence;

import com.dranetor.nexusapi.client.Phone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Recent calls of the own phone, newest first, at most cfg.callHistory of them. A double-click
 * calls the number back. The standalone window shows the table itself; otherwise the dial pad
 * shows historySP in its Recent Calls tab.
 */
public class CallHistoryF extends GradientFrame {

    Config cfg;
    CallScape controller;
    /**
     * Each call: time, "In" or "Out", number, the call's own name, group.
     */
    List<String[]> calls = new Vector<String[]>();

    /** Creates new form CallHistoryF */
    public CallHistoryF(Config cfg, CallScape controller, Contact contacts, boolean standalone) {
        this.cfg = cfg;
        this.controller = controller;
        initComponents();
        if (standalone) {
            getContentPane().add(historySP, java.awt.BorderLayout.CENTER);
            pack();
        }
    }

    /**
     * Keeps a call of the own phone; calls of other phones are left out.
     */
    public void add(Phone phone, String number, String name, String group, boolean termination, boolean extToExt, boolean page) {
        if (!cfg.did.equals(phone.getDid())) {
            return;
        }
        calls.add(0, new String[]{new SimpleDateFormat("MM/dd HH:mm").format(new Date()), termination ? "In" : "Out", number, name, group});
        while (calls.size() > cfg.callHistory) {
            calls.remove(calls.size() - 1);
        }
        populate();
    }

    /**
     * Refills the table. A favorite's or a phone's name takes the place of the call's own name.
     */
    public void populate() {
        DefaultTableModel model = (DefaultTableModel) historyT.getModel();
        model.setRowCount(0);
        for (int i = 0; i < calls.size() && i < cfg.callHistory; i++) {
            String[] call = calls.get(i);
            String name = controller.findName(call[2]);
            model.addRow(new String[]{call[0], call[1], Helper.formatPhone(call[2]), name == null ? call[3] : name, call[4]});
        }
        NimbusLF.fixTableBackground(historyT);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        historySP = new javax.swing.JScrollPane();
        historyT = new javax.swing.JTable();

        setMinimumSize(new java.awt.Dimension(300, 150));

        historySP.setBorder(null);
        historySP.setPreferredSize(new java.awt.Dimension(360, 240));

        historyT.setBackground(new java.awt.Color(68, 67, 67));
        historyT.setForeground(new java.awt.Color(255, 255, 255));
        historyT.setModel(new DefaultTableModel(
            new Object [][] {},
            new String [] {"Time", "", "Number", "Name", "Group"}
        ) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        historyT.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        historyT.getTableHeader().setReorderingAllowed(false);
        historyT.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                historyTMouseClicked(evt);
            }
        });
        historySP.setViewportView(historyT);
        historyT.getColumnModel().getColumn(1).setPreferredWidth(30);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void historyTMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_historyTMouseClicked
        int row = historyT.getSelectedRow();
        if (evt.getClickCount() >= 2 && row != -1) {
            controller.call(calls.get(row)[2], (String) historyT.getValueAt(row, 3));
        }
    }//GEN-LAST:event_historyTMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JScrollPane historySP;
    public javax.swing.JTable historyT;
    // End of variables declaration//GEN-END:variables
}
