/*
 * A modal, undecorated dialog for editing one contact's first name, last name and phone number.
 * The constructor builds the widgets and adds a dark border. setEdit then loads the values,
 * remembers the original number, and hands the dialog to the parent's show method. Save checks the
 * number with Contact.isValidPhone and formats it with Helper.formatPhone. If the number changed
 * and is already stored, it asks before replacing that entry, then removes the old entry and adds
 * the edited one. Cancel, a declined confirmation and an invalid number all dispose without
 * writing to db. setEdit must run before Save, because Save compares against phone.
 */
package com.dranetor.presence;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.border.Border;

public class EditContactD extends JDialog {
	Contact db;
	String phone;

	public EditContactD(DialPadF parent, Contact db) {
		// The second argument makes the dialog modal to its DialPadF owner.
		super(parent, true);		
		this.db = db;
		initComponents();
		// The matte border is 4 pixels on the left, bottom and right and 0 on top, in a dark grey.
		Border border = BorderFactory.createMatteBorder(0, 4, 4, 4, new Color(0x29, 0x29, 0x29));
		getRootPane().setBorder(border);
	}

	public void setEdit(String first, String last, String phone) {	
		// The original number is kept so Save can tell whether it changed and can remove the old
		// entry under that key.
		this.phone = phone;	
		firstTF.setText(first);
		lastTF.setText(last);
		phoneTF.setText(phone);
		
		// The dialog is packed after the fields are filled so its size fits the new text before
		// the parent shows it.
		pack();
		DialPadF p = (DialPadF)getParent();
		p.show(this);
	}		
	
