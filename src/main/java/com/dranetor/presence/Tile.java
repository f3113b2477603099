/*
 * Draws one phone as a panel with fixed positions: an extension label, either a name above a
 * formatted number or a single text line, and a status button, all laid over a background button
 * whose image reflects the phone state. The constructor builds the children with default bounds,
 * resizeTile recomputes fonts and bounds from the scaled constants, and setPhone fills in text,
 * icons and colours. Both resizeTile and setPhone go through setName and setStatusIcon, and both
 * give busy precedence over registered when choosing images. A double click on any child reaches
 * clickTile, which leaves the decision to dial to the controller.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.Phone;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Represents a single tile. This contains the extension, name and availability
 * display.
 */
public class Tile extends JPanel {

    /**
     * Configuration
     */
    Config cfg;
    /**
     * Controller
     */
    CallScape controller;
    /**
     * Phone in tile
     */
    Phone phone;

    /**
     * Creates new form Tile
     *
     * @param cfg configuration
     * @param controller controller
     * @param phone phone object
     * @param canCallOut user availability
     */
    public Tile(Config cfg, CallScape controller, Phone phone, boolean canCallOut) {
        // The fields are set before initComponents and resizeTile because resizeTile reads phone
        // and cfg. phone must not be null here, since resizeTile calls getExtension on it.
        this.cfg = cfg;
        this.controller = controller;
        this.phone = phone;
        initComponents();
        resizeTile(canCallOut);
        // resizeTile sets no extension text and no font colours; setPhone adds them.
        setPhone(phone, canCallOut);
    }

    /**
     * Set status icon, based on if call is allowed.
     *
     * @param canCallOut whether a call can be placed
     */
    public void setStatusIcon(boolean canCallOut) {
        // Busy is checked before registered, so a busy phone shows a busy icon even when it is
        // registered. Only busy and idle have callable variants, and a phone that is neither busy
        // nor registered shows offline whatever canCallOut says.
        statusB.setIcon(
                phone.isBusy()
                ? (canCallOut ? Constant.busyCallable : Constant.busy)
                : phone.isRegistered()
                ? (canCallOut ? Constant.idleCallable : Constant.idle)
                : Constant.offline);
        if (canCallOut) {
            statusB.setToolTipText("Double click to dial this extension. Right click for additional options.");
        } else {
            statusB.setToolTipText("Right click for additional options.");
        }
    }

    /**
     * Set Name
     */
    private void setName() {
        String name = phone.getName();
        // The labels of the other layout are cleared, so no earlier text stays beneath.
        nameL.setText(" ");
        phoneL.setText(" ");
        phoneOnlyL.setText(" ");
        // Without a name, the formatted DID fills the single-line label. With a name, nameOnlyTile
        // puts the name alone in that label; otherwise the name and the formatted DID go into the
        // two-line labels.
        if (name != null) {
            if (cfg.nameOnlyTile) {
                phoneOnlyL.setText(name);
            } else {
                nameL.setText(name);
                phoneL.setText(Helper.formatPhone(phone.getDid()));
            }
        } else {
            phoneOnlyL.setText(Helper.formatPhone(phone.getDid()));
        }
    }

