/*
 * An undecorated, always-on-top popup that announces a call or voicemail and can offer Answer,
 * Reject and view buttons. The constructor builds the widgets through initComponents and adds a
 * dark frame. setText fills in the icon and text, and decides from the controller's push settings
 * and the user's phone which buttons are shown and enabled. It then sizes the window, places it in
 * a screen corner, shows it, and starts a thread that disposes it once dismissTime has passed.
 * Button handlers send push requests through the controller or open url, then either hide their
 * own panel or close the dialog.
 */
package com.dranetor.presence;

import com.dranetor.nexusapi.client.Phone;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.border.Border;

public class NotificationD extends JDialog {
	static final Logger log = Logger.getLogger(NotificationD.class.getCanonicalName());
	/**
	 * Wall-clock deadline in milliseconds, written on the caller's thread and polled by the
	 * dismiss thread; volatile so a later setText call on the same dialog pushes the deadline back
	 * for every timer thread still running.
	 */
	volatile long dismissTime;
	/**
	 * Target opened by the view button; null hides that button, and the answer handler checks it
	 * to decide whether the dialog stays open.
	 */
	String url;

	Config cfg;
	CallScape controller;
	CallScapeF callscape;

	/** Creates new form NotificationD */
	public NotificationD(Config cfg, CallScape controller, CallScapeF callscape) {
		this.cfg = cfg;
		this.controller = controller;
		this.callscape = callscape;
		initComponents();

		// Matte border with no top edge and 4 pixels on the left, bottom and right, in the dark
		// gray of the title buttons; set on the root pane so it frames the whole undecorated
		// window.
		Border b = BorderFactory.createMatteBorder(0, 4, 4, 4, new Color(41, 41, 41));
		getRootPane().setBorder(b);
	}

	/**
	 * Fills and shows the dialog; each call repositions it and starts another dismiss thread.
	 * callMode selects the call layout (response panel, "View Contact") over the voicemail one,
	 * and canResponseCall is one more gate on enabling Answer and Reject.
	 */
	public void setText(ImageIcon image, String title, String content, String url, boolean callMode, boolean canResponseCall) {
		this.url = url;
		// The response panel appears for any call while push is supported, even when both its
		// buttons end up disabled below.
		responseP.setVisible(callMode && controller.isPushRequestSupported());

		Phone phone = callscape.getUserPhone();
		// The buttons can act only when the phone is known and registered; for example, a null
		// phone leaves Answer and Reject shown but greyed out.
		boolean canResponse = (canResponseCall && callMode && phone != null && phone.isRegistered() && controller.isPushRequestSupported());
		// Each button also needs its own push body in pushCfg, so with only the answer body set,
		// Answer is enabled and Reject is not.
		boolean canAnswer = canResponse && controller.pushCfg.getProperty(CallScape.INCOMING_ANSWER_BODY) != null;
		boolean canIgnore = canResponse && controller.pushCfg.getProperty(CallScape.INCOMING_IGNORE_BODY) != null;
		answerB.setEnabled(canAnswer);
		rejectB.setEnabled(canIgnore);

		urlB.setVisible(url != null);
		urlB.setText(callMode ? "View Contact" : "View Voicemail(s)");

		try {
			// Converts a transparency percentage to opacity: a transparency of 20 gives (100 - 20)
			// / 100 = 0.8. Any Throwable from this internal API, including linkage errors, is
			// swallowed and the window stays opaque.
			AWTUtilities.setWindowOpacity(this, (100 - cfg.transparency) / 100f);
		} catch (Throwable e) {
		}

		logoB.setIcon(image);
		titleL.setText(title);
		contentL.setText(content);

		// Packing comes before placement because the corner formulas use getWidth and getHeight of
		// the new content.
		pack();

		// Positions are relative to the screen bounds. For a 1920x1080 screen at 0,0, a 250x200
		// dialog and an offset of 10, bottom-right gives (1920 - 250 - 10, 1080 - 200 - 10) =
		// (1660, 870). Any unrecognised location value falls through to bottom-right.
		Rectangle screen = callscape.getScreen();
		switch (cfg.notificationLocation) {
		case Constant.LOC_TOP_LEFT:
			setLocation(screen.x + cfg.notificationOffset, screen.y + cfg.notificationOffset);
			break;
		case Constant.LOC_BOTTOM_LEFT:
			setLocation(screen.x + cfg.notificationOffset, (screen.y + screen.height - getHeight() - cfg.notificationOffset));
			break;
		case Constant.LOC_TOP_RIGHT:
			setLocation(screen.x + (screen.width - getWidth() - cfg.notificationOffset),
					screen.y + cfg.notificationOffset);
			break;
		default: //bottom-right
			setLocation(screen.x + (screen.width - getWidth() - cfg.notificationOffset),
					(screen.y + screen.height - getHeight() - cfg.notificationOffset));
		}

		// The dialog is shown before the deadline is set, so the display time counts from when it
		// appears.
		setVisible(true);

		//auto dimiss
		boolean buttons = responseP.isVisible() || urlB.isVisible();
		// Dialogs with buttons stay up longer, leaving time to click.
		long length = buttons ? Constant.ACTIONABLE_DISPLAY_TIME : Constant.DISPLAY_TIME;
		dismissTime = new Date().getTime() + length;
		// Polls every 500 ms, so disposal can lag the deadline by up to half a second. Interrupts
		// are ignored and the wait continues. dispose runs on this thread rather than the event
		// dispatch thread.
		new Thread() {
			public void run() {
				while (new Date().getTime() <= dismissTime) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				dispose();
			}
		}.start();
	}

