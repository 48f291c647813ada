package tallaVan.elements;

/**
	Segment kinds of the old serialised splines (enum constants are serialised by name).
*/
public enum SegmentType
{
	LINEAR_SEGMENT,
	QUADRATIC_SEGMENT,
	CUBIC_SEGMENT,
	SPLINE_SEGMENT,
	CONTROL_POINT
}