    /**
     * Resize tile
     *
     * @param userAvailable user availability
     */
    public void resizeTile(boolean userAvailable) {
        int extFontSize = Constant.scale(Constant.EXT_FONT_SIZE);
        int nameFontSize = Constant.scale(Constant.NAME_FONT_SIZE);
        int phoneOnlyFontSize = Constant.scale(Constant.PHONE_ONLY_FONT_SIZE);
        int addExtWidth = 0;
        // Each extension character past three widens the tile, e.g. a five-character extension
        // adds scale(2 * TILE_ADD_EXT_WIDTH). Extensions of three characters or fewer add nothing.
        if (phone.getExtension().length() > 3) {
            addExtWidth = Constant.scale((phone.getExtension().length() - 3) * Constant.TILE_ADD_EXT_WIDTH);
        }
        int width = Constant.scale(Constant.TILE_WIDTH);
        int height = Constant.scale(Constant.TILE_HEIGHT);
        setPreferredSize(new Dimension(width + addExtWidth, height));
        extL.setFont(new Font(cfg.fontName, Font.PLAIN, extFontSize));
        nameL.setFont(new Font(cfg.fontName, Font.PLAIN, nameFontSize));
        phoneL.setFont(new Font(cfg.fontName, Font.PLAIN, nameFontSize));
        phoneOnlyL.setFont(new Font(cfg.fontName, Font.PLAIN, phoneOnlyFontSize));

        setName();
        setStatusIcon(userAvailable);
        bgB.setIcon(
                phone.isBusy()
                ? Constant.busyBg
                : phone.isRegistered()
                ? Constant.idleBg
                : Constant.offlineBg);

        // The background button covers the whole tile, including the extra extension width.
        bgB.setBounds(0, 0, width + addExtWidth, height);
        // Padding is a fortieth of the width, and at least 1 pixel.
        int padding = width / 40;
        if (padding < 1) {
            padding = 1;
        }
        // width now holds what is left after three paddings and the status icon. One fifth of it
        // goes to the extension and seven ninths to the text. For a scaled width of 240 and a
        // 40-pixel icon, padding is 6 and width 182, so the extension is 36 wide at x 6, the text
        // 141 wide at x 48, and the status button sits at x 200, ending at 240.
        width = width - padding * 3 - Constant.idle.getIconWidth();
        extL.setBounds(padding, 0, width / 5 + addExtWidth, height);
        nameL.setBounds(padding * 2 + width / 5 + addExtWidth, 0, width * 7 / 9 + addExtWidth, height / 2);
        phoneL.setBounds(padding * 2 + width / 5 + addExtWidth, height / 2, width * 7 / 9 + addExtWidth, height);
        phoneOnlyL.setBounds(padding * 2 + width / 5 + addExtWidth, 0, width * 7 / 9 + addExtWidth, height);
        // The status button takes its size from the idle icon, whichever icon it currently shows.
        statusB.setBounds(padding * 3 + width + addExtWidth, 0, Constant.idle.getIconWidth(), Constant.idle.getIconHeight());
    }

