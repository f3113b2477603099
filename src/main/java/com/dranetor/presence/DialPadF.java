/*
 * Builds a three-tab window: a keypad that appends keys to the number field and calls
 * controller.call, the recent-calls pane owned by callHistory, and a favorites table filled from
 * contacts. The constructor must create callHistory before initComponents, which adds
 * callHistory.historySP as a tab, and must call contacts.populate after it, once favoritesT
 * exists. The frame registers itself as the contacts listener, so each Contact.save ends in
 * updated() and a fresh fill of the table; the delete handler changes contacts and relies on that
 * refresh. Call records pass through add() into callHistory.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.Phone;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * Dial pad with three tabs: the keys and the number to dial, the recent calls, and the favorites.
 */
public class DialPadF extends GradientFrame implements ContactListener {

    /**
     * Used in this class only by keyBActionPerformed, when a key cannot be sent to the phone.
     */
    static final Logger log = Logger.getLogger(DialPadF.class.getCanonicalName());
    Config cfg;
    CallScape controller;
    Contact contacts;
    /**
     * Public so other classes can reach the history shown in the Recent Calls tab; it is created
     * once, in the constructor.
     */
    public CallHistoryF callHistory;
    /**
     * Sends keypad presses to the user's own phone while it is in a call; see keyBActionPerformed.
     */
    Polycom polycom;

    /** Creates new form DialPadF */
    public DialPadF(Config cfg, CallScape controller, Contact contacts, PhoneTransferHandler phoneDnD) {
        this.cfg = cfg;
        this.controller = controller;
        this.contacts = contacts;
        // initComponents reads callHistory.historySP to build the Recent Calls tab, so callHistory
        // has to exist before it runs.
        callHistory = new CallHistoryF(cfg, controller, contacts, false);
        polycom = new Polycom(controller);
        initComponents();
        titleB.setIcon(Constant.dialpadText);
        numberTF.setTransferHandler(phoneDnD);
        // Registering first means any later Contact.save refills favoritesT through updated();
        // populate itself needs favoritesT, which initComponents has just created.
        contacts.setListener(this);
        contacts.populate(favoritesT);
        setAlwaysOnTop(cfg.dialpadTop);
        // Packs again because the title icon and the favorites rows were set after initComponents'
        // own pack and can change the preferred size.
        pack();
    }

    /**
     * Fills the field and the label under it without dialing; the call still needs Dial, Enter or
     * a favorites double click.
     */
    public void setDialNumber(String number, String name) {
        numberTF.setText(number);
        nameL.setText(name);
    }

    /**
     * Overrides Component.setName: the text goes to the label under the number, and the frame's
     * component name is left unchanged.
     */
    public void setName(String text) {
        nameL.setText(text);
    }

    /**
     * Only forwards to callHistory, which owns the Recent Calls rows; every argument is passed on
     * unchanged.
     */
    public void add(Phone phone, String number, String name, String group, boolean termination, boolean extToExt, boolean page) {
        callHistory.add(phone, number, name, group, termination, extToExt, page);
    }

    /**
     * Called by Contact.save: the favorites table is filled again.
     */
    @Override
    public void updated() {
        contacts.populate(favoritesT);
    }

