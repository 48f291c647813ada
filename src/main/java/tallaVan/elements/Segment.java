package tallaVan.elements;

import java.io.Serializable;

/**
 *  This object is used to store segments of the <code>Spline</code> class.
 *  Each segment holds a point and the type of the segment it belongs to.
 */
public final class Segment implements Serializable
{
    static final long serialVersionUID = 1L;

    /** Seg coordinates */
    double x, y;

    /** LINEAR_SEGMENT, QUADRATIC_SEGMENT, CUBIC_SEGMENT, SPLINE_SEGMENT, CONTROL_POINT. */
    SegmentType type;

    /**
     * Maps this segment's type to the tallaVan.e2 type of the same name; the coordinates pass
     * through unchanged.
     */
    public tallaVan.e2.Segment converToNewElements()
    {
        tallaVan.e2.SegmentType t = null;
        switch (type) {
            case CONTROL_POINT: {
                t = tallaVan.e2.SegmentType.CONTROL_POINT;
                break;
            }
            case LINEAR_SEGMENT: {
                t = tallaVan.e2.SegmentType.LINEAR_SEGMENT;
                break;
            }
            case QUADRATIC_SEGMENT: {
                t = tallaVan.e2.SegmentType.QUADRATIC_SEGMENT;
                break;
            }
            case CUBIC_SEGMENT: {
                t = tallaVan.e2.SegmentType.CUBIC_SEGMENT;
                break;
            }
            case SPLINE_SEGMENT: {
                t = tallaVan.e2.SegmentType.SPLINE_SEGMENT;
                break;
            }
            // A null type throws NullPointerException at the switch. Any other unmatched value
            // leaves t null, giving a new segment with a null type.
            default:
                break;
        }
        return new tallaVan.e2.Segment(x, y, t);
    }
}
