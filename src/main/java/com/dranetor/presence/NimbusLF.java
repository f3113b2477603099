package com.dranetor.presence;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.Painter;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Nimbus look and feel in the application's dark colours.
 */
public class NimbusLF {

	static final Logger log = Logger.getLogger(NimbusLF.class.getCanonicalName());

	/**
	 * Fills a component with its own background, where Nimbus would paint its theme colour.
	 */
	static final Painter<JComponent> BACKGROUND = new Painter<JComponent>() {
		@Override
		public void paint(java.awt.Graphics2D g, JComponent c, int width, int height) {
			g.setColor(c.getBackground());
			g.fillRect(0, 0, width, height);
		}
	};

	public static void initColor() {
		UIManager.put("control", Constant.GRADIENT_A);
		UIManager.put("nimbusBase", Constant.GRADIENT_B);
		UIManager.put("nimbusBlueGrey", Constant.GRAY);
		UIManager.put("nimbusFocus", Constant.BLUE);
		UIManager.put("nimbusSelectionBackground", Constant.BLUE);
		UIManager.put("nimbusLightBackground", Constant.TEXT_BG_COLOR);
		UIManager.put("info", Constant.GRADIENT_A);
		UIManager.put("text", Color.WHITE);
		UIManager.put("menuText", Color.WHITE);
		UIManager.put("textForeground", Color.WHITE);
		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "can't set Nimbus", e);
		}
	}

	/**
	 * Nimbus paints alternate rows in its own colour; both kinds of rows take Constant's dark
	 * background instead.
	 */
	public static void fixTableBackground(JTable table) {
		UIDefaults overrides = new UIDefaults();
		overrides.put("Table.alternateRowColor", Constant.GRADIENT_A);
		table.putClientProperty("Nimbus.Overrides", overrides);
		table.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
		table.setBackground(Constant.GRADIENT_A);
		table.setForeground(Color.WHITE);
		table.setFillsViewportHeight(true);
	}

	/**
	 * The spinner's text field is painted in Constant.TEXT_BG_COLOR rather than Nimbus' white.
	 */
	public static void fixSpinnerBackground(JSpinner spinner) {
		JComponent field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		UIDefaults overrides = new UIDefaults();
		overrides.put("FormattedTextField[Enabled].backgroundPainter", BACKGROUND);
		overrides.put("FormattedTextField[Focused].backgroundPainter", BACKGROUND);
		field.putClientProperty("Nimbus.Overrides", overrides);
		field.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
		field.setBackground(Constant.TEXT_BG_COLOR);
		field.setForeground(Color.WHITE);
	}
}
