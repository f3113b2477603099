/*
 * Holds the application's settings window: it copies values from a shared Config into Swing
 * controls on three tabs and writes them back when Save is pressed. Showing the frame reloads the
 * phone table from the connection through setPhones and then runs populateScreen, so each visit
 * starts from the stored configuration. saveBActionPerformed checks the screen pop URL and copies
 * the controls into cfg. It then rebuilds the monitored-phone list from the table's Show column,
 * persists with saveConfig, and has the main CallScapeF window re-sort, reload and redraw before
 * the frame is disposed. The change handlers tie checkboxes together, such as Remember Number
 * gating Remember PIN, which gates Automatic Login. shownPhones and the table model must keep the
 * same row order because saving pairs them by index.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.NexusConnection;
import com.dranetor.nexusapi.client.Phone;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Nothing is read from cfg until setVisible(true) calls populateScreen, so a frame that has only
 * been constructed shows the designer defaults set in initComponents, such as Bottom Right and
 * automatic screen pop.
 */
public class SettingF extends GradientFrame { 
	/** Logger */
	static final Logger log = Logger.getLogger(SettingF.class.getCanonicalName());
	
		/**
		 * Shared configuration object. populateScreen only reads it, and saveBActionPerformed
		 * assigns its fields in place before calling saveConfig, so nothing in it changes while
		 * the user edits the controls.
		 */
		Config	       cfg;
	/**
	 * Main window that a successful save calls to re-sort, reload its monitored phones, resize
	 * tiles when the size changed, repopulate and redraw.
	 */
	CallScapeF     callscape;
	LoginF         login;
	/**
	 * Source of the phone list, queried again on every setVisible(true) so the View tab reflects
	 * the current phones.
	 */
	NexusConnection connection;
	/** The phones of the table's rows, in row order. */
	List<Phone> shownPhones;
    
    /** Creates new form SettingF */
    public SettingF( Config cfg, 
            		 NexusConnection connection, 
            		 CallScapeF callscape, 
            		 LoginF login) {
    	// The collaborators are stored before initComponents runs, though the form builder reads
    	// none of them.
    	this.cfg = cfg;
    	this.connection = connection;
    	this.callscape = callscape;
    	this.login = login;
        
        // Every control field is null until this call, so the label and spinner calls below must
        // follow it or they throw NullPointerException.
        initComponents();
        // Overrides the fixed texts set in initComponents with ones built from Label.NAME, so the
        // name shown in these three strings comes from that one constant.
        tipB3.setToolTipText("This setting changes the size"
				  + " of the phone status tiles on the main "
				  + Label.NAME + " screen");
		focusMailCB.setText("Display " + Label.NAME + " for New Voicemail");
		focusCallCB.setText("Display " + Label.NAME + " for Incoming Call");
        
        // Fix spinner background colours
        NimbusLF.fixSpinnerBackground(notificationOffsetS);
        // Applied to all three spinners on the General tab, the same treatment as
        // notificationOffsetS.
        NimbusLF.fixSpinnerBackground(transparencyS);
        NimbusLF.fixSpinnerBackground(callHistoryS);
    }
    
	/**
	 * Loads every setting from cfg into its control, discarding any edits the user made before a
	 * Cancel. It ends by running the dependency handlers directly, because the setSelected calls
	 * above can leave enabled states or dependent checkboxes out of step with each other.
	 */
	public void populateScreen() {
		// Exactly one of the pair receives true, and selecting that button clears the other
		// through screenPopBG, so the group always ends with one choice.
		autoPopRB.setSelected(cfg.autoPopUrl);
		manualPopRB.setSelected(!cfg.autoPopUrl);
		
		callUrlTF.setText(cfg.callUrl);
		// The spinner model was built from int arguments, so the autoboxed Integer matches the
		// type saveBActionPerformed casts back to.
		notificationOffsetS.setValue(cfg.notificationOffset);
		// Any location other than the top left, bottom left and top right, including out-of-range
		// ones, selects bottom right. saveBActionPerformed writes back the same codes, so the two
		// mappings must change together.
		switch(cfg.notificationLocation) {
		case Constant.LOC_TOP_LEFT:
			topLeftRB.setSelected(true);
			break;
		case Constant.LOC_BOTTOM_LEFT:
			bottomLeftRB.setSelected(true);
			break;
		case Constant.LOC_TOP_RIGHT:
			topRightRB.setSelected(true);
			break;
		default:
			bottomRightRB.setSelected(true);
			break;
		}
		// Percentage spinner whose model is bounded 0 to 100 in initComponents.
		transparencyS.setValue(cfg.transparency);
		
		// Number of recent calls, on a spinner bounded 0 to 500.
		callHistoryS.setValue(cfg.callHistory);
		// Application
		topCB.setSelected(cfg.top);
		// Setting topCB fires topCBStateChanged when its state changes, which can force
		// dialpadTopCB on. The next line then overwrites it with cfg.dialpadTop, and only a later
		// topCB change re-applies the rule.
		dialpadTopCB.setSelected(cfg.dialpadTop);
		nameOnlyTileCB.setSelected(cfg.nameOnlyTile);
		// If this unchecks saveDidCB, its listener clears savePinCB, but the next line sets
		// savePinCB from cfg again. The direct handler calls at the end restore the chain
		// afterwards.
		saveDidCB.setSelected(cfg.saveDid);
		savePinCB.setSelected(cfg.savePin);
		autoLoginCB.setSelected(cfg.autoLogin);
		
		// View
		showAllRB.setSelected(cfg.showAllPhones);
		// Both buttons belong to showAllPhonesBG, so only the one set to true affects the group.
		useListRB.setSelected(!cfg.showAllPhones);
		newMailCB.setSelected(cfg.newMail);
		focusMailCB.setSelected(cfg.focusMail);
		soundMailCB.setSelected(cfg.soundMail);
		notifyMailCB.setSelected(cfg.notifyMail);
		
		// Call Event
		newCallCB.setSelected(cfg.newCall);
		focusCallCB.setSelected(cfg.focusCall);
		soundCallCB.setSelected(cfg.soundCall);
		notifyCallCB.setSelected(cfg.notifyCall);
		
		// Maps cfg.size onto the combo order Large, Medium, Small: SIZE_LARGE gives 0, SIZE_MEDIUM
		// gives 1, and any other value gives 2. saveBActionPerformed holds the inverse mapping, so
		// the item order, this line and that one must change together.
		sizeCB.setSelectedIndex(cfg.size == Constant.SIZE_LARGE ? 0 : (cfg.size == Constant.SIZE_MEDIUM ? 1 : 2));
		hideUnregisteredPhonesCB.setSelected(cfg.hideUnregisteredPhones);
		
		// cfg.sortBy is used directly as the combo index, with 0 for Extension through 4 for
		// Status. A value above 4 or below -1 makes setSelectedIndex throw
		// IllegalArgumentException, and -1 leaves nothing selected.
		sortByCB.setSelectedIndex(cfg.sortBy);
		// The handlers ignore their event, so null is passed. A ChangeListener fires only when a
		// state actually changes, so these calls are needed when the loaded value equals the
		// current one. Example: saveDid false, savePin true and autoLogin true in cfg end with
		// Remember PIN and Automatic Login both unchecked and disabled. This order lets saveDid
		// clear savePin before savePin's own check runs.
		saveDidCBStateChanged(null);
		savePinCBStateChanged(null);
		newMailCBStateChanged(null);
		newCallCBStateChanged(null);
		showAllRBStateChanged(null);
	}

