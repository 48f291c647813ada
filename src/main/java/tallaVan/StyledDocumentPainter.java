/*
 * Turns a Swing styled document into one filled Area of glyph outlines, stacking lines top to
 * bottom from the origin. render resets the per-pass state and walks the element tree depth-first.
 * Each leaf's text becomes TextRun objects, either the whole leaf or one character at a time, each
 * with a TextLayout built from the leaf's font attributes. A newline, or the end of the document,
 * makes endOfLineProcessing lay out the gathered runs as one line. That step unions their outlines
 * into m_Area and advances the vertical position, width, height and line metrics read by the
 * getters.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class StyledDocumentPainter
{
	/**
	 * One piece of text on the current line, kept with its attributes and the layout used for both
	 * measuring and outlining.
	 */
	public static class TextRun
	{
		public TextRun(String text, AttributeSet attributes, TextLayout layout)
		{
			m_Text = text;
			m_Layout = layout;
			m_Attributes = attributes;
		}
		
		public TextLayout m_Layout;
		public AttributeSet m_Attributes;
		public String m_Text;
	}
	
	public StyledDocumentPainter() {}
	
    protected StyledDocument m_StyledDocument;
    protected FontRenderContext m_FontRenderContext;
    protected double m_PositionX, m_PositionY, m_Width, m_Height, m_Baseline, m_Leading;
    protected LinkedList<StyledDocumentPainter.TextRun> m_TextRuns;
    protected boolean m_FirstLine;
    protected double m_FirstLineAscent;
    protected double m_FirstLineDescent;
    protected double m_LastLineAscent;
    protected double m_LastLineDescent;
    protected int m_Justification;
    protected int m_MaxFontSize;
    Area m_Area;
    
    
    private double getFirstLineAscent() { return m_FirstLineAscent; }
	private double getFirstLineDescent() { return m_FirstLineDescent; }
	private double getLastLineAscent() { return m_LastLineAscent; }
	private double getLastLineDescent() { return m_LastLineDescent; }
	
	public Point2d getSize() { return new Point2d(m_Width, m_Height); }
	public double getWidth() { return m_Width; }
	public double getHeight() { return m_Height; }
	public double getBaseLine() { return m_Baseline; }
	public int getMaxFontSize() { return m_MaxFontSize; }

