package tallaVan;

import jApp.Point2d;

import java.awt.geom.GeneralPath;

/**
	A shape that can form (part of) the boundary of a hatched area. AreaEngine chains the open
	boundaries end to end: end 1 is the start of the shape's path, end 2 its end.
*/
public interface AreaBoundaryInterface
{
	boolean isClosedPath();

	// end 1 or 2 of the path
	Point2d getPathEnd(int end);

	// appends the path to gp, traced from the given end (0 for a closed path)
	void addPath(GeneralPath gp, int end);
}