    /**
     * Set phone
     *
     * @param phone phone object
     * @param userAvailable user availability
     */
    public void setPhone(
            Phone phone,
            boolean userAvailable) {
        // A null phone is ignored, and the tile keeps showing its previous phone.
        if (phone == null) {
            return;
        }
        // The field is stored first because setName and setStatusIcon read the field, not the
        // argument.
        this.phone = phone;
        extL.setText(phone.getExtension());
        setName();
        setStatusIcon(userAvailable);
        // setBackground
        bgB.setIcon(
                phone.isBusy()
                ? Constant.busyBg
                : phone.isRegistered()
                ? Constant.idleBg
                : Constant.offlineBg);
        // Text is grey only for a phone that is neither registered nor busy; every other phone
        // gets white text.
        Color fontColor = !phone.isRegistered() && !phone.isBusy() ? Color.gray : Color.white;
        extL.setForeground(fontColor);
        nameL.setForeground(fontColor);
        phoneL.setForeground(fontColor);
        phoneOnlyL.setForeground(fontColor);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-designer setup with a null layout, so each child gets explicit bounds. The
        // constructor's call to resizeTile replaces these sizes and fonts right afterwards.
        extL = new JLabel();
        statusB = new JButton();
        nameL = new JLabel();
        phoneL = new JLabel();
        phoneOnlyL = new JLabel();
        bgB = new JButton();

        setForeground(new Color(255, 255, 255));
        // The tile, statusB and bgB use their parent's popup menu when they have none of their
        // own.
        setInheritsPopupMenu(true);
        setMaximumSize(new Dimension(236, 56));
        setMinimumSize(new Dimension(236, 56));
        setOpaque(false);
        setPreferredSize(new Dimension(236, 56));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        // With no layout manager the tile never moves its children, and every position comes from
        // setBounds.
        setLayout(null);

        extL.setFont(new Font("Tahoma", Font.PLAIN, 20)); // NOI18N
        extL.setForeground(new Color(255, 255, 255));
        extL.setHorizontalAlignment(SwingConstants.CENTER);
        extL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                extLMouseClicked(evt);
            }
        });
        add(extL);
        extL.setBounds(10, 0, 40, 56);

        statusB.setBorderPainted(false);
        statusB.setContentAreaFilled(false);
        statusB.setInheritsPopupMenu(true);
        statusB.setMaximumSize(new Dimension(46, 43));
        statusB.setMinimumSize(new Dimension(46, 43));
        statusB.setPreferredSize(new Dimension(46, 43));
        statusB.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                statusBMouseClicked(evt);
            }
        });
        add(statusB);
        statusB.setBounds(190, 0, 40, 52);

        nameL.setFont(new Font("Tahoma", Font.PLAIN, 16)); // NOI18N
        nameL.setForeground(new Color(255, 255, 255));
        nameL.setText(" ");
        nameL.setVerticalAlignment(SwingConstants.BOTTOM);
        nameL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                nameLMouseClicked(evt);
            }
        });
        add(nameL);
        nameL.setBounds(50, 4, 140, 30);

        phoneL.setForeground(new Color(255, 255, 255));
        phoneL.setText(" ");
        phoneL.setVerticalAlignment(SwingConstants.TOP);
        phoneL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                phoneLMouseClicked(evt);
            }
        });
        add(phoneL);
        phoneL.setBounds(50, 29, 140, 20);

        phoneOnlyL.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        phoneOnlyL.setForeground(new Color(255, 255, 255));
        phoneOnlyL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                phoneOnlyLMouseClicked(evt);
            }
        });
        add(phoneOnlyL);
        phoneOnlyL.setBounds(50, 2, 140, 50);

        bgB.setBorderPainted(false);
        bgB.setContentAreaFilled(false);
        bgB.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        bgB.setInheritsPopupMenu(true);
        bgB.setMaximumSize(new Dimension(236, 56));
        bgB.setMinimumSize(new Dimension(236, 56));
        bgB.setPreferredSize(new Dimension(236, 56));
        bgB.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                bgBMouseClicked(evt);
            }
        });
        // bgB is added last, which places it lowest in Swing's z-order, so it is painted beneath
        // the labels and the status button added before it.
        add(bgB);
        bgB.setBounds(0, 0, 236, 56);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Restore the default cursor when the mouse enters the tile
     *
     * @param evt mouse event
     */
    private void formMouseEntered(MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        // Any cursor set on the tile earlier is reset to the default when the mouse enters.
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_formMouseEntered

    /**
     * When tile is clicked twice, initiate call
     *
     * @param evt mouse event
     */
    protected void clickTile(MouseEvent evt) {
        // Only a click with a count of two or more dials, and only when the controller's canCall
        // accepts this phone. Single clicks do nothing here.
        if (evt.getClickCount() >= 2 && controller.canCall(phone)) {
            controller.call(phone);
        }
    }

    /**
     * Each child forwards its clicks to clickTile, so a double click anywhere on the tile behaves
     * the same.
     */
    private void extLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_extLMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_extLMouseClicked

    private void nameLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_nameLMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_nameLMouseClicked

    private void phoneLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_phoneLMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_phoneLMouseClicked

    private void phoneOnlyLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_phoneOnlyLMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_phoneOnlyLMouseClicked

    private void bgBMouseClicked(MouseEvent evt) {//GEN-FIRST:event_bgBMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_bgBMouseClicked

    private void statusBMouseClicked(MouseEvent evt) {//GEN-FIRST:event_statusBMouseClicked
        clickTile(evt);
    }//GEN-LAST:event_statusBMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public JButton bgB;
    public JLabel extL;
    public JLabel nameL;
    public JLabel phoneL;
    public JLabel phoneOnlyL;
    public JButton statusB;
    // End of variables declaration//GEN-END:variables
}
