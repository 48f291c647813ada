package tallaVan;

import jApp.Point2d;

/**
	Small vector helpers.
*/
public final class Func
{
	// vector from p0 to p1
	public static Point2d delta(Point2d p0, Point2d p1)
	{
		return new Point2d(p1.x - p0.x, p1.y - p0.y);
	}

	// p moved by d
	public static Point2d move(Point2d p, Point2d d)
	{
		return new Point2d(p.x + d.x, p.y + d.y);
	}

	public static Point2d scale(Point2d p, double s)
	{
		return new Point2d(p.x * s, p.y * s);
	}

	// an arc angle within (-2pi, 2pi]; a vanishing angle is taken as a full turn
	public static double modAngle(double a)
	{
		double pi2 = 2.0 * Math.PI;
		while (a > pi2)
		{
			a -= pi2;
		}
		while (a < -pi2)
		{
			a += pi2;
		}
		if (Math.abs(a) < 1e-06)
		{
			a = pi2;
		}
		return a;
	}
}
