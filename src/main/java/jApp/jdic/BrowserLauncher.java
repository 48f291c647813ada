package jApp.jdic;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher {

    /** Hands the URL to java.awt.Desktop; IOException when this system offers no browser to Java. */
    public static void displayURL(String url) throws IOException, URISyntaxException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            throw new IOException("No web browser can be started on this system.\nPlease open " + url + " by hand.");
        Desktop.getDesktop().browse(new URI(url));
    }
}
