package tallaVan;

import jApp.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Redirect all System.out and System.err output to an internal window.
 */
public class JavaConsole {
	private static boolean m_ConsoleMinimized;
	private static JFrame m_ConsoleWindow;
	private static JTextPane m_ConsoleTextPane;
	private static StyledDocument m_StyledDoc;
	private static PrintStream m_OldOut;
	private static PrintStream m_OldErr;
	private static int m_OutputBufferLimit = 100000;
	
	/**
	 * Output stream that appends every write to the console window's document, in green for
	 * standard output and red for standard error.
	 */
	private static class RedirectingStream extends OutputStream {
		private Style m_Style;
		private boolean m_IsErrStream;
		
		RedirectingStream(boolean asErrStream) {
			m_IsErrStream = asErrStream;
		}
		
		/**
		 * Built lazily because the document only exists after openConsole has created the window;
		 * the style is made once per stream.
		 */
		private void createStyle() {
			if(m_Style == null) {
				m_Style = m_StyledDoc.addStyle("StyleName", null);
				StyleConstants.setFontFamily(m_Style, "Monospaced");
				StyleConstants.setFontSize(m_Style, 14);
				StyleConstants.setBackground(m_Style, Color.black);
				StyleConstants.setForeground(m_Style, m_IsErrStream?Color.red:Color.green);
			}
		}
		
		public void write(int b) throws IOException {
			write(new byte[] {(byte)b});
		}
		
		public void write(byte[] b) throws IOException {
			write(b,0,b.length);
		}
		
		 public void write(byte[] b, int offset, int len) throws IOException {
			 try {
				 // Creates the window on the first write without showing it, so the document
				 // exists before createStyle and the insert.
				 openConsole(false);
				 
				 createStyle();
				 m_StyledDoc.insertString(m_StyledDoc.getLength(), new String(b,offset,len), m_Style);
				 // Keeps the text near the limit by dropping the oldest tenth. For example, 100005
				 // characters become 90005 after removing the first 10000.
				 if(m_StyledDoc.getLength() > m_OutputBufferLimit) {
					 m_StyledDoc.remove(0, m_OutputBufferLimit/10);
				 }
			 } catch(BadLocationException e) {
				// Goes to the original error stream, because System.err may be this console.
				e.printStackTrace(m_OldErr);
			 }
		}
	}
	
	static PrintStream createOutStream(PrintStream oldOut) {
		m_OldOut = oldOut;
		return new PrintStream(new RedirectingStream(false));
	}
	
	static PrintStream createErrStream(PrintStream oldErr) {
		m_OldErr = oldErr;
		return new PrintStream(new RedirectingStream(true));
	}
	
	/**
	 * @param showConsole if true, make console window visible.
	 * if false, do not make window visible, but do create or update it.<br>
	 * <code>openConsole(true)</code> is the same as <code>openConsole(true,false,false)</code>
	 */
	public static void openConsole(boolean showConsole) {
		openConsole(showConsole,false,false);
		
	}
	
	/**
	 * @param showConsole if true, make console window visible.
	 * if false, do not make window visible, but do create or update it.
	 * @param forceFront force window to be in front
	 * @param toggle if window is visible, make it invisible, or vice versa. 
	 */
	public static void openConsole(boolean showConsole,boolean forceFront,boolean toggle) {
		if(m_ConsoleWindow == null) {
			m_ConsoleWindow = new JFrame("Java Console");
			m_ConsoleWindow.addWindowStateListener(new WindowStateListener() {
				public void windowStateChanged(WindowEvent we) {
					// Remembers whether the window is iconified so a toggle can tell a minimized
					// window from a hidden one.
					m_ConsoleMinimized = (we.getNewState()==JFrame.ICONIFIED);
				}
			});
			// Closing only hides the window, so later output keeps going to the same document.
			m_ConsoleWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			
			m_ConsoleTextPane = new JTextPane();
			
			m_ConsoleTextPane.setBackground(Color.black);
			
			m_ConsoleTextPane.setBorder(BorderFactory.createLineBorder(Color.black,2));
			
			m_StyledDoc = m_ConsoleTextPane.getStyledDocument(); 

			m_ConsoleTextPane.setPreferredSize(new Dimension(644,488));
			m_ConsoleWindow.add(new JScrollPane(m_ConsoleTextPane));

			m_ConsoleWindow.pack();
			Application.centerWindow(m_ConsoleWindow);
		}

		// Showing takes precedence; toggle applies only when showConsole is false or the window is
		// already visible.
		if(showConsole && !m_ConsoleWindow.isVisible()) {
			m_ConsoleWindow.setVisible(true);
		} else if(toggle) {
			// While minimized, a toggle keeps the window visible instead of hiding it.
			m_ConsoleWindow.setVisible(m_ConsoleMinimized || !m_ConsoleWindow.isVisible());
		}
		if(forceFront) {
			m_ConsoleWindow.toFront();
		}
	}
}
