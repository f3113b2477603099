/*
 * Swing main window that shows the user's own phone and a board of phone tiles. phones holds the
 * full list, and sort filters it by cfg, orders it and rebuilds both tilesP and the uid-to-Tile
 * map; setPhone later uses that map to update single tiles in place. Methods that the connection's
 * thread may call re-post themselves to the event dispatch thread through handedToEdt before
 * touching components. cfg is shared with the other windows: the constructor reads the saved
 * bounds from it, and the move and resize listener writes them back.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.NexusConnection;
import com.dranetor.nexusapi.client.Phone;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.net.ConnectException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main window: the enterprise, the user's own phone with its voicemail, dial pad and recent calls
 * buttons, and below it the board with one Tile per shown phone. The board's right-click menu,
 * which every Tile inherits, offers Settings, Logout and Exit.
 */
public class CallScapeF extends GradientFrame {

    static final Logger log = Logger.getLogger(CallScapeF.class.getCanonicalName());
    Config cfg;
    CallScape controller;
    LoginF login;
    DialPadF dialpad;
    CallHistoryF callHistory;
    NexusConnection connection;
    /**
     * Full unfiltered list. The board is rebuilt from it each time sort runs, so populateScreen
     * can apply new settings without asking the connection again.
     */
    List<Phone> phones = new Vector<Phone>();
    /**
     * The tiles on the board, by phone uid.
     */
    Map<String, Tile> tiles = new HashMap<String, Tile>();
    /**
     * Last phone given to setUserInfo, null until then; resizeSkin repaints the user panel from
     * it.
     */
    Phone userPhone;

    /** Creates new form CallScapeF */
    public CallScapeF(Config cfg, CallScape controller, LoginF login, DialPadF dialpad, CallHistoryF callHistory, PhoneTransferHandler phoneDnD) {
        this.cfg = cfg;
        this.controller = controller;
        this.login = login;
        this.dialpad = dialpad;
        this.callHistory = callHistory;
        initComponents();
        // The main window alone resizes, so it shows the maximize button itself.
        setResizable(true);
        maximizedB.setVisible(true);
        // Set on both the scroll pane and its view panel, so a drag over either reaches the same
        // handler.
        phonesSP.setTransferHandler(phoneDnD);
        phonesP.setTransferHandler(phoneDnD);
        // Must precede pack: it gives userP its preferred size, which pack uses to size the
        // window.
        layoutUser();
        pack();
        // A saved size replaces the packed one only when both sides are positive, so 0 or a
        // negative value keeps pack's size.
        if (cfg.width > 0 && cfg.height > 0) {
            setSize(cfg.width, cfg.height);
        }
        // Location (0, 0) is read as not saved, so the window then stays where the system placed
        // it.
        if (cfg.x != 0 || cfg.y != 0) {
            setLocation(cfg.x, cfg.y);
        }
    }

    public void setConnection(NexusConnection connection) {
        this.connection = connection;
    }

    public Phone getUserPhone() {
        return userPhone;
    }

    /**
     * Keeps the list and builds the board from it.
     */
    public void setPhones(List<Phone> phones) {
        // The given list is kept as is, not copied, and later sorts read from it.
        this.phones = phones;
        sort(cfg.sortBy);
    }

    /**
     * Builds the board again from the connection's phones.
     */
    public void setPhones() {
        try {
            // On ConnectException setPhones is skipped, so the board keeps its current tiles.
            setPhones(connection.getPhones());
        } catch (ConnectException e) {
            log.log(Level.WARNING, "no phones", e);
        }
    }

    /**
     * Off the event dispatch thread, such as on the connection's network thread, hands the work
     * to that thread and returns true; on it, returns false and the caller goes on at once.
     */
    static boolean handedToEdt(Runnable work) {
        if (EventQueue.isDispatchThread()) {
            return false;
        }
        // The queued call re-enters the same method on the dispatch thread, where this check
        // returns false and the work runs.
        EventQueue.invokeLater(work);
        return true;
    }