/////////////////
// entry point //
/////////////////
    public Area render(StyledDocument _document, int justification, boolean oneByOne)
    {
    	m_Area = new Area();
    	m_Justification = justification;
    	m_FirstLine = true;
    	m_Baseline = 0;
    	m_Leading = 0;
        m_Width = 0;
        m_Height = 0;
        m_MaxFontSize = 0;
        m_PositionX = 0;
        m_PositionY = 0;
        m_StyledDocument = _document;
        m_TextRuns = new LinkedList<StyledDocumentPainter.TextRun>();
        // No transform, with anti-aliasing and fractional metrics on, so advances are not rounded
        // to whole pixels.
        m_FontRenderContext = new FontRenderContext (null, true, true);
        renderLeaf(m_StyledDocument.getDefaultRootElement(), oneByOne);
        // Flushes the runs of a final line that has no trailing newline.
        endOfLineProcessing();
        
    	m_FontRenderContext = null;
    	m_TextRuns = null;
        return m_Area;
    }
    
    protected void render(StyledDocumentPainter.TextRun run, double x, double y)
	{
    	// The layout outline is relative to its own baseline origin, so y here is the baseline
    	// position.
    	Shape ol = run.m_Layout.getOutline(Transform2d.getTranslateInstance(x, y));
    	m_Area.add(new Area(ol));
	}

    
    private void renderLeaf(Element element, boolean oneByOne)
    {
        if (element == null) return;
        if (!element.isLeaf()) {
            int count = element.getElementCount();
            for (int i = 0; i < count; i++) {
                Element child = element.getElement(i);
                renderLeaf(child, oneByOne);
            }
        } 
        else {
            String text = "";
            int start = element.getStartOffset();
            while (start < element.getEndOffset()) {
                try {
                    // Without oneByOne the whole leaf is read at once, so the loop runs a single
                    // time.
                    int length = oneByOne ? 1 : (element.getEndOffset() - element.getStartOffset());
                    text = m_StyledDocument.getText(start, length);
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
                start += text.length();
                boolean newline = text.endsWith("\n");
                // The newline itself is never laid out, so a leaf holding only "\n" adds no run
                // but still ends the line.
                if(newline) text = text.substring(0, text.length() - 1);
                
                if (text.length() > 0) {
                	AttributeSet attributes = element.getAttributes();
                	Font font = StyleContext.getDefaultStyleContext().getFont(attributes);
                	m_MaxFontSize = Math.max(m_MaxFontSize, font.getSize());
                	TextLayout layout = new TextLayout(text, font, m_FontRenderContext);
                	m_TextRuns.add( new TextRun(text, attributes, layout) );
                }
                if(newline) endOfLineProcessing();
            }
        }
    }
    
    private void endOfLineProcessing()
    {
    	// A line with no runs returns before moving m_PositionY, so consecutive newlines add no
    	// vertical space.
    	if(m_TextRuns.isEmpty()) return;
    	
		float maxAscent = 0;
		float maxDescent = 0;
		float maxLeading = 0;
		for(StyledDocumentPainter.TextRun tr : m_TextRuns) {
			TextLayout tl = tr.m_Layout;
			
			float asc = tl.getAscent();
			float desc = tl.getDescent();
			float lead = tl.getLeading();
			// The ascent used for the line is each run's ascent minus its own descent, and the
			// line height below is built from these reduced ascents.
			asc -= desc;
			
			maxAscent = Math.max(maxAscent, asc);
			maxDescent = Math.max(maxDescent, desc);
			maxLeading = Math.max(maxLeading, lead);
		}
		
		// right-justified lines are laid out backwards from the origin, last run first
		double sgn;
		LinkedList<StyledDocumentPainter.TextRun> lst;
		if(m_Justification==StyleConstants.ALIGN_RIGHT) {
			sgn = -1.0;
			lst = new LinkedList<StyledDocumentPainter.TextRun>();
			for(StyledDocumentPainter.TextRun tl : m_TextRuns) lst.addFirst(tl);
		}
		else {
			sgn = 1;
			lst = m_TextRuns;
		}

		for(StyledDocumentPainter.TextRun tr : lst) {
			double olw = tr.m_Layout.getAdvance();
			// For left alignment (sgn 1) x is m_PositionX. For right alignment (sgn -1) x is
			// m_PositionX minus the advance, so with an advance of 30 the first reversed run spans
			// -30 to 0 and the next one ends at -30.
			render(tr, m_PositionX + ((sgn * olw) - olw) / 2, m_PositionY + m_Leading + maxAscent);
			if(olw > 0) m_PositionX += sgn * olw;
		}

		// Only the first line with a nonzero ascent sets the baseline.
		if(m_Baseline==0) m_Baseline = maxAscent;
		
		if(m_FirstLine) {
			m_FirstLineAscent = maxAscent;
			m_FirstLineDescent = maxDescent;
		}
		
		m_FirstLine = false;
		m_LastLineAscent = maxAscent;
		m_LastLineDescent = maxDescent;
	    m_PositionY += maxAscent + maxDescent + m_Leading;
	    m_Height = m_PositionY;
	    // Right-aligned lines end at a negative x, so the absolute value gives the width.
	    m_Width = Math.max(Math.abs(m_PositionX), m_Width);
	    
		m_PositionX = 0;
		// The largest leading is stored so it is applied above the next line.
		m_Leading = maxLeading;
		m_TextRuns.clear();
    }

	public double getFirstAscent() { return m_FirstLineAscent; }
	public double getFirstDescent() { return m_FirstLineDescent; }
	public double getLastAscent() { return m_LastLineAscent; }
	public double getLastDescent() { return m_LastLineDescent; }
}
