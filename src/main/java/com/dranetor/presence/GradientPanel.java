/*
 * A panel that fills itself with a two-colour linear gradient, running horizontally or vertically,
 * before drawing its children. The gradient reaches the end colour at three quarters of the
 * panel's size.
 */
package com.dranetor.presence;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GradientPanel extends javax.swing.JPanel {

    Color start, end;
    boolean horizontal;

    public GradientPanel(Color start, Color end, boolean horizontal) {
        this.start = start;
        this.end = end;
        this.horizontal = horizontal;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        GradientPaint gradient;
        if (horizontal) {
            // Acyclic, so in a 200-wide panel the colour changes over the first 150 px and the
            // last 50 px are solid end colour.
            gradient = new GradientPaint(0, 0, start, getWidth() * 3 / 4, 0, end, false);
        } else {
            gradient = new GradientPaint(0, 0, start, 0, getHeight() * 3 / 4, end, false);
        }
        g2d.setPaint(gradient);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        // Super is called after the fill so child components paint over the gradient.
        super.paint(g);
    }
}
