package tallaVan.commands;

/**
 * Kinds of snap points a shape offers in DraftShape.snapToPoint
 */
public enum SnapMode
	{
	/** end points, vertices, midpoints and quadrant points */
	SNAP_TO_END,
	/** centre points */
	SNAP_TO_CENTER
	}
