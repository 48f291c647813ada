package tallaVan;

import jApp.DocumentPrinter;
import jApp.Rectangle2d;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Prints a region of the drawing with the Print Setup settings, on as many pages
 * as the scale needs (a scale of 0 or less fits it on one page), or only on the
 * first page when cropping at the paper.
 */
public class DraftPrinter extends DocumentPrinter
{
	private DraftDocument m_Document;
	private boolean m_SelectionOnly;
	private Rectangle2d m_Rect;
	private double m_Scale;
	private int m_CropMode;
	private boolean m_BlackAndWhite;

	/**
	 * @param selectionOnly print only the selected shapes
	 * @param rect region of the drawing to print
	 * @param scale paper size over drawing size; 0 or less fits the region on one page
	 * @param cropMode 1 crops at the paper: only the first page is printed
	 * @param blackAndWhite print every shape black
	 */
	public void configurePrinting(DraftDocument document, boolean selectionOnly, Rectangle2d rect, double scale, int cropMode, boolean blackAndWhite)
	{
		m_Document = document;
		m_SelectionOnly = selectionOnly;
		m_Rect = rect;
		m_Scale = scale;
		m_CropMode = cropMode;
		m_BlackAndWhite = blackAndWhite;
	}

	// the printable part of the page
	private Rectangle2D getArea(PageFormat pf)
	{
		return new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight());
	}

	private boolean isEmpty()
	{
		return m_Rect == null || m_Rect.x2 <= m_Rect.x1 || m_Rect.y2 <= m_Rect.y1;
	}

	private double getScale(Rectangle2D area)
	{
		if (m_Scale > 0)
			return m_Scale;
		return Math.min(area.getWidth() / (m_Rect.x2 - m_Rect.x1), area.getHeight() / (m_Rect.y2 - m_Rect.y1));
	}

	private int getColumns(Rectangle2D area)
	{
		return Math.max(1, (int) Math.ceil((m_Rect.x2 - m_Rect.x1) * getScale(area) / area.getWidth() - 1e-9));
	}

	private int getRows(Rectangle2D area)
	{
		return Math.max(1, (int) Math.ceil((m_Rect.y2 - m_Rect.y1) * getScale(area) / area.getHeight() - 1e-9));
	}

	public int getNumberOfPages(PageFormat pageFormat)
	{
		if (isEmpty() || m_CropMode == 1)
			return 1;
		Rectangle2D area = getArea(pageFormat);
		return getColumns(area) * getRows(area);
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		if (super.print(graphics, pageFormat, pageIndex) != PAGE_EXISTS)
			return NO_SUCH_PAGE;
		if (isEmpty())
			return PAGE_EXISTS;

		Rectangle2D area = getArea(pageFormat);
		double s = getScale(area);
		int columns = getColumns(area);
		int column = pageIndex % columns, row = pageIndex / columns;

		// pages run left to right, top to bottom; the drawing's y axis points down, as the page's
		Graphics2D g2 = (Graphics2D) graphics.create();
		g2.clip(area);
		g2.translate(area.getX() - column * area.getWidth(), area.getY() - row * area.getHeight());
		g2.scale(s, s);
		g2.translate(-m_Rect.x1, -m_Rect.y1);
		jApp.DocumentView.setQualityHints(g2);

		// on screen the colours may be inverted; paper is always black on white
		boolean inverted = ConfigParameters.m_InvertColors.booleanValue();
		if (inverted)
		{
			ColoredImage.setUseInverseColor(false, Color.BLACK, Color.WHITE);
			m_Document.getShapeSpace().clearAllCaches();
		}
		try
		{
			if (!m_SelectionOnly)
			{
				Graphics2D gi = (Graphics2D) g2.create();
				m_Document.paintBackGroundImages(gi);
				gi.dispose();
			}
			paintShapes(g2);
		}
		finally
		{
			if (inverted)
				((TallaVanApplication) m_Document.getApplication()).reconfigureAll();
			g2.dispose();
		}
		return PAGE_EXISTS;
	}

	// visible, printable layers, the last layer first, as on screen
	private void paintShapes(Graphics2D g2)
	{
		LinkedList<Layer> layers = m_Document.getShapeSpace().getLayers();
		for (int i = layers.size() - 1; i >= 0; i--)
		{
			Layer layer = layers.get(i);
			if (!layer.isVisible() || !layer.isPrintable())
				continue;
			Color color = m_BlackAndWhite ? Color.BLACK : layer.getUseColor() ? layer.getColor() : null;
			RenderContext hints = new RenderContext(color, false, false, false, layer, true);
			if (m_SelectionOnly)
			{
				for (Iterator s = m_Document.getSelection().listIterator(); s.hasNext();)
					((DraftShape) s.next()).paint(g2, hints, null);
			}
			else
				m_Document.getShapeSpace().getRootGroup().paint(g2, hints, null);
		}
	}
}
