package tallaVan.e2;

/**
	Kind of a spline segment; CONTROL_POINT marks the control points of the segment before it.
*/
public enum SegmentType
{
	LINEAR_SEGMENT,
	QUADRATIC_SEGMENT,
	CUBIC_SEGMENT,
	SPLINE_SEGMENT,
	CONTROL_POINT
}
