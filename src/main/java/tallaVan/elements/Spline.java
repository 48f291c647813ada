package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

/**
 *  <p>
 *  <code>Spline</code> is a shape made of a sequence of segments, that may or
 *  may not be closed and may carry an arrow at either end.
 *
 *@see       Arrow
 *@see       LineStyle
 *@see       Segment
 */
public final class Spline extends ArrowedShape implements Serializable
{
    static final long serialVersionUID = 1L;

    private Segment m_Segments[];
    private boolean m_IsClosed = false;
    private transient double m_Length;

    @Override
    public tallaVan.e2.Spline converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
    {
        // The style is found by name in the target space, so line styles must be converted first,
        // as ShapeSpace does. A null m_LineStyle throws here.
        tallaVan.e2.LineStyle lineStyle = space.getLineStyle(this.m_LineStyle.m_Name);
        tallaVan.e2.Arrow arrow1 = null;
        if (this.m_Arrow1 != null) {
            arrow1 = m_Arrow1.converToNewElements();
        }
        tallaVan.e2.Arrow arrow2 = null;
        if (this.m_Arrow2 != null) {
            arrow2 = m_Arrow2.converToNewElements();
        }
        // Segments convert one to one in order. Arrows that are absent stay null.
        tallaVan.e2.Segment[] segs = new tallaVan.e2.Segment[this.m_Segments.length];
        int index = 0;
        for (Segment segment : m_Segments){
            segs[index++] = segment.converToNewElements();
        }
        tallaVan.e2.Spline newSpline = new tallaVan.e2.Spline(lineStyle, segs, m_IsClosed, arrow1, arrow2);
        return newSpline;
    }

}
