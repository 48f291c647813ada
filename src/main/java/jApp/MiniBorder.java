/*
 * Draws a one-pixel outline inside a fixed 2-pixel inset around a button: dark while it is
 * selected or pressed, light on rollover. getInstance hands out one shared instance, which works
 * because the border keeps no state.
 */
package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/** A thin border for small tool buttons: a line shows when the button is selected, pressed or rolled over. */
public class MiniBorder extends AbstractBorder {
    private static final MiniBorder INSTANCE = new MiniBorder();

    public static Border getInstance() {
        return INSTANCE;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(2, 2, 2, 2);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The component must be an AbstractButton, or this cast fails.
        ButtonModel model = ((AbstractButton) c).getModel();
        // && binds before ||, so a press counts only while the button is armed. A button that is
        // not selected, pressed or rolled over gets no line.
        if (model.isSelected() || model.isPressed() && model.isArmed())
            g.setColor(Color.DARK_GRAY);
        else if (model.isRollover())
            g.setColor(Color.LIGHT_GRAY);
        else
            return;
        // Using width - 1 and height - 1 keeps the right and bottom edges inside the area.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