	/**
	 * Marks the offending component with Constant.RED2 and shows the reason in a MessageF. Only
	 * the successful path of saveBActionPerformed resets the background, so a marked field stays
	 * red until a save succeeds.
	 */
	public void setReason(Component c, String reason) {
		c.setBackground(Constant.RED2);
		MessageF err = new MessageF(reason);
		show(err);
	}

/**
 * Opening the frame refreshes the phone table and then reloads the controls from cfg. Hiding it
 * with false skips both and only delegates.
 */
public void setVisible(boolean s) {
	if ( s) {
		// Any Throwable from getPhones or setPhones is printed and swallowed so the frame still
		// opens. If getPhones fails, the table keeps the rows of the previous visit, or none on
		// the first one.
		try {
			setPhones( connection.getPhones());
		} catch( Throwable ignore) {
			ignore.printStackTrace();
		}
		// Runs after the table is filled, and re-reads cfg each time the frame is shown, which is
		// how a cancelled visit loses its edits.
		populateScreen();
	}
	// The controls are fully loaded before the window is made visible, so the user never sees
	// stale values.
	super.setVisible(s);
}

    /***************************************************************************
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed"
    private void initComponents() {
        // The three ButtonGroups make their radio buttons mutually exclusive: location, screen pop
        // mode and view mode.
        showAllPhonesBG = new ButtonGroup();
        notificationLocationBG = new ButtonGroup();
        screenPopBG = new ButtonGroup();
        tabTP = new JTabbedPane();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        topCB = new JCheckBox();
        autoLoginCB = new JCheckBox();
        savePinCB = new JCheckBox();
        saveDidCB = new JCheckBox();
        sizeCB = new JComboBox<>();
        jLabel9 = new JLabel();
        tipB4 = new JButton();
        bottomRightRB = new JRadioButton();
        topLeftRB = new JRadioButton();
        topRightRB = new JRadioButton();
        bottomLeftRB = new JRadioButton();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jLabel15 = new JLabel();
        tipB2 = new JButton();
        tipB3 = new JButton();
        jLabel6 = new JLabel();
        callHistoryS = new JSpinner();
        notificationOffsetS = new JSpinner();
        transparencyS = new JSpinner();
        jLabel16 = new JLabel();
        dialpadTopCB = new JCheckBox();
        nameOnlyTileCB = new JCheckBox();
        tipB7 = new JButton();
        jPanel4 = new JPanel();
        newMailCB = new JCheckBox();
        focusMailCB = new JCheckBox();
        soundMailCB = new JCheckBox();
        notifyMailCB = new JCheckBox();
        jLabel8 = new JLabel();
        callUrlTF = new JTextField();
        tipB5 = new JButton();
        jLabel10 = new JLabel();
        focusCallCB = new JCheckBox();
        soundCallCB = new JCheckBox();
        newCallCB = new JCheckBox();
        notifyCallCB = new JCheckBox();
        jLabel17 = new JLabel();
        tipB = new JButton();
        manualPopRB = new JRadioButton();
        autoPopRB = new JRadioButton();
        tipB1 = new JButton();
        tipB6 = new JButton();
        jPanel2 = new JPanel();
        hideUnregisteredPhonesCB = new JCheckBox();
        jLabel7 = new JLabel();
        sortByCB = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        phonesT = new JTable();
        selectAllCB = new JCheckBox();
        useListRB = new JRadioButton();
        showAllRB = new JRadioButton();
        jLabel4 = new JLabel();
        buttonP = new JPanel();
        saveB = new JButton();
        cancelB = new JButton();

        // The dark grey matches the panel backgrounds below, and white foregrounds are used
        // throughout for contrast.
        tabTP.setBackground(new Color(76, 76, 78));
        tabTP.setForeground(new Color(255, 255, 255));
        tabTP.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tabTP.setOpaque(true);

        jPanel1.setBackground(new Color(76, 76, 78));
        // A null layout means the General tab places each control only by the setBounds call that
        // follows it, so a new control needs explicit bounds or it will not appear.
        jPanel1.setLayout(null);

        jLabel1.setBackground(new Color(255, 255, 255));
        jLabel1.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("View Attributes");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 10, 97, 14);

        jLabel2.setBackground(new Color(255, 255, 255));
        jLabel2.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel2.setForeground(new Color(255, 255, 255));
        jLabel2.setText("Recent Calls");
        jPanel1.add(jLabel2);
        jLabel2.setBounds(10, 265, 97, 14);

        topCB.setBackground(new Color(255, 255, 255));
        topCB.setForeground(new Color(255, 255, 255));
        topCB.setText("Always on top");
        topCB.setOpaque(false);
        // ChangeListener also fires on rollover and press, not only on check changes, so
        // topCBStateChanged can run several times per click. That is harmless because it only
        // recomputes state from topCB.
        topCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                topCBStateChanged(evt);
            }
        });
        jPanel1.add(topCB);
        topCB.setBounds(20, 30, 170, 23);

        autoLoginCB.setBackground(new Color(255, 255, 255));
        autoLoginCB.setForeground(new Color(255, 255, 255));
        autoLoginCB.setText("Automatic Login");
        autoLoginCB.setOpaque(false);
        jPanel1.add(autoLoginCB);
        autoLoginCB.setBounds(40, 160, 250, 23);

        savePinCB.setBackground(new Color(255, 255, 255));
        savePinCB.setForeground(new Color(255, 255, 255));
        savePinCB.setText("Remember my PIN");
        savePinCB.setOpaque(false);
        savePinCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                savePinCBStateChanged(evt);
            }
        });
        jPanel1.add(savePinCB);
        savePinCB.setBounds(30, 140, 250, 23);

        saveDidCB.setBackground(new Color(255, 255, 255));
        saveDidCB.setForeground(new Color(255, 255, 255));
        saveDidCB.setText("Remember my Number");
        saveDidCB.setOpaque(false);
        saveDidCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                saveDidCBStateChanged(evt);
            }
        });
        jPanel1.add(saveDidCB);
        saveDidCB.setBounds(20, 120, 250, 23);

        // Item order fixes the index mapping used by populateScreen and saveBActionPerformed: 0 is
        // Large, 1 Medium and 2 Small.
        sizeCB.setModel(new DefaultComboBoxModel<>(new String[] { "Large", "Medium", "Small" }));
        jPanel1.add(sizeCB);
        sizeCB.setBounds(272, 25, 110, 25);

        jLabel9.setBackground(new Color(255, 255, 255));
        jLabel9.setForeground(new Color(255, 255, 255));
        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("Size");
        jPanel1.add(jLabel9);
        jLabel9.setBounds(212, 30, 50, 14);

        // Each tip button is a borderless, unfocusable 20 by 20 icon whose only job is to show its
        // tooltip on hover. It swaps to the on_ icon on rollover.
        tipB4.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB4.setToolTipText("Location of messages displayed for incoming call and voicemail notification events");
        tipB4.setBorderPainted(false);
        tipB4.setContentAreaFilled(false);
        tipB4.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB4.setFocusPainted(false);
        tipB4.setFocusable(false);
        tipB4.setMaximumSize(new Dimension(20, 20));
        tipB4.setMinimumSize(new Dimension(20, 20));
        tipB4.setPreferredSize(new Dimension(20, 20));
        tipB4.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel1.add(tipB4);
        tipB4.setBounds(130, 190, 21, 20);

        // The four location buttons share notificationLocationBG, and Bottom Right starts selected
        // so the group has a choice before populateScreen runs.
        notificationLocationBG.add(bottomRightRB);
        bottomRightRB.setForeground(new Color(255, 255, 255));
        bottomRightRB.setSelected(true);
        bottomRightRB.setText("Bottom Right");
        bottomRightRB.setOpaque(false);
        jPanel1.add(bottomRightRB);
        bottomRightRB.setBounds(110, 230, 100, 23);

        notificationLocationBG.add(topLeftRB);
        topLeftRB.setForeground(new Color(255, 255, 255));
        topLeftRB.setText("Top Left");
        topLeftRB.setOpaque(false);
        jPanel1.add(topLeftRB);
        topLeftRB.setBounds(20, 210, 110, 23);

        notificationLocationBG.add(topRightRB);
        topRightRB.setForeground(new Color(255, 255, 255));
        topRightRB.setText("Top Right");
        topRightRB.setOpaque(false);
        jPanel1.add(topRightRB);
        topRightRB.setBounds(110, 210, 100, 23);

        notificationLocationBG.add(bottomLeftRB);
        bottomLeftRB.setForeground(new Color(255, 255, 255));
        bottomLeftRB.setText("Bottom Left");
        bottomLeftRB.setOpaque(false);
        jPanel1.add(bottomLeftRB);
        bottomLeftRB.setBounds(20, 230, 110, 23);

        jLabel12.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel12.setForeground(new Color(255, 255, 255));
        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel12.setText("Notification Display");
        jPanel1.add(jLabel12);
        jLabel12.setBounds(10, 190, 130, 20);

        jLabel13.setBackground(new Color(255, 255, 255));
        jLabel13.setForeground(new Color(255, 255, 255));
        jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel13.setText("Offset from corner");
        jPanel1.add(jLabel13);
        jLabel13.setBounds(200, 215, 110, 14);

        jLabel15.setBackground(new Color(255, 255, 255));
        jLabel15.setForeground(new Color(255, 255, 255));
        jLabel15.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel15.setText("Number of Recent Calls to Display");
        jPanel1.add(jLabel15);
        jLabel15.setBounds(30, 285, 200, 14);

        tipB2.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB2.setToolTipText("Transparency of notification display message");
        tipB2.setBorderPainted(false);
        tipB2.setContentAreaFilled(false);
        tipB2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB2.setFocusPainted(false);
        tipB2.setFocusable(false);
        tipB2.setMaximumSize(new Dimension(20, 20));
        tipB2.setMinimumSize(new Dimension(20, 20));
        tipB2.setPreferredSize(new Dimension(20, 20));
        tipB2.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel1.add(tipB2);
        tipB2.setBounds(380, 235, 21, 20);

        tipB3.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB3.setToolTipText("This setting changes the size of the phone status tiles on the main CallScape screen");
        tipB3.setBorderPainted(false);
        tipB3.setContentAreaFilled(false);
        tipB3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB3.setFocusPainted(false);
        tipB3.setFocusable(false);
        tipB3.setMaximumSize(new Dimension(20, 20));
        tipB3.setMinimumSize(new Dimension(20, 20));
        tipB3.setPreferredSize(new Dimension(20, 20));
        tipB3.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel1.add(tipB3);
        tipB3.setBounds(383, 30, 21, 20);

        jLabel6.setBackground(new Color(255, 255, 255));
        jLabel6.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel6.setForeground(new Color(255, 255, 255));
        jLabel6.setText("Permissions");
        jPanel1.add(jLabel6);
        jLabel6.setBounds(10, 100, 97, 14);

        // Spinner bounds are minimum 0, maximum 500, step 1. The initial 0 is replaced by
        // cfg.callHistory in populateScreen.
        callHistoryS.setModel(new SpinnerNumberModel(0, 0, 500, 1));
        callHistoryS.setOpaque(false);
        jPanel1.add(callHistoryS);
        callHistoryS.setBounds(240, 280, 60, 23);

        // Offset in pixels from the chosen desktop corner, per tipB7's tooltip, limited to 0 to
        // 200.
        notificationOffsetS.setModel(new SpinnerNumberModel(0, 0, 200, 1));
        jPanel1.add(notificationOffsetS);
        notificationOffsetS.setBounds(320, 209, 60, 23);

        // Transparency percentage, limited to 0 to 100.
        transparencyS.setModel(new SpinnerNumberModel(0, 0, 100, 1));
        jPanel1.add(transparencyS);
        transparencyS.setBounds(320, 233, 60, 23);

        jLabel16.setBackground(new Color(255, 255, 255));
        jLabel16.setForeground(new Color(255, 255, 255));
        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setText("Transparency %");
        jPanel1.add(jLabel16);
        jLabel16.setBounds(200, 235, 110, 14);

        dialpadTopCB.setBackground(new Color(255, 255, 255));
        dialpadTopCB.setForeground(new Color(255, 255, 255));
        dialpadTopCB.setText("Dialpad always on top");
        dialpadTopCB.setOpaque(false);
        jPanel1.add(dialpadTopCB);
        dialpadTopCB.setBounds(30, 50, 170, 23);

        nameOnlyTileCB.setBackground(new Color(255, 255, 255));
        nameOnlyTileCB.setForeground(new Color(255, 255, 255));
        nameOnlyTileCB.setText("Only Show Name on Tile");
        nameOnlyTileCB.setOpaque(false);
        jPanel1.add(nameOnlyTileCB);
        nameOnlyTileCB.setBounds(20, 70, 170, 23);

        tipB7.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB7.setToolTipText("Offset of notification display message from corner of desktop, in pixels");
        tipB7.setBorderPainted(false);
        tipB7.setContentAreaFilled(false);
        tipB7.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB7.setFocusPainted(false);
        tipB7.setFocusable(false);
        tipB7.setMaximumSize(new Dimension(20, 20));
        tipB7.setMinimumSize(new Dimension(20, 20));
        tipB7.setPreferredSize(new Dimension(20, 20));
        tipB7.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel1.add(tipB7);
        tipB7.setBounds(380, 215, 21, 20);

        // The tab order gives General index 0, Event index 1 and View index 2.
        // saveBActionPerformed selects index 1 to reveal callUrlTF, so reordering tabs requires
        // changing that index.
        tabTP.addTab("General", jPanel1);

        jPanel4.setBackground(new Color(76, 76, 78));
        // The Event tab also uses absolute positioning, with bounds set per control.
        jPanel4.setLayout(null);

        newMailCB.setBackground(new Color(255, 255, 255));
        newMailCB.setForeground(new Color(255, 255, 255));
        newMailCB.setText("Voicemail Notification");
        newMailCB.setOpaque(false);
        // Toggling Voicemail Notification enables or disables the three voicemail sub-options
        // through newMailCBStateChanged.
        newMailCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                newMailCBStateChanged(evt);
            }
        });
        jPanel4.add(newMailCB);
        newMailCB.setBounds(20, 30, 220, 23);

        focusMailCB.setBackground(new Color(255, 255, 255));
        focusMailCB.setForeground(new Color(255, 255, 255));
        focusMailCB.setText("Display CallScape for New Voicemail");
        focusMailCB.setOpaque(false);
        jPanel4.add(focusMailCB);
        focusMailCB.setBounds(30, 50, 250, 23);

        soundMailCB.setBackground(new Color(255, 255, 255));
        soundMailCB.setForeground(new Color(255, 255, 255));
        soundMailCB.setText("Play Alert Sound for New Voicemail");
        soundMailCB.setOpaque(false);
        jPanel4.add(soundMailCB);
        soundMailCB.setBounds(30, 70, 250, 23);

        notifyMailCB.setBackground(new Color(255, 255, 255));
        notifyMailCB.setForeground(new Color(255, 255, 255));
        notifyMailCB.setText("Show Notification for New Voicemail");
        notifyMailCB.setOpaque(false);
        jPanel4.add(notifyMailCB);
        notifyMailCB.setBounds(30, 90, 250, 23);

        jLabel8.setForeground(new Color(255, 255, 255));
        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText("URL");
        jPanel4.add(jLabel8);
        jLabel8.setBounds(33, 230, 30, 20);

        callUrlTF.setBackground(new Color(66, 66, 68));
        callUrlTF.setForeground(new Color(255, 255, 255));
        callUrlTF.setMinimumSize(new Dimension(6, 23));
        callUrlTF.setPreferredSize(new Dimension(6, 25));
        jPanel4.add(callUrlTF);
        callUrlTF.setBounds(65, 230, 300, 25);

        tipB5.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB5.setToolTipText("<html>\nScreen Pop URL:  Enter the web page address to open when a new call is received.<br>\nThe following parameters may be used as arguments in the URL.<br>\n<table>\n<tr><td width=15></td><td><b>%callers_number% </b> </td><td>Caller's phone number, unformatted:  2065556789</td></tr>\n<tr><td></td><td><b>%callers_name%</b></td><td>Caller's name</td></tr>\n<tr><td></td><td><b>%group_name%</b></td><td>Hunt Group or Call Queue name</td></tr>\n</table>\n</html>");
        tipB5.setBorderPainted(false);
        tipB5.setContentAreaFilled(false);
        tipB5.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB5.setFocusPainted(false);
        tipB5.setFocusable(false);
        tipB5.setMaximumSize(new Dimension(20, 20));
        tipB5.setMinimumSize(new Dimension(20, 20));
        tipB5.setPreferredSize(new Dimension(20, 20));
        tipB5.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel4.add(tipB5);
        tipB5.setBounds(380, 232, 21, 20);

        jLabel10.setBackground(new Color(255, 255, 255));
        jLabel10.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel10.setForeground(new Color(255, 255, 255));
        jLabel10.setText("Event Notifications");
        jPanel4.add(jLabel10);
        jLabel10.setBounds(10, 10, 132, 14);

        focusCallCB.setBackground(new Color(255, 255, 255));
        focusCallCB.setForeground(new Color(255, 255, 255));
        focusCallCB.setText("Display CallScape for Incoming Call");
        focusCallCB.setOpaque(false);
        jPanel4.add(focusCallCB);
        focusCallCB.setBounds(30, 140, 250, 23);

        soundCallCB.setBackground(new Color(255, 255, 255));
        soundCallCB.setForeground(new Color(255, 255, 255));
        soundCallCB.setText("Play Alert Sound for Incoming Call");
        soundCallCB.setOpaque(false);
        jPanel4.add(soundCallCB);
        soundCallCB.setBounds(30, 160, 250, 23);

        newCallCB.setBackground(new Color(255, 255, 255));
        newCallCB.setForeground(new Color(255, 255, 255));
        newCallCB.setText("Incoming Calll Notification");
        newCallCB.setOpaque(false);
        // Toggling Incoming Call Notification also enables or disables both screen pop radio
        // buttons below.
        newCallCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                newCallCBStateChanged(evt);
            }
        });
        jPanel4.add(newCallCB);
        newCallCB.setBounds(20, 120, 220, 23);

        notifyCallCB.setBackground(new Color(255, 255, 255));
        notifyCallCB.setForeground(new Color(255, 255, 255));
        notifyCallCB.setText("Show Notification for Incoming Call");
        notifyCallCB.setOpaque(false);
        jPanel4.add(notifyCallCB);
        notifyCallCB.setBounds(30, 180, 230, 23);

        jLabel17.setBackground(new Color(255, 255, 255));
        jLabel17.setForeground(new Color(255, 255, 255));
        jLabel17.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel17.setText("Screen Pop");
        jPanel4.add(jLabel17);
        jLabel17.setBounds(20, 210, 80, 14);

        tipB.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB.setToolTipText("On incoming call, open a browser to view contact");
        tipB.setBorderPainted(false);
        tipB.setContentAreaFilled(false);
        tipB.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB.setFocusPainted(false);
        tipB.setFocusable(false);
        tipB.setMaximumSize(new Dimension(20, 20));
        tipB.setMinimumSize(new Dimension(20, 20));
        tipB.setPreferredSize(new Dimension(20, 20));
        tipB.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel4.add(tipB);
        tipB.setBounds(100, 207, 21, 20);

        // Manual and automatic pop share screenPopBG, and Automatic starts selected until
        // populateScreen applies cfg.autoPopUrl.
        screenPopBG.add(manualPopRB);
        manualPopRB.setForeground(new Color(255, 255, 255));
        manualPopRB.setText(" Screen Pop Upon Request");
        manualPopRB.setOpaque(false);
        jPanel4.add(manualPopRB);
        manualPopRB.setBounds(30, 275, 340, 23);

        screenPopBG.add(autoPopRB);
        autoPopRB.setForeground(new Color(255, 255, 255));
        autoPopRB.setSelected(true);
        autoPopRB.setText("Screen Pop Automatically for all Incoming Calls");
        autoPopRB.setOpaque(false);
        jPanel4.add(autoPopRB);
        autoPopRB.setBounds(30, 255, 340, 23);

        tipB1.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB1.setToolTipText("To open a new browser window for an incoming call, click the \"View Contact\" button on the incoming call notification message.");
        tipB1.setBorderPainted(false);
        tipB1.setContentAreaFilled(false);
        tipB1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB1.setFocusPainted(false);
        tipB1.setFocusable(false);
        tipB1.setMaximumSize(new Dimension(20, 20));
        tipB1.setMinimumSize(new Dimension(20, 20));
        tipB1.setPreferredSize(new Dimension(20, 20));
        tipB1.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel4.add(tipB1);
        tipB1.setBounds(380, 277, 21, 20);

        tipB6.setIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/tooltipIcon.png"))); // NOI18N
        tipB6.setToolTipText("All external incoming calls will automatically open a new browser window");
        tipB6.setBorderPainted(false);
        tipB6.setContentAreaFilled(false);
        tipB6.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tipB6.setFocusPainted(false);
        tipB6.setFocusable(false);
        tipB6.setMaximumSize(new Dimension(20, 20));
        tipB6.setMinimumSize(new Dimension(20, 20));
        tipB6.setPreferredSize(new Dimension(20, 20));
        tipB6.setRolloverIcon(new ImageIcon(getClass().getResource("/com/dranetor/presence/on_tooltipIcon.png"))); // NOI18N
        jPanel4.add(tipB6);
        tipB6.setBounds(380, 257, 21, 20);

        tabTP.addTab("Event", jPanel4);

        // Unlike the other two tabs, the View tab is laid out with GroupLayout further down rather
        // than fixed bounds.
        jPanel2.setBackground(new Color(76, 76, 78));

        hideUnregisteredPhonesCB.setBackground(new Color(68, 67, 67));
        hideUnregisteredPhonesCB.setForeground(new Color(255, 255, 255));
        hideUnregisteredPhonesCB.setText("Hide Unregistered Phones");
        hideUnregisteredPhonesCB.setOpaque(false);

        jLabel7.setBackground(new Color(68, 67, 67));
        jLabel7.setForeground(new Color(255, 255, 255));
        jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel7.setText("Sort View By");

        sortByCB.setBackground(new Color(68, 67, 67));
        // Item order is the sort code stored in cfg.sortBy and passed to callscape.sort: Extension
        // 0, First Name 1, Last Name 2, Number 3, Status 4.
        sortByCB.setModel(new DefaultComboBoxModel<>(new String[] { "Extension", "First Name", "Last Name", "Number", "Status" }));
        sortByCB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        sortByCB.setOpaque(false);

        jScrollPane1.setBackground(new Color(68, 67, 67));
        jScrollPane1.setForeground(new Color(255, 255, 255));

        // Header clicks may reorder view rows, but saving and Select All address model rows, so
        // the row-to-phone pairing survives sorting.
        phonesT.setAutoCreateRowSorter(true);
        phonesT.setBackground(new Color(68, 67, 67));
        phonesT.setForeground(new Color(255, 255, 255));
        // The model starts empty; setPhones fills one row per phone in list order.
        phonesT.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Show", "Ext", "Phone Number", "First Name", "Last Name"
            }
        ) {
            // Declaring column 0 as Boolean makes JTable render and edit it as a checkbox; the
            // other four use the default renderer.
            Class[] types = new Class [] {
                Boolean.class, Object.class, Object.class, Object.class, Object.class
            };
            // Only the Show column is editable, so the user can tick phones but cannot change
            // their details.
            boolean[] canEdit = new boolean [] {
                true, false, false, false, false
            };

            // Both arrays are indexed by model column and have five entries, one per header name.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Row selection is only highlighting; the Show flags live in column 0, not in the
        // selection.
        phonesT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        phonesT.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(phonesT);
        // Fixed widths for the checkbox, extension and number columns; the name columns share the
        // remaining width.
        phonesT.getColumnModel().getColumn(0).setResizable(false);
        phonesT.getColumnModel().getColumn(0).setPreferredWidth(35);
        phonesT.getColumnModel().getColumn(1).setResizable(false);
        phonesT.getColumnModel().getColumn(1).setPreferredWidth(50);
        phonesT.getColumnModel().getColumn(2).setResizable(false);
        phonesT.getColumnModel().getColumn(2).setPreferredWidth(100);
        phonesT.getColumnModel().getColumn(3).setResizable(false);
        phonesT.getColumnModel().getColumn(4).setResizable(false);

        selectAllCB.setBackground(new Color(68, 67, 67));
        selectAllCB.setForeground(new Color(255, 255, 255));
        selectAllCB.setText("Select All");
        selectAllCB.setOpaque(false);
        // An ItemListener fires only when the check state changes, not on rollover, so the bulk
        // update of the Show column runs once per click.
        selectAllCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                selectAllCBItemStateChanged(evt);
            }
        });

        // Select from List and View All share showAllPhonesBG, and both trigger the same recompute
        // of the table's enabled state.
        showAllPhonesBG.add(useListRB);
        useListRB.setForeground(new Color(255, 255, 255));
        useListRB.setText("Select from List");
        useListRB.setOpaque(false);
        useListRB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                useListRBStateChanged(evt);
            }
        });

        showAllPhonesBG.add(showAllRB);
        showAllRB.setForeground(new Color(255, 255, 255));
        showAllRB.setText("View All");
        showAllRB.setOpaque(false);
        showAllRB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                showAllRBStateChanged(evt);
            }
        });

        jLabel4.setForeground(new Color(255, 255, 255));
        jLabel4.setText("Use this list to determine which phones you wish to view");

        // The scroll pane is fixed at 192 pixels high in the vertical group, while it stretches
        // horizontally to the panel width.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(showAllRB)
                                .addGap(32, 32, 32)
                                .addComponent(useListRB, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 20, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(hideUnregisteredPhonesCB)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(sortByCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(19, 19, 19))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(selectAllCB)
                        .addGap(10, 332, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(useListRB)
                    .addComponent(showAllRB))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(selectAllCB)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hideUnregisteredPhonesCB)
                    .addComponent(jLabel7)
                    .addComponent(sortByCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(33, Short.MAX_VALUE))
        );

        tabTP.addTab("View", jPanel2);

        // Tabs take the centre of the frame and the Save/Cancel panel sits in the south region
        // below them.
        getContentPane().add(tabTP, BorderLayout.CENTER);

        buttonP.setBackground(new Color(76, 76, 78));

        saveB.setBackground(new Color(56, 91, 32));
        saveB.setForeground(new Color(255, 255, 255));
        saveB.setText("Save");
        saveB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        saveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveBActionPerformed(evt);
            }
        });
        buttonP.add(saveB);

        cancelB.setBackground(new Color(91, 32, 32));
        cancelB.setForeground(new Color(255, 255, 255));
        cancelB.setText("Cancel");
        cancelB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBActionPerformed(evt);
            }
        });
        buttonP.add(cancelB);

        getContentPane().add(buttonP, BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes of its contents, including the GroupLayout tab.
        pack();
    }// </editor-fold>                            

    private void saveBActionPerformed(ActionEvent evt) {                                      
    	String callUrl = callUrlTF.getText();
    	if ( callUrl.trim().isEmpty()) {
    		callUrl = null;
    	} else {
    		// Only the space character is checked here. Each rejection switches to tab index 1,
    		// the Event tab that holds callUrlTF, then marks the field and returns. Returning
    		// skips every write to cfg, saveConfig and dispose, so the frame stays open for the
    		// user to correct the entry.
    		if ( callUrl.indexOf(" ") != -1) {
    			// Index 1 is the Event tab, where callUrlTF lives.
    			tabTP.setSelectedIndex(1);
    			setReason(callUrlTF, "Call URL must not contain spaces");
    			return;
    		}
    		if ( ! callUrl.startsWith("http://")
    			&&  ! callUrl.startsWith("https://")) {
    			tabTP.setSelectedIndex(1);
    			setReason(callUrlTF, "Call URL must start with http:// or https://");
    			return;
    		}
    	}
    	// The mode is saved even when Incoming Call Notification is off, because
    	// newCallCBStateChanged only disables the radio buttons and never changes their selection.
    	cfg.autoPopUrl = autoPopRB.isSelected();
    	cfg.callUrl = callUrl;

	    // The casts hold because the SpinnerNumberModels were built with int arguments and so hold
	    // Integer values.
	    cfg.callHistory = (Integer)callHistoryS.getValue();
    	cfg.notificationOffset = (Integer)notificationOffsetS.getValue();
    	cfg.transparency = (Integer)transparencyS.getValue();
    	// Mirrors the switch in populateScreen in the other direction. Since the group always has
    	// one button selected, the last branch means Bottom Right is chosen.
    	cfg.notificationLocation = 
    		topLeftRB.isSelected() 
    			? Constant.LOC_TOP_LEFT 
    			: (bottomLeftRB.isSelected() 
    				? Constant.LOC_BOTTOM_LEFT
    				: (topRightRB.isSelected() 
    					? Constant.LOC_TOP_RIGHT 
    					: Constant.LOC_BOTTOM_RIGHT));
    	
    	// Application
    	cfg.top = topCB.isSelected();
    	cfg.dialpadTop = dialpadTopCB.isSelected();
    	cfg.nameOnlyTile = nameOnlyTileCB.isSelected();
    	// The checkbox chain guarantees that a saved true savePin implies true saveDid, and a true
    	// autoLogin implies true savePin, provided the handlers ran after the last load.
    	cfg.saveDid = saveDidCB.isSelected();
    	cfg.savePin = savePinCB.isSelected();
    	cfg.autoLogin = autoLoginCB.isSelected();
    	
    	// View
    	cfg.showAllPhones = showAllRB.isSelected();
    	cfg.newMail = newMailCB.isSelected();
    	cfg.focusMail = focusMailCB.isSelected();
    	cfg.soundMail = soundMailCB.isSelected();
    	cfg.notifyMail = notifyMailCB.isSelected();
    	
    	// Call Event
	    cfg.newCall = newCallCB.isSelected();
    	cfg.focusCall = focusCallCB.isSelected();
    	cfg.soundCall = soundCallCB.isSelected();
    	cfg.notifyCall = notifyCallCB.isSelected();
    	
    	cfg.hideUnregisteredPhones = hideUnregisteredPhonesCB.isSelected();
    	// Sorting is applied to the main window right away, before the monitored phones are
    	// reloaded.
    	cfg.sortBy = sortByCB.getSelectedIndex();
    	callscape.sort(cfg.sortBy);
		try {
			// Rows of the table model are matched by position to the list setPhones filled the
			// table from, so column 0 of model row i is read as the Show flag of shownPhones.get(i).
			// Rows are read by model index, so sorting the view does not change which phone a row
			// stands for.
			// The monitored list is rebuilt from scratch on each save. A phone not currently in
			// the table is dropped from it. The rebuild runs whether View All or Select from List
			// is chosen.
			cfg.monitoreds = new Vector<>();
			// With no rows, for example when the phone list has never loaded, the loop adds
			// nothing and cfg.monitoreds is saved as an empty Vector.
			DefaultTableModel model = (DefaultTableModel) phonesT.getModel();
			for ( int i = 0; i < model.getRowCount(); i++) {
				// Values from setPhones and Select All are autoboxed, which yields the shared
				// Boolean.TRUE instance, so the identity test matches checked rows.
				if ( model.getValueAt(i, 0) == Boolean.TRUE) {
					cfg.monitoreds.add( shownPhones.get(i).getUid());
				}
			}
			// Runs after cfg.monitoreds is rebuilt so the main window reloads from the new list. A
			// failure here is logged and the save still goes on.
			callscape.setPhones();
		} catch( Exception e) {
			log.log(Level.SEVERE, "saveBActionPerformed: setting monitor phones", e);
		}
		// The index is mapped back to a size code: 0 gives Large, 1 Medium and 2 Small. Example:
		// stored Medium with Small chosen gives SIZE_SMALL, which differs, so the skin is resized.
		int idx = sizeCB.getSelectedIndex();
		// The old value is captured before it is overwritten so that resizing happens only on an
		// actual change.
		int oldSize = cfg.size;
		cfg.size = idx == 0 ? Constant.SIZE_LARGE : (idx == 1 ? Constant.SIZE_MEDIUM : Constant.SIZE_SMALL);
		if ( cfg.size != oldSize)
			callscape.resizeSkin();
    	// Persists only after every field has been assigned. A validation failure above returns
    	// before this point, so nothing is written.
    	cfg.saveConfig();
    	// Refreshes the main window from the saved values after any tile resize.
    	callscape.populateScreen();
    	callscape.redrawScrollPane();
    	// Backgrounds are reset after dispose so that a field setReason marked red shows normally
    	// the next time the frame opens.
    	dispose();
    	callUrlTF.setBackground(Constant.TEXT_BG_COLOR);
    	callHistoryS.setBackground(Constant.TEXT_BG_COLOR);
    	notificationOffsetS.setBackground(Constant.TEXT_BG_COLOR);
    	transparencyS.setBackground(Constant.TEXT_BG_COLOR);
	}
	
  /**
   * Keeps the caller's list as shownPhones and rebuilds the table from it, so row i of the model
   * always describes shownPhones.get(i). Show is ticked when the phone's uid is in cfg.monitoreds.
   * A null monitoreds leaves every row unticked.
   */
  public void setPhones(List<Phone> phones) {
    shownPhones = phones;
    DefaultTableModel model = (DefaultTableModel) phonesT.getModel();
    // Removing row 0 until none remain empties the model whatever its earlier size.
    while ( model.getRowCount() > 0) {
      model.removeRow(0);
    }
    for ( Phone phone : phones) {
      boolean monitored = cfg.monitoreds != null && cfg.monitoreds.contains( phone.getUid());
      // The boolean is autoboxed to Boolean.TRUE or Boolean.FALSE, which the identity test in
      // saveBActionPerformed relies on.
      model.addRow( new Object[] {
        monitored, phone.getExtension(), 
                   phone.getDid(), 
                   phone.getFirstName(), 
                   phone.getLastName()
      });
    }
  }

  
  /**
   * Leaves cfg untouched; the next setVisible(true) reloads the controls from it.
   */
  private void cancelBActionPerformed(ActionEvent evt) {                                        
    dispose();
  }

