/*
 * An undecorated Swing window that draws its own title bar and handles moving, minimizing,
 * maximizing, closing and corner resizing itself. initComponents builds a gradient title strip: a
 * title button on the left serves as the drag handle, and a control panel on the right holds the
 * minimize, maximize and close buttons. Dragging depends on the press handler storing the grab
 * point before drag events arrive. Releasing the title button pulls the frame back inside the
 * screen nearest its centre, via getScreen. Maximizing saves the current bounds in oldBounds, and
 * restoring reads them back. show(Window) centres, restores and raises another window over this
 * one.
 */
package com.dranetor.presence;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class GradientFrame extends javax.swing.JFrame {

    /**
     * Size in pixels of the bottom-right resize zone: in a 300x200 frame, the pointer must be past
     * x=290 and y=190.
     */
    int BORDER = 10;
    /**
     * Pointer offset inside titleB at the moment of the press, used as the anchor for each later
     * drag event.
     */
    int startDragX, startDragY;
    /**
     * Frame bounds saved when maximizing and restored when toggling back; maximized starts false,
     * so this is always set before it is read.
     */
    Rectangle oldBounds;
    boolean maximized = false;

    /**
     * Location before the last clamp in titleBMouseReleased, or null if that clamp did not move
     * the frame.
     */
    Point original;

    /**
    * Creates new form GradientFrame
    */
    public GradientFrame() {
        // The window has no native decorations, so a dark matte border on the left, bottom and
        // right edges outlines it; the title strip forms the top edge.
        javax.swing.border.Border border = javax.swing.BorderFactory.createMatteBorder(0, 4, 4, 4, new java.awt.Color(41, 41, 41));
        getRootPane().setBorder(border);

        initComponents();
        // Runs after initComponents, so it replaces the title set there.
        setTitle(Label.NAME);
        // initComponents has just made the frame non-resizable, so this follows that flag as it
        // stands at this point.
        maximizedB.setVisible(isResizable());
        List<Image> icons = new ArrayList<>();
        // Several icon sizes let the platform choose the best match for the taskbar, title and
        // switcher.
        for (int i : new int[]{16, 24, 32, 48, 64, 128}) {
            icons.add(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/dranetor/presence/logo_" + i + ".png")));
        }
        setIconImages(icons);
    }

    /**
    * This method is called from within the constructor to initialize the form.
    */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titleP = new javax.swing.JPanel();
        controlP = new javax.swing.JPanel();
        minimizedB = new javax.swing.JButton();
        maximizedB = new javax.swing.JButton();
        closeB = new javax.swing.JButton();
        titleB = new javax.swing.JButton();

        // Undecorated means no system title bar, so every window action must come from the buttons
        // and mouse handlers below.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CallScape");
        setBackground(new java.awt.Color(68, 67, 67));
        setResizable(false);
        setUndecorated(true);
        // These frame-level listeners drive bottom-right corner resizing: moves set the cursor,
        // drags resize, and release resets the cursor.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                formMouseReleased(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });

        // Replaces the plain panel created above with a vertical gradient panel; it is non-opaque
        // so the painted gradient is not covered by a background fill.
        titleP = new GradientPanel(new java.awt.Color(68, 67, 67),new java.awt.Color(43, 43, 43),false);
        titleP.setBackground(new java.awt.Color(255, 255, 255));
        titleP.setMinimumSize(new java.awt.Dimension(4, 4));
        titleP.setOpaque(false);
        titleP.setPreferredSize(new java.awt.Dimension(209, 38));
        titleP.setLayout(new java.awt.BorderLayout());
        controlP = new GradientPanel(new java.awt.Color(68, 67, 67),new java.awt.Color(43, 43, 43),false);

        controlP.setBackground(new java.awt.Color(255, 255, 255));
        controlP.setOpaque(false);

        minimizedB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/minimize.png"))); // NOI18N
        minimizedB.setBorderPainted(false);
        minimizedB.setContentAreaFilled(false);
        minimizedB.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        minimizedB.setMaximumSize(new java.awt.Dimension(18, 18));
        minimizedB.setMinimumSize(new java.awt.Dimension(18, 18));
        minimizedB.setPreferredSize(new java.awt.Dimension(18, 18));
        minimizedB.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/on_minimize.png"))); // NOI18N
        minimizedB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                minimizedBActionPerformed(evt);
            }
        });
        controlP.add(minimizedB);

        maximizedB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/maximize.png"))); // NOI18N
        maximizedB.setBorderPainted(false);
        maximizedB.setContentAreaFilled(false);
        maximizedB.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        maximizedB.setMaximumSize(new java.awt.Dimension(18, 18));
        maximizedB.setMinimumSize(new java.awt.Dimension(18, 18));
        maximizedB.setPreferredSize(new java.awt.Dimension(18, 18));
        maximizedB.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/on_maximize.png"))); // NOI18N
        maximizedB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maximizedBActionPerformed(evt);
            }
        });
        controlP.add(maximizedB);

        closeB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/close.png"))); // NOI18N
        closeB.setBorderPainted(false);
        closeB.setContentAreaFilled(false);
        closeB.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        closeB.setMaximumSize(new java.awt.Dimension(18, 18));
        closeB.setMinimumSize(new java.awt.Dimension(18, 18));
        closeB.setPreferredSize(new java.awt.Dimension(18, 18));
        closeB.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/on_close.png"))); // NOI18N
        closeB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBActionPerformed(evt);
            }
        });
        controlP.add(closeB);

        titleP.add(controlP, java.awt.BorderLayout.LINE_END);

        // The borderless, unfilled title button shows the logo and acts as the handle for dragging
        // the window.
        titleB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dranetor/presence/frame.png"))); // NOI18N
        titleB.setBorder(null);
        titleB.setBorderPainted(false);
        titleB.setContentAreaFilled(false);
        titleB.setHorizontalAlignment(SwingConstants.LEFT);
        titleB.setIconTextGap(0);
        titleB.setMargin(new java.awt.Insets(2, 5, 2, 14));
        titleB.setMinimumSize(new java.awt.Dimension(4, 4));
        titleB.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                titleBMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                titleBMouseReleased(evt);
            }
        });
        titleB.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                titleBMouseDragged(evt);
            }
        });
        titleP.add(titleB, java.awt.BorderLayout.CENTER);

        getContentPane().add(titleP, java.awt.BorderLayout.NORTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The gradient runs from the top to half the height; because it is acyclic, everything
        // below that is filled with the second colour. super.paint then draws the components on
        // top.
        GradientPaint gradient = new GradientPaint(0, 0, new Color(41, 41, 41), 0, getHeight() / 2, new Color(83, 84, 83), false);
        g2d.setPaint(gradient);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    /**
     * A window that is already visible keeps its position; only a hidden one is centred over this
     * frame. It is then made visible, de-iconified if it is a JFrame, raised, and, if it is a
     * GradientFrame, clamped onto a screen.
     */
    void show(Window w) {
        if (!w.isVisible()) {
            w.setLocation(getX() + (getWidth() - w.getWidth()) / 2, getY() + (getHeight() - w.getHeight()) / 2);
        }
        w.setVisible(true);
        if (w instanceof JFrame) {
            JFrame f = (JFrame) w;
            if (f.getState() == JFrame.ICONIFIED) {
                f.setState(JFrame.NORMAL);
            }
        }
        w.toFront();
        if (w instanceof GradientFrame) {
            ((GradientFrame) w).titleBMouseReleased();
        }
    }

    private void minimizedBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_minimizedBActionPerformed
        setState(JFrame.ICONIFIED);
    }//GEN-LAST:event_minimizedBActionPerformed

    private void closeBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBActionPerformed
        dispose();
    }//GEN-LAST:event_closeBActionPerformed

    private void maximizedBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_maximizedBActionPerformed
        // The flag is flipped first, so the branches below act on the new state: true means the
        // frame is being maximized now.
        maximized = !maximized;
        if (maximized) {
            maximizedB.setIcon(Constant.restore);
            maximizedB.setRolloverIcon(Constant.on_restore);
        } else {
            maximizedB.setIcon(Constant.maximize);
            maximizedB.setRolloverIcon(Constant.on_maximize);
        }
        if (maximized) {
            oldBounds = getBounds();
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // The maximized bounds are set to the usable desktop area before the state change, so
            // maximizing keeps clear of areas such as a taskbar.
            setMaximizedBounds(env.getMaximumWindowBounds());
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
        } else {
            // The maximize bit is cleared before the saved bounds are applied, so the state change
            // does not override setBounds.
            setExtendedState(getExtendedState() & ~JFrame.MAXIMIZED_BOTH);
            setBounds(oldBounds);
        }
    }//GEN-LAST:event_maximizedBActionPerformed

    private void formMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseMoved
        // There is no corner resizing when the frame is fixed-size or maximized.
        if (!isResizable() || maximized) {
            return;
        }
        if (evt.getModifiers() == MouseEvent.BUTTON1_DOWN_MASK) {
            return;
        }

        int lx = evt.getX(), ly = evt.getY();
        int width = getWidth(), height = getHeight();
        // The cursor is reset on every move, so the resize cursor shows only while the pointer is
        // in the corner zone.
        setCursor(Cursor.getDefaultCursor());

        if (lx > width - BORDER && ly > height - BORDER) {
            setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        }
    }//GEN-LAST:event_formMouseMoved

    private void formMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseDragged
        // A drag resizes only if mouseMoved last set the resize cursor, meaning the press began in
        // the corner zone.
        if (getCursor() == Cursor.getDefaultCursor()) {
            return;
        }

        int x = evt.getXOnScreen();
        int y = evt.getYOnScreen();
        // The new size is the pointer's screen position minus the frame origin: a frame at x=100
        // with the pointer at x=500 becomes 400 wide.
        setSize(x - getX(), y - getY());
    }//GEN-LAST:event_formMouseDragged

    private void titleBMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_titleBMouseDragged
        // Event coordinates are relative to titleB, which moves with the frame, so the offset from
        // the press point is the distance to move. A press at (50,10) and a drag event at (60,15)
        // move the frame by (10,5).
        int newX = getX() + (evt.getX() - startDragX);
        int newY = getY() + (evt.getY() - startDragY);
        setLocation(newX, newY);
    }//GEN-LAST:event_titleBMouseDragged

    private void titleBMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_titleBMousePressed
        startDragX = evt.getX();
        startDragY = evt.getY();
    }//GEN-LAST:event_titleBMousePressed

    /**
     * Returns the bounds of the device that strictly contains the frame's centre. If none does, it
     * returns the device whose centre is closest by squared distance, starting from the first
     * device. With screens spanning x 0–1920 and 1920–3840, a centre at x=1950 returns the second
     * screen.
     */
    public Rectangle getScreen() {
        int x = getX() + getWidth() / 2;
        int y = getY() + getHeight() / 2;

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screen = ge.getScreenDevices()[0].getDefaultConfiguration().getBounds();
        // (x*2 + width)/2 is the device's centre in integer arithmetic; squaring avoids a square
        // root, since only the ordering matters.
        double min = Math.pow((screen.x * 2 + screen.width) / 2 - x, 2) + Math.pow((screen.y * 2 + screen.height) / 2 - y, 2);

        for (GraphicsDevice gd : ge.getScreenDevices()) {
            GraphicsConfiguration gcs = gd.getDefaultConfiguration();
            Rectangle bounds = gcs.getBounds();
            if (x > bounds.x && y > bounds.y && x < bounds.x + bounds.width && y < bounds.y + bounds.height) {
                return bounds;
            }
            double dist = Math.pow((bounds.x * 2 + bounds.width) / 2 - x, 2) + Math.pow((bounds.y * 2 + bounds.height) / 2 - y, 2);
            if (dist < min) {
                min = dist;
                screen = bounds;
            }
        }
        return screen;
    }

    /**
     * Public entry point for clamping, used by show. The private handler ignores its event, so
     * passing null is harmless.
     */
    public void titleBMouseReleased() {
        titleBMouseReleased(null);
    }

    private void titleBMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_titleBMouseReleased
        Rectangle screen = getScreen();
        int x = getX();
        int y = getY();
        int originalX = x, originalY = y;

        // Left and top are clamped first, then right and bottom. A frame larger than the screen
        // therefore ends up aligned to the right and bottom edges.
        if (x < screen.x) {
            x = screen.x;
        }
        if (y < screen.y) {
            y = screen.y;
        }
        // On a screen from 0 to 1920, a 300-wide frame at x=1800 is moved to x=1620.
        if (x > screen.x + screen.width - getWidth()) {
            x = screen.x + screen.width - getWidth();
        }
        if (y > screen.y + screen.height - getHeight()) {
            y = screen.y + screen.height - getHeight();
        }

        original = null;
        // The frame is relocated, and the old position recorded, only when clamping actually
        // changed a coordinate.
        if (x != originalX || y != originalY) {
            original = new Point(originalX, originalY);
            setLocation(x, y);
        }
    }//GEN-LAST:event_titleBMouseReleased

    private void formMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseReleased
        // Resetting the cursor ends a corner resize: later drags do nothing until mouseMoved
        // enters the zone again.
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_formMouseReleased

    // Variables declaration//GEN-BEGIN:variables
    public javax.swing.JButton closeB;
    public javax.swing.JPanel controlP;
    public javax.swing.JButton maximizedB;
    public javax.swing.JButton minimizedB;
    public javax.swing.JButton titleB;
    public javax.swing.JPanel titleP;
    // End of variables declaration//GEN-END:variables
}