	/**
	 * Builds four rows stacked by a vertical BoxLayout: a gradient title bar with a close button,
	 * then the logo, title and separator, then the content label, then the button area holding the
	 * response and view panels.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {

		titleP = new javax.swing.JPanel();
		closeB = new javax.swing.JButton();
		titleB = new javax.swing.JButton();
		subtitleP = new javax.swing.JPanel();
		title2P = new javax.swing.JPanel();
		titleL = new javax.swing.JLabel();
		logoB = new javax.swing.JButton();
		separatorB = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		contentL = new javax.swing.JLabel();
		buttonsP = new javax.swing.JPanel();
		responseP = new javax.swing.JPanel();
		answerB = new javax.swing.JButton();
		rejectB = new javax.swing.JButton();
		viewP = new javax.swing.JPanel();
		urlB = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Notification");
		setAlwaysOnTop(true);
		setBackground(new java.awt.Color(68, 67, 67));
		// setUndecorated is allowed only while the dialog is not yet displayable, which holds here
		// because pack comes last.
		setUndecorated(true);
		setResizable(false);
		getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

		// Replaces the plain JPanel created above with a GradientPanel between two grays, before
		// any child is added to it.
		titleP = new GradientPanel(new Color(68, 67, 67), new Color(43, 43, 43), false);
		titleP.setMinimumSize(new java.awt.Dimension(200, 38));
		titleP.setOpaque(false);
		titleP.setPreferredSize(new java.awt.Dimension(200, 38));
		titleP.setLayout(new java.awt.BorderLayout());

		closeB.setBackground(new java.awt.Color(41, 41, 41));
		closeB.setForeground(new java.awt.Color(255, 255, 255));
		closeB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/close.png"))); // NOI18N
		closeB.setBorderPainted(false);
		closeB.setContentAreaFilled(false);
		closeB.setMaximumSize(new java.awt.Dimension(18, 18));
		closeB.setMinimumSize(new java.awt.Dimension(18, 18));
		closeB.setPreferredSize(new java.awt.Dimension(18, 18));
		closeB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeBActionPerformed(evt);
			}
		});
		titleP.add(closeB, java.awt.BorderLayout.EAST);

		titleB.setBackground(new java.awt.Color(41, 41, 41));
		titleB.setForeground(new java.awt.Color(255, 255, 255));
		titleB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/frame.png"))); // NOI18N
		titleB.setBorder(null);
		titleB.setBorderPainted(false);
		titleB.setContentAreaFilled(false);
		titleB.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		titleB.setIconTextGap(0);
		titleB.setMargin(new java.awt.Insets(2, 5, 2, 14));
		titleB.setMaximumSize(new java.awt.Dimension(0x7fffffff, 0x7fffffff));
		titleB.setMinimumSize(new java.awt.Dimension(4, 4));
		titleB.setPreferredSize(new java.awt.Dimension(160, 38));
		titleP.add(titleB, java.awt.BorderLayout.CENTER);

		getContentPane().add(titleP);

		subtitleP.setBackground(new java.awt.Color(68, 67, 67));
		subtitleP.setLayout(new java.awt.BorderLayout());

		title2P.setBackground(new java.awt.Color(68, 67, 67));
		title2P.setOpaque(false);
		title2P.setLayout(new java.awt.BorderLayout());

		titleL.setBackground(new java.awt.Color(68, 67, 67));
		titleL.setFont(new java.awt.Font("Tahoma", 1, 20));
		titleL.setForeground(new java.awt.Color(255, 255, 255));
		titleL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		titleL.setText("Incoming Call");
		titleL.setMaximumSize(new java.awt.Dimension(0x7fffffff, 0x7fffffff));
		titleL.setMinimumSize(null);
		titleL.setOpaque(true);
		titleL.setPreferredSize(null);
		// Clicks on the title label, the content label and the logo all lead to the same handler,
		// which brings the main window forward.
		titleL.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				titleLMouseClicked(evt);
			}
		});
		title2P.add(titleL, java.awt.BorderLayout.CENTER);

		logoB.setBackground(new java.awt.Color(68, 67, 67));
		logoB.setForeground(new java.awt.Color(68, 67, 67));
		logoB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/callNotifyIcon.png"))); // NOI18N
		logoB.setBorderPainted(false);
		logoB.setContentAreaFilled(false);
		logoB.setMaximumSize(new java.awt.Dimension(64, 50));
		logoB.setMinimumSize(new java.awt.Dimension(32, 50));
		logoB.setOpaque(true);
		logoB.setPreferredSize(new java.awt.Dimension(32, 50));
		logoB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				logoBActionPerformed(evt);
			}
		});
		title2P.add(logoB, java.awt.BorderLayout.WEST);

		separatorB.setBackground(new java.awt.Color(68, 67, 67));
		separatorB.setForeground(new java.awt.Color(68, 67, 67));
		separatorB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/separator.png"))); // NOI18N
		separatorB.setBorderPainted(false);
		separatorB.setContentAreaFilled(false);
		separatorB.setMaximumSize(new java.awt.Dimension(100, 10));
		separatorB.setMinimumSize(new java.awt.Dimension(100, 10));
		separatorB.setOpaque(true);
		separatorB.setPreferredSize(new java.awt.Dimension(100, 10));
		title2P.add(separatorB, java.awt.BorderLayout.PAGE_END);

		subtitleP.add(title2P, java.awt.BorderLayout.NORTH);

		getContentPane().add(subtitleP);

		jPanel1.setLayout(new java.awt.BorderLayout());

		contentL.setBackground(new java.awt.Color(68, 67, 67));
		contentL.setForeground(new java.awt.Color(255, 255, 255));
		contentL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		contentL.setMaximumSize(new java.awt.Dimension(0x7fffffff, 0x7fffffff));
		contentL.setMinimumSize(null);
		contentL.setOpaque(true);
		contentL.setPreferredSize(null);
		contentL.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				contentLMouseClicked(evt);
			}
		});
		jPanel1.add(contentL, java.awt.BorderLayout.CENTER);

		getContentPane().add(jPanel1);

		buttonsP.setBackground(new java.awt.Color(68, 67, 67));
		buttonsP.setLayout(new java.awt.BorderLayout(0, 5));

		responseP.setOpaque(false);
		responseP.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.CENTER, 5, 0));

		// The green Answer and red Reject colours are set directly on the buttons; the panel
		// around them is transparent so the gray of buttonsP shows through.
		answerB.setBackground(new java.awt.Color(56, 91, 32));
		answerB.setForeground(new java.awt.Color(255, 255, 255));
		answerB.setText("Answer");
		answerB.setActionCommand("answerIncoming");
		answerB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				answerBActionPerformed(evt);
			}
		});
		responseP.add(answerB);

		rejectB.setBackground(new java.awt.Color(91, 32, 32));
		rejectB.setForeground(new java.awt.Color(255, 255, 255));
		rejectB.setText("Reject");
		rejectB.setActionCommand("ignoreIncoming");
		rejectB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rejectBActionPerformed(evt);
			}
		});
		responseP.add(rejectB);

		buttonsP.add(responseP, java.awt.BorderLayout.NORTH);

		viewP.setOpaque(false);
		viewP.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.CENTER, 0, 0));

		urlB.setBackground(new java.awt.Color(51, 98, 140));
		urlB.setForeground(new java.awt.Color(255, 255, 255));
		urlB.setText("View Contact");
		urlB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				urlBActionPerformed(evt);
			}
		});
		viewP.add(urlB);

		buttonsP.add(viewP, java.awt.BorderLayout.SOUTH);

		getContentPane().add(buttonsP);

		pack();
	}// </editor-fold>

	/**
	 * Restores the main frame from a minimised state, raises it and requests focus; evt is not
	 * read, so the label click handlers pass null.
	 */
	private void logoBActionPerformed(java.awt.event.ActionEvent evt) {
		callscape.setState(Frame.NORMAL);
		callscape.toFront();
		callscape.requestFocus();
	}

