package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The start-up splash: an image with an HTML text laid over it. It stays up until
 * closeSplash() is called, but at least for the delay given to flashSplash().
 */
public class SplashScreen {
    private static JWindow m_Window;
    private static long m_CloseNotBefore;

    /** Shows the icon with htmlText over it (insets from the left and bottom) for at least delay ms. */
    public static void flashSplash(int delay, ImageIcon icon, String htmlText, int leftInset, int bottomInset) {
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        JLayeredPane pane = new JLayeredPane();
        JLabel image = new JLabel(icon);
        image.setBounds(0, 0, w, h);
        pane.add(image, JLayeredPane.DEFAULT_LAYER);
        JLabel text = new JLabel(htmlText);
        text.setVerticalAlignment(SwingConstants.TOP);
        text.setBounds(leftInset, 10, Math.max(0, w - leftInset - 10), Math.max(0, h - bottomInset - 10));
        pane.add(text, JLayeredPane.PALETTE_LAYER);
        m_Window = new JWindow();
        m_Window.setContentPane(pane);
        m_Window.setSize(w, h);
        Application.centerWindow(m_Window);
        m_Window.setVisible(true);
        m_CloseNotBefore = System.currentTimeMillis() + delay;
    }

    public static void closeSplash() {
        final JWindow window = m_Window;
        if (window == null)
            return;
        m_Window = null;
        long wait = m_CloseNotBefore - System.currentTimeMillis();
        if (wait <= 0) {
            window.dispose();
            return;
        }
        Timer timer = new Timer((int) wait, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                window.dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
