package jApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out left to right at their preferred widths, each as high
 * as the container; unlike BoxLayout it needs no target and ignores maximum sizes.
 */
public class BetterBoxLayout implements LayoutManager {
    private final int m_Height;

    /** @param height the least height of the row */
    public BetterBoxLayout(int height) {
        m_Height = height;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int w = 0;
        int h = m_Height;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            w += d.width;
            h = Math.max(h, d.height);
        }
        Insets in = parent.getInsets();
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x = in.left;
        int h = parent.getHeight() - in.top - in.bottom;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible())
                continue;
            int w = c.getPreferredSize().width;
            c.setBounds(x, in.top, w, h);
            x += w;
        }
    }
}