  /**
   * Automatic Login is usable only while Remember my PIN is checked, and unchecking the PIN also
   * unchecks Automatic Login.
   */
  private void savePinCBStateChanged(ChangeEvent evt) {                                       
    autoLoginCB.setEnabled( savePinCB.isSelected());
    if ( ! savePinCB.isSelected()) {
      autoLoginCB.setEnabled(false);
      autoLoginCB.setSelected(false);
    }
  }

  /**
   * Remember my PIN is usable only while Remember my Number is checked. Clearing a checked
   * savePinCB here fires its own ChangeListener, which in turn clears Automatic Login.
   */
  private void saveDidCBStateChanged(ChangeEvent evt) {
  	savePinCB.setEnabled( saveDidCB.isSelected());
  	if ( ! saveDidCB.isSelected()) {
  	  savePinCB.setEnabled(false);
  		savePinCB.setSelected(false);
  	}
  }

  /**
   * The three voicemail sub-options follow Voicemail Notification: turning it off disables and
   * unchecks all three, and turning it back on re-enables them unchecked.
   */
  private void newMailCBStateChanged(ChangeEvent evt) {
    focusMailCB.setEnabled( newMailCB.isSelected());
    soundMailCB.setEnabled( newMailCB.isSelected());
    notifyMailCB.setEnabled( newMailCB.isSelected());
    if ( ! newMailCB.isSelected()) {
      focusMailCB.setSelected(false);
      soundMailCB.setSelected(false);
      notifyMailCB.setSelected(false);
    }
  }

