/*
 * Paints a label's ordinary content through an alpha composite so the whole label draws
 * semi-transparent, at 0.9 unless setOpacity stores another value and repaints. The main method
 * only opens an empty black 300 by 300 frame and prints whether an image file exists in the
 * working directory.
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
import javax.swing.WindowConstants;

public class OpacityImageButton extends JLabel {
    private static final long serialVersionUID = 1L;
    private ImageIcon image;
    private float opacity = .9f;
    
    @Override
    protected void paintComponent(Graphics g) {
        // A copy is drawn on so the composite never leaks into the caller's Graphics; getInstance
        // rejects alpha outside 0.0 to 1.0, so setOpacity's value must stay in that range.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        super.paintComponent(g2d);
        g2d.dispose();
        
    }

    
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        repaint();
    }

    
    public static void main(String[] args) {
        JFrame frame = new JFrame("Opacity Image Button");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(300, 300);
        frame.getContentPane().setBackground(Color.BLACK);
        
        File filepic = new File("nachatech-new-design-reversal.png");
        System.out.println(filepic.exists());
        
        frame.setVisible(true);
    }
}