    /**
     * initComponents builds the widgets in the order the layout needs and wires each button to one
     * handler method; its pack() sizes the frame before the constructor adds the icon and the
     * rows.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabTP = new javax.swing.JTabbedPane();
        dialP = new javax.swing.JPanel();
        numberP = new javax.swing.JPanel();
        numberTF = new javax.swing.JTextField();
        nameL = new javax.swing.JLabel();
        keysP = new javax.swing.JPanel();
        dialB = new javax.swing.JButton();
        favoritesP = new javax.swing.JPanel();
        favoritesSP = new javax.swing.JScrollPane();
        favoritesT = new javax.swing.JTable();
        favoriteButtonsP = new javax.swing.JPanel();
        addB = new javax.swing.JButton();
        editB = new javax.swing.JButton();
        deleteB = new javax.swing.JButton();
        importB = new javax.swing.JButton();

        tabTP.setBackground(new java.awt.Color(76, 76, 78));
        tabTP.setForeground(new java.awt.Color(255, 255, 255));

        dialP.setBackground(new java.awt.Color(68, 67, 67));
        dialP.setLayout(new java.awt.BorderLayout(0, 5));

        numberP.setOpaque(false);
        numberP.setLayout(new java.awt.GridLayout(0, 1));

        numberTF.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        numberTF.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Enter in the number field dials, the same as the Dial button.
        numberTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dialBActionPerformed(evt);
            }
        });
        numberP.add(numberTF);

        nameL.setForeground(new java.awt.Color(255, 255, 255));
        nameL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        nameL.setText(" ");
        numberP.add(nameL);

        dialP.add(numberP, java.awt.BorderLayout.NORTH);

        keysP.setOpaque(false);
        keysP.setLayout(new java.awt.GridLayout(4, 3, 4, 4));
        // Keys fill the 4 x 3 grid row by row in keypad order. Each button's action command
        // defaults to its text, so keyBActionPerformed appends exactly the pressed label, e.g.
        // "*".
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"}) {
            JButton keyB = new JButton(key);
            keyB.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
            keyB.setForeground(new java.awt.Color(255, 255, 255));
            keyB.setBackground(new java.awt.Color(76, 76, 76));
            keyB.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    keyBActionPerformed(evt);
                }
            });
            keysP.add(keyB);
        }
        dialP.add(keysP, java.awt.BorderLayout.CENTER);

        dialB.setBackground(new java.awt.Color(56, 91, 32));
        dialB.setForeground(new java.awt.Color(255, 255, 255));
        dialB.setText("Dial");
        dialB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dialBActionPerformed(evt);
            }
        });
        dialP.add(dialB, java.awt.BorderLayout.SOUTH);

        tabTP.addTab("Dial Pad", dialP);
        tabTP.addTab("Recent Calls", callHistory.historySP);

        favoritesP.setBackground(new java.awt.Color(68, 67, 67));
        favoritesP.setLayout(new java.awt.BorderLayout());

        // With the row sorter, getSelectedRow and JTable.getValueAt both work in view order, so
        // the handlers below read the row the user sees even after sorting.
        favoritesT.setAutoCreateRowSorter(true);
        favoritesT.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {},
            new String [] {"First Name", "Last Name", "Number"}
        ) {
            // Cells are read only, so favorites change only through the Add and Edit buttons and
            // EditContactD.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // Single selection keeps getSelectedRow meaningful for edit and delete, which each act on
        // one favorite.
        favoritesT.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        favoritesT.getTableHeader().setReorderingAllowed(false);
        favoritesT.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                favoritesTMouseClicked(evt);
            }
        });
        favoritesSP.setViewportView(favoritesT);
        favoritesSP.setPreferredSize(new java.awt.Dimension(300, 200));
        favoritesP.add(favoritesSP, java.awt.BorderLayout.CENTER);

        favoriteButtonsP.setOpaque(false);
        addB.setText("Add");
        addB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBActionPerformed(evt);
            }
        });
        favoriteButtonsP.add(addB);
        editB.setText("Edit");
        editB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editBActionPerformed(evt);
            }
        });
        favoriteButtonsP.add(editB);
        deleteB.setText("Delete");
        deleteB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteBActionPerformed(evt);
            }
        });
        favoriteButtonsP.add(deleteB);
        importB.setText("Import");
        importB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importBActionPerformed(evt);
            }
        });
        favoriteButtonsP.add(importB);
        favoritesP.add(favoriteButtonsP, java.awt.BorderLayout.SOUTH);

        tabTP.addTab("Favorites", favoritesP);

        getContentPane().add(tabTP, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * While the own Polycom phone is busy, the key is also pressed on the phone.
     */
    private void keyBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyBActionPerformed
        // The key is added to the field in every case; e.g. "206" and key 5 give "2065".
        numberTF.setText(numberTF.getText() + evt.getActionCommand());
        Phone phone = controller.callscape.getUserPhone();
        // The key also reaches the phone only when it is the user's own phone, busy, and its model
        // name starts with "polycom" in any case; a null model is checked first so toLowerCase is
        // never called on null.
        if (phone != null && phone.isBusy() && phone.getModel() != null && phone.getModel().toLowerCase().startsWith("polycom")) {
            try {
                polycom.dial(evt.getActionCommand());
            } catch (IOException e) {
                log.log(Level.WARNING, "can't press " + evt.getActionCommand(), e);
            }
        }
    }//GEN-LAST:event_keyBActionPerformed

    private void dialBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dialBActionPerformed
        // Trimmed so surrounding spaces do not reach the call; a number findName does not know is
        // called with an empty name rather than null.
        String number = numberTF.getText().trim();
        String name = controller.findName(number);
        controller.call(number, name == null ? "" : name);
    }//GEN-LAST:event_dialBActionPerformed

    private void favoritesTMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_favoritesTMouseClicked
        int row = favoritesT.getSelectedRow();
        // Only a double click with a row selected places a call; a single click just selects.
        if (evt.getClickCount() >= 2 && row != -1) {
            String number = (String) favoritesT.getValueAt(row, 2);
            // The dialed number is stripped to digits, e.g. "(206) 555-6789" to "2065556789",
            // while the name is looked up with the number as the table shows it.
            controller.call(Helper.normalized(number), contacts.findName(number));
        }
    }//GEN-LAST:event_favoritesTMouseClicked

    private void addBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addBActionPerformed
        // Empty fields open the dialog for a new favorite.
        new EditContactD(this, contacts).setEdit("", "", "");
    }//GEN-LAST:event_addBActionPerformed

    private void editBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editBActionPerformed
        int row = favoritesT.getSelectedRow();
        if (row != -1) {
            // Columns 0, 1 and 2 are first name, last name and number, as the model's column names
            // give them.
            new EditContactD(this, contacts).setEdit((String) favoritesT.getValueAt(row, 0),
                    (String) favoritesT.getValueAt(row, 1), (String) favoritesT.getValueAt(row, 2));
        }
    }//GEN-LAST:event_editBActionPerformed

    private void deleteBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteBActionPerformed
        int row = favoritesT.getSelectedRow();
        // With no row selected there is nothing to delete.
        if (row == -1) {
            return;
        }
        String number = (String) favoritesT.getValueAt(row, 2);
        ConfirmD dlg = new ConfirmD(this, "<html>Delete Favorite <b>" + number + "</b>?</html>", true);
        show(dlg);
        // On yes the favorite is removed by its number and saved; save reaches updated(), which
        // refills the table, so the row disappears without further code here.
        if (dlg.answer) {
            contacts.remove(number);
            contacts.save();
        }
    }//GEN-LAST:event_deleteBActionPerformed

    private void importBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importBActionPerformed
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the chooser imports nothing.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        show(new MessageF(importMessage(chooser.getSelectedFile())));
    }//GEN-LAST:event_importBActionPerformed

    /**
     * Imports a "first,last,number" file and tells how it went.
     */
    String importMessage(File file) {
        // Index 0 counts invalid lines, 1 imported favorites and 2 duplicates, as the message
        // below reports them.
        int[] result = contacts.importFile(file);
        // No result, or all three counts zero such as {0, 0, 0}, means nothing was read from the
        // file.
        if (result == null || result[0] + result[1] + result[2] == 0) {
            return Constant.ERR_FAV_IMPORT_NO_CONTENT;
        }
        // Nothing imported but something counted gives the format error, even when every entry was
        // a duplicate: {3, 0, 2} and {0, 0, 5} both end here.
        if (result[1] == 0) {
            return Constant.ERR_FAV_IMPORT_INVALID_FORMAT;
        }
        // E.g. {1, 4, 2} reports 4 imported, 2 duplicates and 1 invalid.
        return "<html>Favorites imported: " + result[1] + "<br>Duplicates: " + result[2] + "<br>Invalid: " + result[0] + "</html>";
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton addB;
    public javax.swing.JButton deleteB;
    public javax.swing.JButton dialB;
    public javax.swing.JPanel dialP;
    public javax.swing.JButton editB;
    public javax.swing.JPanel favoriteButtonsP;
    public javax.swing.JPanel favoritesP;
    public javax.swing.JScrollPane favoritesSP;
    /**
     * Rows come from contacts.populate; column 2 holds the number that calling, editing and
     * deleting use.
     */
    public javax.swing.JTable favoritesT;
    public javax.swing.JButton importB;
    public javax.swing.JPanel keysP;
    public javax.swing.JLabel nameL;
    public javax.swing.JPanel numberP;
    /**
     * Holds the number to dial; keys append to it and phoneDnD handles what is dropped on it.
     */
    public javax.swing.JTextField numberTF;
    public javax.swing.JTabbedPane tabTP;
    // End of variables declaration//GEN-END:variables
}