  /**
   * Writes the checkbox state into column 0 of every model row, so unchecking Select All also
   * clears every Show flag. The values are autoboxed Booleans, as in setPhones.
   */
  private void selectAllCBItemStateChanged(ItemEvent evt) {
    DefaultTableModel model = (DefaultTableModel)phonesT.getModel();
    boolean selected = selectAllCB.isSelected();
    int size = model.getRowCount();
    for ( int i = 0; i < size; i++)
    	model.setValueAt( selected, i, 0);
  }

  /**
   * View All disables the table and Select All. clearSelection only removes the row highlight, so
   * the Show flags are kept and still saved.
   */
  private void showAllRBStateChanged(ChangeEvent evt) {
    boolean enable = ! showAllRB.isSelected();
    if ( ! enable)
      phonesT.clearSelection();
    phonesT.setEnabled( enable);
    selectAllCB.setEnabled( enable);
  }
  
  /**
   * Both buttons are in one group, so a change on either one recomputes from showAllRB alone.
   */
  private void useListRBStateChanged(ChangeEvent evt) {
    showAllRBStateChanged( evt);
  }
        
  /**
   * Unchecking Incoming Call Notification disables the five dependents and clears the three
   * checkboxes, but keeps the screen pop choice, which saveBActionPerformed still stores.
   */
  private void newCallCBStateChanged(ChangeEvent evt) {
    focusCallCB.setEnabled( newCallCB.isSelected());
    soundCallCB.setEnabled( newCallCB.isSelected());
    notifyCallCB.setEnabled( newCallCB.isSelected());
    autoPopRB.setEnabled(newCallCB.isSelected());
    manualPopRB.setEnabled(newCallCB.isSelected());
    if ( ! newCallCB.isSelected()) {
      focusCallCB.setSelected(false);
      soundCallCB.setSelected(false);
      notifyCallCB.setSelected(false);
    }
  }