	private void titleLMouseClicked(java.awt.event.MouseEvent evt) {
		logoBActionPerformed(null);
	}

	private void contentLMouseClicked(java.awt.event.MouseEvent evt) {
		logoBActionPerformed(null);
	}

	private void closeBActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
	}

	/**
	 * Sends the configured answer push. If the view button is still available, only the response
	 * panel is hidden so the contact can still be opened; otherwise the dialog closes.
	 */
	private void answerBActionPerformed(ActionEvent evt) {
		controller.performPushByCfg(CallScape.INCOMING_ANSWER_BODY, null);

		if (this.url != null && urlB.isVisible()) {
			responseP.setVisible(false);
		} else {
			dispose();
		}
	}

	/**
	 * Reject always closes the dialog after sending the ignore push.
	 */
	private void rejectBActionPerformed(ActionEvent evt) {
		controller.performPushByCfg(CallScape.INCOMING_IGNORE_BODY, null);
		dispose();
	}

	/**
	 * Opens url, then hides only itself while the response panel is still visible. This lets
	 * answering and viewing happen in either order, with the dialog closing after the second.
	 */
	private void urlBActionPerformed(ActionEvent evt) {
		Helper.browse(url);
		if (responseP.isVisible()) {
			urlB.setVisible(false);
		} else {
			dispose();
		}
	}

	// Variables declaration - do not modify
	public javax.swing.JButton answerB;
	public javax.swing.JPanel buttonsP;
	public javax.swing.JButton closeB;
	public javax.swing.JLabel contentL;
	public javax.swing.JPanel jPanel1;
	public javax.swing.JButton logoB;
	public javax.swing.JButton rejectB;
	public javax.swing.JPanel responseP;
	public javax.swing.JButton separatorB;
	public javax.swing.JPanel subtitleP;
	public javax.swing.JPanel title2P;
	public javax.swing.JButton titleB;
	public javax.swing.JLabel titleL;
	public javax.swing.JPanel titleP;
	public javax.swing.JButton urlB;
	public javax.swing.JPanel viewP;
	// End of variables declaration
}
