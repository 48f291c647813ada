/*
 * Paints a DocumentView, either into a reusable offscreen VolatileImage or straight into a given
 * Graphics2D, and overlays the redraw time and heap figures in small grey text. The m_NeedRegen
 * flag records whether a new render is due: requestRegen sets it, and the buffered regenerate
 * clears it unless the render was cut short by a concurrent change. The buffer is guarded by
 * m_Lock: regenerate blocks until it holds the lock, and readers use lockRegenBuffer and
 * releaseRegenBuffer as a pair. Without a background thread, requestRegen asks the view to repaint
 * right away.
 */
package jApp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.VolatileImage;
import java.util.ConcurrentModificationException;

import javax.swing.SwingUtilities;

class Regenerator implements Runnable { 
	/**
	 * Static, so each new Regenerator replaces the font that all instances share.
	 */
	private static Font m_SmallFont;
	/**
	 * Set by disposeRegenBuffer so the next buffered regenerate builds a fresh image.
	 */
	private boolean reallocate;

	private static Runtime m_Runtime = Runtime.getRuntime();
	private boolean m_NeedRegen;
	private boolean m_Reset;
	private DocumentView m_View;
	private VolatileImage m_RegenBuffer;
	private Lock m_Lock;
	private Thread m_Thread;
	private long m_Time0;
	private boolean m_Running;
	
	Regenerator(DocumentView view, boolean background) {
		reallocate = false;
		m_Running = false;
		m_NeedRegen = true;
		m_Reset = false;
		m_Lock = new Lock();
		m_SmallFont = new Font("Helvetica", Font.PLAIN, 9);
		m_View = view;
		if (background) {
			m_Thread = new Thread(this, "Regenerator");
			// Priority one below that of the creating thread
			int priority = m_Thread.getPriority() - 1;
			priority = Math.min(Thread.MAX_PRIORITY,  priority);
			m_Thread.setPriority(priority);
			m_Thread.start();
		}
	}
	
	@Override
	public synchronized void run() {
	}
	
	synchronized void requestRegen() { 
		if (m_Thread != null) {
			while (!m_Running) {
				try {
					System.out.println("Waiting for regenerator to start");
					wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		m_Time0 = System.nanoTime();
		m_NeedRegen = true;
		if (m_Thread == null) {
			requestRepaint();
		}
		// Wakes any thread blocked in wait on this object, such as one in waitRequest.
		notifyAll(); 
	}
	
	boolean needRegen() { return m_NeedRegen; }
	
	/**
	 * Must run while this object's monitor is held, as wait requires. It returns at once when a
	 * regen is already pending.
	 */
	private void waitRequest() {
		try {
			if (!m_NeedRegen) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void requestRepaint() {
		if (m_Thread != null) {
			// With a background thread, the repaint is posted to the Swing event thread rather
			// than called from the current thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					m_View.repaint();
				}});
		} else {
			m_View.repaint();
		}
	}
	
	VolatileImage lockRegenBuffer() {
		// Returns null when the lock is not obtained; a non-null buffer must be handed back
		// through releaseRegenBuffer.
		if (m_Lock.lock()) {
			return m_RegenBuffer;
		} else {
			return null;
		}
	}
	
	void releaseRegenBuffer() { m_Lock.release(); }
	
	public void disposeRegenBuffer() {
		reallocate = true;
	}
	
	boolean regenerate() {
		boolean ok = true;
		m_Lock.lockAndWait();
		try {
			long t0 = System.currentTimeMillis();
			Rectangle r = m_View.getBounds();
			// A view with zero width or height is not drawn, yet the call still returns true and
			// clears the pending flag.
			if (r.width > 0 && r.height > 0) {
				int w = r.width;
				int h = r.height;
				// The buffer is rebuilt when it is missing, was disposed, has become incompatible
				// with the view's graphics configuration, or no longer matches the view's size;
				// otherwise it is reused.
				boolean rc = m_RegenBuffer == null || reallocate;
				reallocate = false;
				if (!rc) {
					rc = m_RegenBuffer.validate(m_View.getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE;
				}
				if (!rc) {
					rc = m_RegenBuffer.getWidth() != w || m_RegenBuffer.getHeight() != h;
				}
				if (rc) {
					m_RegenBuffer = m_View.createVolatileImage(w, h);
				}
				
				Graphics2D g = (Graphics2D)m_RegenBuffer.getGraphics();
				// The untransformed state is kept so that the overlay text is drawn in device
				// pixels at (2, 8) rather than in view coordinates.
				AffineTransform saved = g.getTransform();
								
				m_View.setViewCanvasHints(g);
				g.setColor(m_View.getViewBackground());
				g.fillRect(0,0,m_RegenBuffer.getWidth(), m_RegenBuffer.getHeight());
	
				m_View.updateViewTransform();
				AffineTransform vt = m_View.getViewTransform();
				g.setTransform(vt);
				
				m_View.regen(g, new Rectangle(0,0,w,h));
	
				long t2 = System.currentTimeMillis();

				g.setTransform(saved);
				
				g.setFont(m_SmallFont);
				g.setColor(Color.GRAY);
				String txt = "redraw " + (t2-t0) + " ms / " +
						(m_Runtime.freeMemory()/1024) + " / " +
						(m_Runtime.totalMemory()/1024) + " kB";
				int scale = 1;
				g.drawString(txt, 2*scale, 8*scale);
			}
		} catch (ConcurrentModificationException cme) {
			// The regen is reported as not done so that another one is needed
			System.out.println("REGEN: ConcurrentModificationException");
			ok = false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Regenerator Exception " + e.getMessage());
		}
		m_Lock.release();
		// A failed render leaves m_NeedRegen set, so the regen is still due.
		m_NeedRegen = !ok;
		return ok;
	}
	
	void regenerate(Graphics2D g) {
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
		g.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		g.setRenderingHint (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint (RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.setRenderingHint (RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		g.setRenderingHint (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g.setRenderingHint (RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
		
		long t0 = System.nanoTime();
		
		// Fill in background
		Rectangle r = m_View.getBounds();
		int h = r.height;
		int w = r.width;
		g.setColor(m_View.getViewBackground());
		g.fillRect(0,0,w,h);

		m_View.updateViewTransform();
		AffineTransform vt = m_View.getViewTransform();
		AffineTransform saved = g.getTransform();

		g.setTransform(vt);
		m_View.regen(g, new Rectangle(0,0,w,h));

		long t2 = System.nanoTime();

		g.setTransform(saved);
		
		g.setFont(m_SmallFont);
		g.setColor(Color.GRAY);
		// Dividing nanoseconds by 100000 gives tenths of a millisecond; 12,345,678 ns becomes 123,
		// and dividing by 10.0 shows 12.3 ms. Memory is shown in kB.
		String txt = "redraw " + ((t2-t0)/100000)/10.0 + " ms / " +
				(m_Runtime.freeMemory()/1024) + " / " +
				(m_Runtime.totalMemory()/1024) + " kB";
		int scale = 1;
		g.drawString(txt, 2*scale, 8*scale);
	}
}