    public void setPhone(Phone phone) {
        if (handedToEdt(() -> setPhone(phone))) {
            return;
        }
        // Only a phone that already has a tile is updated. A phone left out by sort stays off the
        // board until the next sort, even if a change in its registration would now show it.
        Tile tile = tiles.get(phone.getUid());
        if (tile != null) {
            tile.setPhone(phone, controller.canCall(phone));
        }
    }

    /**
     * Builds one tile per phone that the settings show (all phones or the chosen ones, less the
     * unregistered ones when they are hidden), in the order of the sort type.
     */
    public void sort(int type) {
        if (handedToEdt(() -> sort(type))) {
            return;
        }
        List<Phone> shown = new Vector<Phone>();
        // Length of the longest extension on the board, at least 3.
        int extLength = 3;
        for (Phone phone : phones) {
            // E.g. with showAllPhones false, monitoreds holding uid a, and unregistered phones
            // hidden, phone a is shown only while registered and phone b never.
            if ((cfg.showAllPhones || cfg.monitoreds.contains(phone.getUid()))
                    && (!cfg.hideUnregisteredPhones || phone.isRegistered())) {
                shown.add(phone);
                // Read for every shown phone, so each must have an extension; extensions 101 and
                // 20345 give 5, while a lone 12 leaves 3.
                extLength = Math.max(extLength, phone.getExtension().length());
            }
        }
        Collections.sort(shown, new TileComparator(type));
        // Runs with the length just measured, before any new Tile is built below.
        Constant.initTile(extLength);
        // Panel and map are cleared together, so setPhone never reaches a tile that has left the
        // board.
        tilesP.removeAll();
        tiles.clear();
        for (Phone phone : shown) {
            Tile tile = new Tile(cfg, controller, phone, controller.canCall(phone));
            tiles.put(phone.getUid(), tile);
            tilesP.add(tile);
        }
        // Resets the column count and revalidates, which lays out the newly added tiles.
        phonesSPComponentResized();
    }

    public void setUserInfo(Phone phone) {
        // Stored before the hand-off, so getUserPhone returns the new phone at once, even on the
        // connection's thread.
        userPhone = phone;
        if (handedToEdt(() -> setUserInfo(phone))) {
            return;
        }
        // Before setConnection the connection is null and the enterprise label keeps its text.
        if (connection != null) {
            enterpriseL.setText(connection.getEnterpriseName());
        }
        userExtL.setText(phone.getExtension());
        String name = phone.getName();
        // HTML puts the name and the formatted number on two lines; a null name leaves the first
        // line empty.
        userNameL.setText("<html>" + (name == null ? "" : name) + "<br>" + Helper.formatPhone(phone.getDid()) + "</html>");
        // Busy wins over registration: a busy phone gets the busy background even when
        // unregistered; otherwise a registered phone is idle and the rest are offline.
        userBgL.setIcon(phone.isBusy() ? Constant.userBusyBg : (phone.isRegistered() ? Constant.userIdleBg : Constant.userOfflineBg));
        // Gray text only for the offline case of the line above, a phone neither registered nor
        // busy.
        Color fontColor = !phone.isRegistered() && !phone.isBusy() ? Color.gray : Color.white;
        userExtL.setForeground(fontColor);
        userNameL.setForeground(fontColor);
        updateMail(phone);
    }

    public void updateMail(Phone phone) {
        if (handedToEdt(() -> updateMail(phone))) {
            return;
        }
        // Shows the unread count on the button; its tooltip adds the urgent count.
        vmB.setText(phone.getUnreadVms() + "");
        vmB.setToolTipText(phone.getUnreadVms() + " new voicemail(s), " + phone.getUnreadUrgentVms() + " urgent");
    }