  /**
   * While Always on top is checked, Dialpad always on top is forced on and locked. Unchecking it
   * unlocks the dialpad option but leaves it checked.
   */
  private void topCBStateChanged(ChangeEvent evt) {
  	dialpadTopCB.setEnabled( ! topCB.isSelected());
  	if ( topCB.isSelected()) {
  		dialpadTopCB.setSelected(topCB.isSelected());
  	}
  }

  
  // Variables declaration - do not modify                     
  public JCheckBox autoLoginCB;
  /**
   * Together with manualPopRB, this selection is what saveBActionPerformed stores in
   * cfg.autoPopUrl.
   */
  public JRadioButton autoPopRB;
  public JRadioButton bottomLeftRB;
  public JRadioButton bottomRightRB;
  public JPanel buttonP;
  public JSpinner callHistoryS;
  public JTextField callUrlTF;
  public JButton cancelB;
  public JCheckBox dialpadTopCB;
  public JCheckBox focusCallCB;
  public JCheckBox focusMailCB;
  public JCheckBox hideUnregisteredPhonesCB;
  public JLabel jLabel1;
  public JLabel jLabel10;
  public JLabel jLabel12;
  public JLabel jLabel13;
  public JLabel jLabel15;
  public JLabel jLabel16;
  public JLabel jLabel17;
  public JLabel jLabel2;
  public JLabel jLabel4;
  public JLabel jLabel6;
  public JLabel jLabel7;
  public JLabel jLabel8;
  public JLabel jLabel9;
  public JPanel jPanel1;
        public  JPanel jPanel2;
        public JPanel jPanel4;
        public JScrollPane jScrollPane1;
        public JRadioButton manualPopRB;
        public JCheckBox nameOnlyTileCB;
        public JCheckBox newCallCB;
        public JCheckBox newMailCB;
        /**
         * Holds the four corner radio buttons, so exactly one location is selected once the group
         * has a selection.
         */
        public ButtonGroup notificationLocationBG;
        public JSpinner notificationOffsetS;
        public JCheckBox notifyCallCB;
        public JCheckBox notifyMailCB;
        /**
         * The table whose model rows are paired by index with shownPhones.
         */
        public JTable phonesT;
        public JButton saveB;
        public JCheckBox saveDidCB;
        public JCheckBox savePinCB;
        public ButtonGroup screenPopBG;
        public  JCheckBox selectAllCB;
        /**
         * Holds showAllRB and useListRB, whose selection is stored in cfg.showAllPhones.
         */
        public ButtonGroup showAllPhonesBG;
        public JRadioButton showAllRB;
        /**
         * Declared with a raw type, while initComponents fills it with three Strings whose order
         * the size mapping depends on.
         */
        public JComboBox sizeCB;
        /**
         * Also raw; its five String items define the sort codes stored in cfg.sortBy.
         */
        public JComboBox sortByCB;
        public JCheckBox soundCallCB;
        public JCheckBox soundMailCB;
        public JTabbedPane tabTP;
        public JButton tipB;
        public JButton tipB1;
        public JButton tipB2;
        public JButton tipB3;
        public JButton tipB4;
        public JButton tipB5;
        public JButton tipB6;
        public JButton tipB7;
        public JCheckBox topCB;
        public JRadioButton topLeftRB;
        public JRadioButton topRightRB;
        public JSpinner transparencyS;
        /**
         * Selecting this button enables the phone table and Select All through
         * showAllRBStateChanged.
         */
        public JRadioButton useListRB;
        // End of variables declaration                   
}
