package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

/**
	Where and how a shape argument was picked, filled in by the solver's getArg* accessors.
*/
public class RuleArgDetails
{
	public Point2d		point;
	public DraftShape	shape;
	public Layer		layer;
	public int			orderNo;
	public int			segment;
}
