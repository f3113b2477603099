/*
 * Builds a Swing window whose panel is a grid of coloured labels and push buttons described by a
 * properties template read from the working directory. The constructor lays out an empty grid
 * panel. loadTemplate then clears that panel and refills it cell by cell, so it can be called
 * again to swap templates. Each button holds the push body found under its key in the controller's
 * pushCfg, and clicking it sends that body through controller.performPush. main shows the window
 * on the event thread with a fixed template and a null controller.
 */
package com.dranetor.presence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Dashboard of labels and push buttons built from a template file.
 */
public class PushDashboardF extends GradientFrame {

    /**
     * Logger
     */
    static final Logger log = Logger.getLogger(PushDashboardF.class.getCanonicalName());
    /**
     * Controller
     */
    CallScape controller;
    /**
     * Dashboard panel
     */
    public JPanel dashboardP;

    /**
     * Constructor. Call initComponents to build the form.
     *
     * @param controller the controller
     */
    public PushDashboardF(CallScape controller) {
        this.controller = controller;
        initComponents();
    }

    /**
     * Load template layout
     *
     * @param leid first part of the template file name
     * @param model phone model
     * @param firmwareVersion firmware version
     * @param version template version
     */
    void loadTemplate(String leid, String model, String firmwareVersion, int version) {
        log.log(Level.INFO, "loadTemplate {0}, {1}, {2}, {3}", new Object[]{leid, model, firmwareVersion, version});
        // Clearing first means a second call replaces the earlier cells instead of appending after
        // them.
        dashboardP.removeAll();
        Properties prop = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(leid + "-" + model + "-" + firmwareVersion + ".template");
            prop.load(in);
            GridLayout layout = (GridLayout) dashboardP.getLayout();
            // layout.column is required: if it is missing or not a number, parsing throws, the
            // outer catch logs it and the panel stays empty.
            layout.setColumns(Integer.parseInt(prop.getProperty("layout.column")));

            // The bound is one past the highest cell index, so every cell is read and each missing
            // index below it gets a placeholder.
            int size = 0;
            for (String key : prop.stringPropertyNames()) {
                if (key.startsWith("cell.")) {
                    // substring(5) drops the cell. prefix. A key such as cell.x whose suffix is
                    // not a number throws here, and because this is outside the per-cell try, it
                    // ends the whole load.
                    size = Math.max(size, Integer.parseInt(key.substring(5)) + 1);
                }
            }
            for (int i = 0; i < size; i++) {
                // With cell.0, cell.1 and cell.3 defined, size is 4 and cell.2 becomes an empty
                // JLabel that keeps its grid slot.
                String cell = prop.getProperty("cell." + i);
                try {
                    if (cell == null) {
                        dashboardP.add(new JLabel());
                    } else {
                        // A cell value is three tab-separated fields: a kind or push key, the
                        // text, and an r,g,b colour. Fewer fields throw
                        // ArrayIndexOutOfBoundsException, which the per-cell catch logs before
                        // moving to the next cell.
                        String[] args = cell.split("\t");
                        if (args[0].equals("label")) {
                            JLabel label = new JLabel(args[1]);
                            // Labels are made opaque so their background colour is painted, since
                            // JLabel is transparent by default.
                            label.setOpaque(true);
                            String[] rgb = args[2].split(",");
                            label.setBackground(new Color(
                                    Integer.parseInt(rgb[0]),
                                    Integer.parseInt(rgb[1]),
                                    Integer.parseInt(rgb[2])));
                            dashboardP.add(label);
                        } else {
                            // Any first field other than label is a key into the controller's
                            // pushCfg. A key with no entry adds nothing, so later cells move up
                            // one grid slot instead of leaving a gap.
                            final String body = controller.pushCfg.getProperty(args[0]);
                            if (body != null) {
                                JButton button = new JButton(args[1]);
                                String[] rgb = args[2].split(",");
                                button.setBackground(new Color(
                                        Integer.parseInt(rgb[0]),
                                        Integer.parseInt(rgb[1]),
                                        Integer.parseInt(rgb[2])));
                                // Each button's listener captures its own final body and sends it
                                // with a null second argument.
                                button.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        controller.performPush(body, null);
                                    }
                                });
                                dashboardP.add(button);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching per cell lets one malformed entry be skipped while the rest of the
                    // grid still loads.
                    log.log(Level.SEVERE, "error processing cell " + i + " " + cell, e);
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "can't open 'template' config", e);
        } finally {
            // The stream is closed whether or not loading succeeded, and a failure while closing
            // is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Build form and populate components
     */
    private void initComponents() {
        dashboardP = new JPanel();

        // The window's close button by itself neither hides nor disposes this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        dashboardP.setBackground(new Color(68, 67, 67));
        dashboardP.setForeground(new Color(68, 67, 67));
        dashboardP.setMinimumSize(new Dimension(500, 500));
        dashboardP.setPreferredSize(new Dimension(500, 500));
        // Zero rows lets GridLayout add rows as cells arrive. The four columns are a default that
        // loadTemplate replaces with layout.column, and both gaps are 5 pixels.
        dashboardP.setLayout(new GridLayout(0, 4, 5, 5));
        getContentPane().add(dashboardP, BorderLayout.SOUTH);

        // pack sizes the frame around the panel's 500 by 500 preferred size.
        pack();
    }

    /**
     * Main program
     *
     * @param args command line
     */
    public static void main(String args[]) {
        try {
            // Nimbus is used if it is installed. Otherwise, or if setting it fails and is logged,
            // the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PushDashboardF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(PushDashboardF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(PushDashboardF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(PushDashboardF.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is built and shown on the Swing event thread, using the fixed template
        // arguments below.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                PushDashboardF dashboard = new PushDashboardF(null);
                dashboard.loadTemplate("9614", "Polycom_IP650", "4.0.1.14498", 1);
                dashboard.setVisible(true);
            }
        });
    }
}