	@SuppressWarnings("unchecked")
	private void initComponents() {
		titleP = new javax.swing.JPanel();
		titleB = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		firstTF = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		lastTF = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		phoneTF = new javax.swing.JTextField();
		jPanel3 = new javax.swing.JPanel();
		saveB = new javax.swing.JButton();
		cancelB = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMaximumSize(null);
		// With no native title bar, titleP and titleB form the only header.
		setUndecorated(true);
		setPreferredSize(null);

		// This replaces the plain JPanel created above with a GradientPanel, before anything is
		// added to titleP.
		titleP = new GradientPanel(new Color(0x44, 0x43, 0x43),
				new Color(0x2b, 0x2b, 0x2b), false);
		titleP.setBackground(new java.awt.Color(255, 255, 255));
		titleP.setOpaque(false);
		titleP.setPreferredSize(new java.awt.Dimension(209, 38));
		titleP.setLayout(new java.awt.BorderLayout());

		titleB.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/com/dranetor/presence/frame.png")));
		titleB.setBorder(null);
		titleB.setBorderPainted(false);
		titleB.setContentAreaFilled(false);
		titleB.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		titleB.setIconTextGap(0);
		titleB.setMargin(new java.awt.Insets(2, 5, 2, 14));
		titleB.setMinimumSize(new java.awt.Dimension(4, 4));
		titleP.add(titleB, java.awt.BorderLayout.CENTER);

		getContentPane().add(titleP, java.awt.BorderLayout.NORTH);

		jPanel2.setBackground(new java.awt.Color(68, 67, 67));
		jPanel2.setMaximumSize(null);

		jPanel1.setMaximumSize(null);
		// Three rows of two cells: each label and its field are added in order, one pair per row.
		jPanel1.setLayout(new java.awt.GridLayout(3, 2));

		jLabel1.setBackground(new java.awt.Color(68, 67, 67));
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel1.setText("First Name  ");
		// A JLabel paints its background only when opaque, so this is what makes the grey fill
		// visible.
		jLabel1.setOpaque(true);
		jPanel1.add(jLabel1);
		firstTF.setMaximumSize(null);
		firstTF.setMinimumSize(null);
		firstTF.setPreferredSize(null);
		jPanel1.add(firstTF);

		jLabel2.setBackground(new java.awt.Color(68, 67, 67));
		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel2.setText("Last Name  ");
		jLabel2.setOpaque(true);
		jPanel1.add(jLabel2);
		lastTF.setMaximumSize(null);
		lastTF.setMinimumSize(null);
		lastTF.setPreferredSize(null);
		jPanel1.add(lastTF);

		jLabel3.setBackground(new java.awt.Color(68, 67, 67));
		jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel3.setText("   Phone Number  ");
		jLabel3.setOpaque(true);
		jPanel1.add(jLabel3);
		phoneTF.setMaximumSize(null);
		phoneTF.setMinimumSize(null);
		phoneTF.setPreferredSize(null);
		jPanel1.add(phoneTF);

		jPanel2.add(jPanel1);

		getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

		jPanel3.setBackground(new java.awt.Color(68, 67, 67));

		saveB.setBackground(new java.awt.Color(56, 91, 32));
		saveB.setForeground(new java.awt.Color(255, 255, 255));
		saveB.setText("Save");
		saveB.setActionCommand("answerIncoming");
		saveB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveBActionPerformed(evt);
			}
		});
		jPanel3.add(saveB);

		cancelB.setBackground(new java.awt.Color(91, 32, 32));
		cancelB.setForeground(new java.awt.Color(255, 255, 255));
		cancelB.setText("Cancel");
		cancelB.setActionCommand("ignoreIncoming");
		cancelB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelBActionPerformed(evt);
			}
		});
		jPanel3.add(cancelB);

		// The Save and Cancel buttons sit below the form, with the title panel on top.
		getContentPane().add(jPanel3, java.awt.BorderLayout.PAGE_END);

		pack();

	}

	// Variables declaration - do not modify
	public javax.swing.JButton cancelB;
	public javax.swing.JTextField firstTF;
	public javax.swing.JLabel jLabel1;
	public javax.swing.JLabel jLabel2;
	public javax.swing.JLabel jLabel3;
	public javax.swing.JPanel jPanel1;
	public javax.swing.JPanel jPanel2;
	public javax.swing.JPanel jPanel3;
	public javax.swing.JTextField lastTF;
	public javax.swing.JTextField phoneTF;
	public javax.swing.JButton saveB;
	public javax.swing.JButton titleB;
	public javax.swing.JPanel titleP;
	// End of variables declaration

	private void saveBActionPerformed(java.awt.event.ActionEvent evt) {		
		DialPadF p = (DialPadF)getParent();		
		String input = phoneTF.getText();
		// For an invalid number, blank input is shown as "[empty]" in the prompt. Answering no
		// closes the dialog. Answering yes returns with the dialog still open and the fields as
		// typed. Either way nothing is saved.
		if (!Contact.isValidPhone(input)) {
			if (input.trim().isEmpty())
				input = "[empty]";
			ConfirmD dlg = new ConfirmD(p, "<html><b>" + escapeHtml(input) + "</b> is not a valid phone!<br>Continue editing?</html>", true);			
			p.show(dlg);
			if (!dlg.answer)
				cancelBActionPerformed(null);
			return;
		}
		
		// The formatted number, not the raw input, is both compared and stored.
		String nbr = Helper.formatPhone(input);
		// An unchanged number skips the lookup, because its own entry is replaced below.
		if (!phone.equals(nbr)) {
			String duplicate = db.findName(nbr);
			// A non-null name means nbr already belongs to another stored entry. That entry is
			// removed only after the user agrees.
			if (duplicate != null) {
				ConfirmD dlg = new ConfirmD(p, "<html>Replace Favorite:<br>" + escapeHtml(nbr) + " was currently stored as <b>" + escapeHtml(duplicate) + "!</b><br>Replace?</html>", true);
				p.show(dlg);
				if (!dlg.answer) {
					cancelBActionPerformed(null);
					return;
				}				
				db.remove(nbr);
			}
		}
		
		// Example: the original number is A, the new one is B, and B is stored as another name.
		// Confirming removes B, then A, then adds the edited contact under B, leaving one entry
		// for B.
		db.remove(phone);
		db.add(firstTF.getText(), lastTF.getText(), nbr);
		dispose();
	}
	
	private void cancelBActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped again;
	 * "<a&b>" becomes "&lt;a&amp;b&gt;". Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