    /**
     * Applies a new cfg.size: icons and tiles are loaded again at that size, and the window is
     * kept at least Constant.appMinWidth() wide.
     */
    public void resizeSkin() {
        if (handedToEdt(() -> resizeSkin())) {
            return;
        }
        // Must run first, because sort and layoutUser below read the icons that this loads again
        // for the new size.
        Constant.init();
        sort(cfg.sortBy);
        layoutUser();
        // Without a user phone the panel keeps the offline background that layoutUser just set.
        if (userPhone != null) {
            setUserInfo(userPhone);
        }
        // Only widens the window; the height is kept.
        if (getWidth() < Constant.appMinWidth()) {
            setSize(Constant.appMinWidth(), getHeight());
        }
    }

    /**
     * Places the parts of the user panel at the current size.
     */
    void layoutUser() {
        // Each measure is scaled with Constant.scale, and the user panel is exactly as wide as one
        // tile on the board.
        int width = Constant.scale(Constant.TOTAL_TILE_WIDTH);
        int height = Constant.scale(Constant.USER_HEIGHT);
        int extWidth = Constant.scale(Constant.TOTAL_USER_EXT_WIDTH);
        int vmWidth = Constant.scale(Constant.USER_VM_WIDTH);
        // The dial pad icon's width sizes both icon buttons.
        int iconWidth = Constant.dialpad.getIconWidth();
        userP.setPreferredSize(new java.awt.Dimension(width, height));
        userExtL.setFont(new Font(cfg.fontName, Font.PLAIN, Constant.scale(Constant.EXT_FONT_SIZE)));
        userNameL.setFont(new Font(cfg.fontName, Font.PLAIN, Constant.scale(Constant.STATUS_FONT_SIZE)));
        vmB.setFont(new Font(cfg.fontName, Font.BOLD, Constant.scale(Constant.VM_FONT_SIZE)));
        enterpriseL.setFont(new Font(cfg.fontName, Font.BOLD, Constant.scale(Constant.ENTERPRISE_FONT_SIZE)));
        vmB.setIcon(Constant.vm);
        vmB.setRolloverIcon(Constant.on_vm);
        dialpadB.setIcon(Constant.dialpad);
        dialpadB.setRolloverIcon(Constant.on_dialpad);
        callHistoryB.setIcon(Constant.callHistory);
        callHistoryB.setRolloverIcon(Constant.on_callHistory);
        // userP has a null layout, so each child needs bounds. The extension fills the left
        // column, the name the top half beside it, the two buttons the bottom half 4 pixels apart,
        // and voicemail the right edge. E.g. width 260, extWidth 60 and vmWidth 50 leave the name
        // 150 wide.
        userExtL.setBounds(0, 0, extWidth, height);
        userNameL.setBounds(extWidth, 0, width - extWidth - vmWidth, height / 2);
        dialpadB.setBounds(extWidth, height / 2, iconWidth, height / 2);
        callHistoryB.setBounds(extWidth + iconWidth + 4, height / 2, iconWidth, height / 2);
        vmB.setBounds(width - vmWidth, 0, vmWidth, height);
        userBgL.setBounds(0, 0, width, height);
        // Starts from the offline background; setUserInfo sets the phone's real one.
        userBgL.setIcon(Constant.userOfflineBg);
    }

    /**
     * As many tile columns as the board's width holds, at least one.
     */
    public void phonesSPComponentResized() {
        if (handedToEdt(() -> phonesSPComponentResized())) {
            return;
        }
        // E.g. a viewport 600 wide with a scaled tile width of 260 gives 2 columns; a viewport
        // narrower than one tile, or 0 wide before showing, still gives 1.
        int columns = Math.max(1, phonesSP.getViewport().getWidth() / Constant.scale(Constant.TOTAL_TILE_WIDTH));
        // Zero rows lets GridLayout add rows as needed for the fixed column count.
        tilesP.setLayout(new GridLayout(0, columns));
        redrawScrollPane();
    }

    public void redrawScrollPane() {
        phonesSP.revalidate();
        phonesSP.repaint();
    }

