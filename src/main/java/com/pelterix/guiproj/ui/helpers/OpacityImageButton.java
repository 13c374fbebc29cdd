/*
 * A JLabel subclass that paints itself through a translucent SRC_OVER composite whose alpha can be
 * set, starting at 0.9; main opens a black test frame and prints whether an image file exists in
 * the working directory.
 */
package com.pelterix.guiproj.ui.helpers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

@Deprecated
public class OpacityImageButton extends JLabel {
    private static final long serialVersionUID = 1L;
	private ImageIcon image;
    private float opacity = 0.9f;

    @Override
    protected void paintComponent(Graphics g) {
        // Painting goes to a copy of the Graphics, so the composite does not carry over to other
        // painting, and the copy is disposed afterwards.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

        super.paintComponent(g2d);
        g2d.dispose();
    }

    /**
     * The value is not checked here; AlphaComposite.getInstance throws IllegalArgumentException
     * during painting when it falls outside 0 to 1.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        repaint();
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("Opacity Image Button");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(300, 300);
        frame.getContentPane().setBackground(Color.BLACK);
        
        File filepic = new File("nachatech-new-design-reversal.png");
        System.out.println(filepic.exists());
        frame.setVisible(true);
    }
}
