/*
 * Draws a button as a rounded rectangle in its own fill colour, darker while pressed and gray when
 * disabled, and then lets the standard button paint its text on top.
 */
package quatevia.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/** Bouton dessine en rectangle arrondi de sa couleur de fond, grise quand il est inactif. */
public class RoundButton extends JButton {
    private static final long serialVersionUID = 1L;

    private static final int ARC = 16;

    private final Color fill;

    public RoundButton(String text, Color fill) {
        super(text);
        this.fill = fill;
        setFont(Theme.bodyFont());
        // Without this, the look and feel would paint its own rectangular background over the
        // rounded shape.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorder(new EmptyBorder(6, 14, 6, 14));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // This works on a copy, so the antialiasing hint and the colour do not carry into
        // super.paintComponent, which paints the label on g.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (!isEnabled()) {
            g2.setColor(Color.GRAY);
        } else {
            g2.setColor(getModel().isPressed() ? fill.darker() : fill);
        }
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
        g2.dispose();
        super.paintComponent(g);
    }
}