    /**
     * Applies cfg again after Settings.
     */
    public void populateScreen() {
        setAlwaysOnTop(cfg.top);
        dialpad.setAlwaysOnTop(cfg.dialpadTop);
        // Rebuilds the board from the kept list, so changed filters and sort order apply without a
        // new request.
        setPhones(phones);
    }

    /**
     * Hides the program's windows and shows the login window with the reason.
     */
    public void logout(int type, String reason) {
        // The main, dial pad and recent calls windows are hidden, leaving the login window.
        setVisible(false);
        dialpad.setVisible(false);
        callHistory.setVisible(false);
        login.setReason(type, reason, 0);
        login.showCfg();
        // Enabled again so the user can log in once more from the shown form.
        login.loginB.setEnabled(true);
        show(login);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        boardM = new javax.swing.JPopupMenu();
        settingsMI = new javax.swing.JMenuItem();
        logoutMI = new javax.swing.JMenuItem();
        exitMI = new javax.swing.JMenuItem();
        mainP = new javax.swing.JPanel();
        topP = new javax.swing.JPanel();
        headerP = new javax.swing.JPanel();
        companyB = new javax.swing.JButton();
        enterpriseL = new javax.swing.JLabel();
        userP = new javax.swing.JPanel();
        userExtL = new javax.swing.JLabel();
        userNameL = new javax.swing.JLabel();
        dialpadB = new javax.swing.JButton();
        callHistoryB = new javax.swing.JButton();
        vmB = new javax.swing.JButton();
        userBgL = new javax.swing.JLabel();
        phonesSP = new javax.swing.JScrollPane();
        phonesP = new javax.swing.JPanel();
        tilesP = new javax.swing.JPanel();

        settingsMI.setText("Settings");
        settingsMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsMIActionPerformed(evt);
            }
        });
        boardM.add(settingsMI);

        logoutMI.setText("Logout");
        logoutMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutMIActionPerformed(evt);
            }
        });
        boardM.add(logoutMI);

        exitMI.setText("Exit");
        exitMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMIActionPerformed(evt);
            }
        });
        boardM.add(exitMI);

        // Closing this window runs the same exit as the Exit menu item, without an event.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                exitMIActionPerformed(null);
            }
        });
        // Moves and resizes both store all four bounds in cfg, which the constructor reads back.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        topP.setBackground(new java.awt.Color(68, 67, 67));
        topP.setLayout(new java.awt.BorderLayout());

        headerP.setOpaque(false);
        headerP.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 2));

        companyB.setIcon(Constant.companyLogo);
        companyB.setBorderPainted(false);
        companyB.setContentAreaFilled(false);
        companyB.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        companyB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                companyBActionPerformed(evt);
            }
        });
        headerP.add(companyB);

        enterpriseL.setForeground(new java.awt.Color(255, 255, 255));
        headerP.add(enterpriseL);

        topP.add(headerP, java.awt.BorderLayout.NORTH);

        userP.setOpaque(false);
        userP.setLayout(null);

        userExtL.setForeground(new java.awt.Color(255, 255, 255));
        userExtL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        userP.add(userExtL);

        userNameL.setForeground(new java.awt.Color(255, 255, 255));
        userP.add(userNameL);

        dialpadB.setBorderPainted(false);
        dialpadB.setContentAreaFilled(false);
        dialpadB.setToolTipText("Dial Pad");
        dialpadB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dialpadBActionPerformed(evt);
            }
        });
        userP.add(dialpadB);

        callHistoryB.setBorderPainted(false);
        callHistoryB.setContentAreaFilled(false);
        callHistoryB.setToolTipText("Recent Calls");
        callHistoryB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                callHistoryBActionPerformed(evt);
            }
        });
        userP.add(callHistoryB);

        vmB.setForeground(new java.awt.Color(255, 255, 255));
        vmB.setBorderPainted(false);
        vmB.setContentAreaFilled(false);
        vmB.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        vmB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vmB.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        vmB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vmBActionPerformed(evt);
            }
        });
        userP.add(vmB);

        // Added last, so under the null layout it lies beneath the others as the background.
        userP.add(userBgL);

        topP.add(userP, java.awt.BorderLayout.CENTER);

        mainP.setLayout(new java.awt.BorderLayout());
        mainP.add(topP, java.awt.BorderLayout.NORTH);

        phonesSP.setBorder(null);
        phonesSP.setPreferredSize(new java.awt.Dimension(260, 400));
        // With no horizontal scrolling, the viewport width alone sets the column count.
        phonesSP.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Each resize of the board recomputes how many tile columns fit.
        phonesSP.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                phonesSPComponentResized();
            }
        });

        phonesP.setBackground(new java.awt.Color(68, 67, 67));
        phonesP.setComponentPopupMenu(boardM);
        // FlowLayout keeps tilesP at its preferred width instead of stretching it across the
        // viewport.
        phonesP.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        // Right-clicks on tilesP open boardM, taken from phonesP.
        tilesP.setInheritsPopupMenu(true);
        tilesP.setOpaque(false);
        tilesP.setLayout(new java.awt.GridLayout(0, 1));
        phonesP.add(tilesP);

        phonesSP.setViewportView(phonesP);

        mainP.add(phonesSP, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainP, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formComponentMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentMoved
        cfg.x = getX();
        cfg.y = getY();
        cfg.width = getWidth();
        cfg.height = getHeight();
    }//GEN-LAST:event_formComponentMoved

    private void settingsMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsMIActionPerformed
        // A new settings window is built on each click, with this frame and the login window
        // handed in.
        show(new SettingF(cfg, connection, this, login));
    }//GEN-LAST:event_settingsMIActionPerformed

    private void logoutMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logoutMIActionPerformed
        controller.logout();
    }//GEN-LAST:event_logoutMIActionPerformed

    private void exitMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMIActionPerformed
        controller.exit();
    }//GEN-LAST:event_exitMIActionPerformed

    private void companyBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_companyBActionPerformed
        Helper.browse(cfg.homeUrl);
    }//GEN-LAST:event_companyBActionPerformed

    private void vmBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vmBActionPerformed
        Helper.browse(cfg.getVmUrl());
    }//GEN-LAST:event_vmBActionPerformed

    private void dialpadBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dialpadBActionPerformed
        // Switches to the first tab before showing, since the Recent Calls button uses the second.
        dialpad.tabTP.setSelectedIndex(0);
        show(dialpad);
    }//GEN-LAST:event_dialpadBActionPerformed

    /**
     * With push the calls are kept by the dial pad's Recent Calls tab, without it by the
     * standalone window.
     */
    private void callHistoryBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_callHistoryBActionPerformed
        if (controller.isPushRequestSupported()) {
            dialpad.tabTP.setSelectedIndex(1);
            show(dialpad);
        } else {
            show(callHistory);
        }
    }//GEN-LAST:event_callHistoryBActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPopupMenu boardM;
    public javax.swing.JButton callHistoryB;
    public javax.swing.JButton companyB;
    public javax.swing.JButton dialpadB;
    public javax.swing.JLabel enterpriseL;
    public javax.swing.JMenuItem exitMI;
    public javax.swing.JPanel headerP;
    public javax.swing.JMenuItem logoutMI;
    public javax.swing.JPanel mainP;
    public javax.swing.JPanel phonesP;
    public javax.swing.JScrollPane phonesSP;
    public javax.swing.JMenuItem settingsMI;
    /**
     * Holds only the Tiles built by sort, which clears and refills it.
     */
    public javax.swing.JPanel tilesP;
    public javax.swing.JPanel topP;
    public javax.swing.JLabel userBgL;
    public javax.swing.JPanel userP;
    public javax.swing.JLabel userExtL;
    public javax.swing.JLabel userNameL;
    public javax.swing.JButton vmB;
    // End of variables declaration//GEN-END:variables
}
