/*
 * Static 2D geometry helpers: vectors and angles, intersections of lines and circles, tangents
 * between two circles, fillet construction, clipping to an axis-aligned window, and bounds of an
 * affine-transformed rectangle. Lines are stored as two endpoints and circles as a center and a
 * radius, in nested classes with public mutable fields. The intersection methods return a point
 * array, or null when no point exists. The fillet methods build curves offset by the fillet radius
 * and intersect them with these routines. They then pick the candidate nearest a hint point with
 * findNearest and project it back onto the original curves. Angles are radians as Math.atan2
 * measures them.
 */
package geomath;

import jApp.Point2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public final class GeoMath {

public static final double ARCEPSILON=1.0E-6;
public static final double PIx2=Math.PI*2.0;
public static final double PId2=Math.PI/2;
static final double aepsilon=0.0;
/**
 * The line-line intersect scales this as a tolerance on the squared cross product; at zero, only
 * exactly parallel directions are rejected.
 */
static final double sqrEpsilon=0.0;

/**
 * When both values are nonzero and differ by at least Float.MIN_NORMAL, the difference is divided
 * by the sum of magnitudes; e.g. 100 and 100.5 give 0.5/200.5 ≈ 0.0025, which passes for epsilon
 * 0.01. Otherwise the absolute difference must be below epsilon times Float.MIN_NORMAL.
 */
public static boolean nearlyEqual(double a,double b,double epsilon)
{
	double absA = Math.abs(a);
	double absB = Math.abs(b);
	double diff = Math.abs(a - b);

	// This also accepts equal infinities, whose difference is NaN and would fail the tests below.
	if (a == b) return true;

	// near zero the relative error is meaningless, compare against the smallest normal value
	if (a != 0 && b != 0 && !(diff < Float.MIN_NORMAL))
	{
		if ((diff / (absA + absB)) < epsilon) return true;
		return false;
	}

	if (diff < (epsilon * Float.MIN_NORMAL)) return true;
	return false;
}

/**
 * Both lines pass through (k, k) with slopes 900 and 901, so they are nearly parallel and far from
 * the origin. The method prints slope-intercept, intersect and intersectx results and whether they
 * match exactly.
 */
public static void mainx(String args[]) throws Exception
{
	double k = 10000;

	double x1 = -1+k;
	double y1 = -900+k;
	double x2 = 1+k;
	double y2 = 900+k;
	double x3 = -1+k;
	double y3 = -901+k;
	double x4 = 1+k;
	double y4 = 901+k;
	double m1 = (y2-y1)/(x2-x1);
	double m2 = (y4-y3)/(x4-x3);
	double b1 = y1-m1*x1;
	double b2 = y3-m2*x3;

	double x_i = (b2-b1)/(m1-m2);
	double y_i = m1*x_i+b1;

	Point2d ip1 = intersect(new Line(x1,y1,x2,y2),new Line(x3,y3,x4,y4))[0];
	Point2d ip2 = intersectx(new Line(x1,y1,x2,y2),new Line(x3,y3,x4,y4))[0];
	System.out.println(x_i+" "+y_i);
	System.out.println(ip1.x+" "+ip1.y);
	System.out.println((x_i-ip1.x == 0.0)+" "+(y_i-ip1.y == 0.0));
	System.out.println((x_i-ip2.x == 0.0)+" "+(y_i-ip2.y == 0.0));
}

/**
 * Takes the minimum of each component separately, so the result can be neither input: (1,5) and
 * (3,2) give (1,2). One null argument yields a copy of the other.
 */
public static Point2d min(Point2d p1,Point2d p2){
	if (p1!=null && p2!=null) return new Point2d(Math.min(p1.x,p2.x),Math.min(p1.y,p2.y));
	if (p1==null) return new Point2d(p2);
	if (p2==null) return new Point2d(p1);
	throw new IllegalArgumentException("Both arguments to min() can't be null.");
}

public static Point2d max(Point2d p1,Point2d p2){
	if (p1!=null && p2!=null) return new Point2d(Math.max(p1.x,p2.x),Math.max(p1.y,p2.y));
	if (p1==null) return new Point2d(p2);
	if (p2==null) return new Point2d(p1);
	throw new IllegalArgumentException("Both arguments to max() can't be null.");
}

/**
 * Shortest gap between two angles that are within one turn of each other: 0.1 and 6.2 differ by
 * 6.1, which exceeds PI and becomes 2PI - 6.1 ≈ 0.18.
 */
public static double adistance(double a1,double a2)
{
	double a = Math.abs(a1-a2);
	if (a >= Math.PI)
	{
		a = PIx2 - a;
	}
	return a;
}

public static Point2d[] split(Point2d p1, Point2d p2, Point2d clue, double length)
{
	return split(p1, p2, clue, length, 0);
}

/**
 * Returns [base, point at distance length from base toward the other endpoint, other endpoint]. A
 * use of 0 picks the endpoint nearer clue as base, 1 picks p1, and any other value picks p2.
 * Length is not clamped, so a length past the far endpoint overshoots it. Coincident endpoints
 * give a middle point equal to base.
 */
public static Point2d[] split(Point2d p1, Point2d p2, Point2d clue, double length, int use)
{
	if (use == 0)
	{
		use = clue.distance(p1) < clue.distance(p2) ? 1 : 2;
	}
	Point2d base, point;
	if (use == 1)
	{
		base = p1;
		point = p2;
	}
	else
	{
		base = p2;
		point = p1;
	}
	final Point2d unit = unitVector(point.substract(base));
	final Point2d p = new Point2d(base.x + unit.x*length, base.y + unit.y*length);
	final Point2d[] pnts = new Point2d[3];
	pnts[0] = base;
	pnts[1] = p;
	pnts[2] = point;
	return pnts;
}

/**
 * Cohen-Sutherland clipping to the window [Vx1,Vx2] by [Vy1,Vy2], which assumes Vx1 <= Vx2 and Vy1
 * <= Vy2. Each point gets a region code made of the LEFT/RIGHT/BOTTOM/TOP bits.
 */
public static final class Clipper
{
	private double Vx1;
	private double Vx2;
	private double Vy1;
	private double Vy2;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 4;
	public static final int TOP = 8;

	public Clipper(double Vx1, double Vy1, double Vx2, double Vy2)
	{
		this.Vx1 = Vx1;
		this.Vx2 = Vx2;
		this.Vy1 = Vy1;
		this.Vy2 = Vy2;
	}

    /**
     * The incoming c is overwritten. x sets at most one of LEFT/RIGHT and y ORs in at most one of
     * BOTTOM/TOP, so (5,25) against a window of 10..20 gives LEFT|TOP = 9. A code of 0 means
     * inside or on the border.
     */
    public int outside(double x, double y, int c)
	{
		if (x < Vx1)
		{
			c = LEFT;
		}
		else if (x > Vx2)
		{
			c = RIGHT;
		}
		else
		{
			c = 0;
		}
		if (y < Vy1)
		{
			c |= BOTTOM;
		}
		else if (y > Vy2)
		{
			c |= TOP;
		}
		return c;
	}
	
	public Point2d[] clip(Point2d p1, Point2d p2)
	{
		return clip(p1.x, p1.y, p2.x, p2.y);
	}

	public Point2d[] clip(Line l)
	{
		return clip(l.x1,l.y1,l.x2,l.y2);
	}
	
	/**
	 * Each pass moves one outside endpoint onto the window edge for its first set bit, in the
	 * order LEFT, RIGHT, BOTTOM, TOP, and recomputes that endpoint's code. If both endpoints share
	 * an outside bit, the segment lies wholly beyond that edge and null is returned.
	 */
	public Point2d[] clip(double x1, double y1, double x2, double y2)
	{
		int c1 = 0;
		int c2 = 0;
		int c;
		double x = 0.0f;
		double y = 0.0f;

		c1 = outside(x1,y1,c1);
		c2 = outside(x2,y2,c2);

		while (c1 != 0 || c2 != 0)
		{
			if ((c1 & c2) != 0)
			{
				return null;
			}

			c = c1;
			// The first endpoint is moved first while it is outside; after that the second one is.
			if (c == 0) c = c2;

			if ((LEFT & c) != 0)
			{
				// x2 - x1 is nonzero here, because the other endpoint cannot also carry LEFT or
				// the shared-bit test would have returned. For example, (0,0)-(20,10) with Vx1 =
				// 10 gives y = 10*10/20 = 5.
				y = y1 + (y2 - y1) * (Vx1 - x1) / (x2 - x1);
				x = Vx1;
			}
			else if ((RIGHT & c) != 0)
			{
				y = y1 + (y2 - y1) * (Vx2 - x1) / (x2 - x1);
				x = Vx2;
			}
			else if ((BOTTOM & c) != 0)
			{
				x = x1 + (x2 - x1) * (Vy1 - y1) / (y2 - y1);
				y = Vy1;
			}
			else if ((TOP & c) != 0)
			{
				x = x1 + (x2 - x1) * (Vy2 - y1) / (y2 - y1);
				y = Vy2;
			}

			// Equal nonzero codes have already caused a return, so c == c1 identifies the first
			// endpoint without ambiguity.
			if (c == c1)
			{
				x1 = x;
				y1 = y;
				c1 = outside(x,y,c1);
			}
			else
			{
				x2 = x;
				y2 = y;
				c2 = outside(x,y,c2);
			}
		}
		Point2d[] t = new Point2d[2];
		// A NaN coordinate fails every comparison in outside(), so it gets code 0 and reaches this
		// point unchanged; such input yields null instead of NaN points.
		if (Double.isNaN(x1)) return null;
		if (Double.isNaN(y1)) return null;
		if (Double.isNaN(x2)) return null;
		if (Double.isNaN(y2)) return null;
		t[0] = new Point2d(x1,y1);
		t[1] = new Point2d(x2,y2);
		return t;
	}
	
	/**
	 * Returns a new array one element longer, with p appended, when p is inside or on the window;
	 * otherwise it returns t itself, so callers must use the return value.
	 */
	private Point2d[] codeAndCheck(Point2d t[],Point2d p)
	{
		if (outside(p.x,p.y,0)==0)
		{
			int n = t.length;
			Point2d t2[] = new Point2d[n+1];
			for (int i = 0; i < n; i++)
			{
				t2[i] = t[i];
			}
			t2[n] = p;
			t = t2;
			return t;
		}
		return t;
	}

	/**
	 * Appends at most the first two points of an intersection result. A null result leaves t
	 * unchanged.
	 */
	private Point2d[] codeAndCheck(Point2d t[],Point2d p[])
	{
		if (p!=null)
		{
			t = codeAndCheck(t,p[0]);
			if (p.length > 1)
			{
				t = codeAndCheck(t,p[1]);
			}
		}
		return t;
	}
	
	/**
	 * Each window edge is intersected with the circle as an infinite line, so the outside() filter
	 * is what limits the hits to the edge itself. A hit exactly at a corner can be added twice,
	 * once for each edge. The method returns null when no edge is crossed, including when the
	 * circle lies wholly inside the window.
	 */
	public Point2d[] clip(Circle c)
	{
		Point2d t[] = new Point2d[0];
		Point2d p[];
		p = intersect(new Line(Vx1,Vy1,Vx1,Vy2), c);
		t = codeAndCheck(t,p);
		p = intersect(new Line(Vx2,Vy1,Vx2,Vy2), c);
		t = codeAndCheck(t,p);
		p = intersect(new Line(Vx1,Vy1,Vx2,Vy1), c);
		t = codeAndCheck(t,p);
		p = intersect(new Line(Vx1,Vy2,Vx2,Vy2), c);
		t = codeAndCheck(t,p);
		if (t.length==0) return null;
		return t;
	}
}

public static Point2d unitVector(Point2d p)
{
	return unitVector(p, 1.0);
}

/**
 * Scales p to length s; (3,4) with s = 10 gives (6,8). A zero vector stays zero instead of causing
 * a division by zero.
 */
public static Point2d unitVector(Point2d p, double s)
{
	double f;
	double l = Math.sqrt(p.x*p.x + p.y*p.y);
	if (l == 0.0f) f = 0.0f;
	else f = s/l;
	return new Point2d(p.x*f,p.y*f);
}

public static Point2d vector(Point2d dir, double len)
{
	Point2d u = unitVector(dir);
	return new Point2d(len*u.x,len*u.y);
}

public static Point2d vector(Point2d base,Point2d end,double len)
{
	return vector(unitVector(end.substract(base)),len);
}

public static Point2d vector(double direction, double length)
{
	return new Point2d(
			length*Math.cos(direction),
			length*Math.sin(direction));
}

/**
 * Turns p a quarter turn counterclockwise in a y-up frame: (1,0) becomes (0,1).
 */
public static Point2d orthoVector(Point2d p)
{
	return new Point2d(-p.y, p.x);
}

public static Line orthoLine(Point2d base, Point2d dir)
{
	return new Line(base, base.add(orthoVector(dir)));
}

/**
 * Unlike adistance, this only brings the difference to 2PI or less and does not fold it past PI,
 * so 0.1 and 6.2 give 6.1.
 */
public static double angleDistance(double a1, double a2)
{
	double d = Math.abs(a1 - a2);
	while (d > PIx2)
	{
		d -= PIx2;
	}
	return d;
}

/**
 * True when the dot product is positive; perpendicular or zero vectors give false.
 */
public static boolean paradir(Point2d v1,Point2d v2)
{
	return (v1.x*v2.x+v1.y*v2.y)>0.0;
}

/**
 * Gives the same angle as atan2(dy, dx) in (-PI, PI]. When |dy| exceeds |dx|, it calls atan2 with
 * swapped arguments and shifts the result by PI/2; e.g. (0,-1) gives atan2(0,1) - PI/2 = -PI/2.
 */
public static double angle(double dx, double dy)
{
	if (Math.abs(dx) >= Math.abs(dy)) return Math.atan2(dy, dx);
		else
			if (dy > 0) return PId2-Math.atan2(dx,dy);
				else return Math.atan2(dx,-dy)-PId2;
}

/**
 * Returns the unsigned angle at b, in [0, PI]. Rays at 0.2 and -0.2 give a sweep of 2PI - 0.4 from
 * arcAngle, which folds to 0.4.
 */
public static double angle(Point2d b, Point2d p1, Point2d p2)
{
	double a1 = angle(b,p1);
	double a2 = angle(b,p2);
	double a = Math.abs(arcAngle(a1, a2, true));
	if (a > Math.PI)
	{
		a = PIx2-a;
	}
	return a;
}

public static double angle(double x0, double y0, double x1, double y1)
{
	return angle(x1-x0,y1-y0);
}

public static double angle(Point2d p0,Point2d p1)
{
	return angle(p1.x-p0.x,p1.y-p0.y);
}

public static double angle(Point2d p)
{
	return angle(p.x,p.y);
}

/**
 * Returns the radius vector of length r at angle a, turned -90 degrees when d is negative and +90
 * degrees otherwise, including d = 0.
 */
public static Point2d tangent_vector(double a, double d, double r)
{
	double vx = Math.cos(a)*r;
	double vy = Math.sin(a)*r;
	
	if (d < 0)
		return new Point2d(vy,-vx);
	else
		return new Point2d(-vy,vx);
}

public static Point2d tangent_vector(Point2d r, double d)
{
	if (d < 0)
		return new Point2d(r.y,-r.x);
	else
		return new Point2d(-r.y,r.x);
}

/**
 * Makes one 2PI adjustment only: with cw true, the result is made non-negative when a2 < a1; with
 * cw false, it is made non-positive when a1 < a2. For example, a1 = 3, a2 = 1, cw true gives 1 +
 * 2PI - 3 ≈ 4.28.
 */
public static double arcAngle(double a1,double a2,boolean cw)
{
	if (cw && (a2 < a1)) a2 += PIx2;
	if (!cw && (a1 < a2)) a2 -= PIx2;
	return a2-a1;
}

/**
 * On equal distances selectMax returns p1 and selectMin returns p2.
 */
public static Point2d selectMax(Point2d p, Point2d p1, Point2d p2)
{
	return p.distance_sqr(p1) < p.distance_sqr(p2) ? p2 : p1;
}	

public static Point2d selectMin(Point2d p, Point2d p1, Point2d p2)
{
	return (p.distance_sqr(p1) < p.distance_sqr(p2))? p1 : p2;
}

/**
 * Compares squared distances and keeps the first of equally near points. Returns -1 for a null
 * array or one with only null entries.
 */
public static int findNearestIndex(Point2d nearestTo, Point2d[] points)
{
	if (points == null) return -1;
	int nearest = -1;
	double d = 0;
	for(int i = 0; i < points.length; i++)
	{
		Point2d p = points[i];
		if (p != null)
		{
			double t = nearestTo.distance_sqr(p);
			if (nearest == -1 || t < d)
			{
				nearest = i;
				d = t;
			}
		}
	}
	return nearest;
}

/**
 * A null array gives null, but an array with no non-null entries gives nearestTo itself.
 */
public static Point2d findNearest(Point2d nearestTo, Point2d[] points)
{
	if (points == null) return null;
	Point2d nearest = null;
	double d = 0;
	for(int i = 0; i < points.length; i++)
	{
		Point2d p = points[i];
		if (p != null)
		{
			double t = nearestTo.distance_sqr(p);
			if (nearest == null || t < d)
			{
				nearest = points[i];
				d = t;
			}
		}
	}
	return (nearest != null)?nearest:nearestTo;
}

/**
 * The constructor clamps a negative radius to 0; setRadius and direct writes to r do not. The
 * fillet code relies on this clamp when it shrinks a radius by the fillet radius.
 */
public static final class Circle
{
	public double x;
	public double y;
	public double r;

	public Circle(Point2d cp, double r)
	{
		this(cp.x,cp.y,r);
	}
	
	public Circle(double x,double y,double r)
	{
		this.x = x;
		this.y = y;
		if (r < 0.0f) r = 0.0f;
		this.r = r;
	}
	
	public String toString()
	{
		return "Circle "+x+","+y+","+r;
	}
	
	public Point2d getCenter()
	{
		return new Point2d(x,y);
	}
	
	public void setCenter(Point2d p)
	{
		x = p.x;
		y = p.y;
	}
	
	public void setRadius(double r_)
	{
		r = r_;
	}
	
	public double getRadius()
	{
		return r;
	}
	
}

/**
 * Depending on the method, a Line is treated as an infinite line (side, distance, intersections)
 * or as a segment (contains, isOnSegment).
 */
public static final class Line
{
	public double x1;
	public double y1;
	public double x2;
	public double y2;

	/**
	 * Sign of the cross product of the direction with p - P1, with no tolerance (unlike sidetest).
	 * For the line (0,0)-(1,0), the point (0,1) gives t = 1, so the result is 1.
	 */
	public int side(Point2d p)
	{
		double dx1 = x2 - x1;
		double dy1 = y2 - y1;
		
		double dx2 = p.x - x1;
		double dy2 = p.y - y1;

		double t = dx1 * dy2 - dy1 * dx2;

		if (t > 0.0)
		{
			return 1;
		}
		if (t < 0.0)
		{
			return -1;
		}
		return 0;
	}
	
	public Line(Point2d p1, Point2d p2)
	{
		x1 = p1.x;
		y1 = p1.y;
		x2 = p2.x;
		y2 = p2.y;
	}
	
	public Line(double x1,double y1,double x2,double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public Line(Point2d p, double dx, double dy)
	{
		x1 = p.x;
		y1 = p.y;
		x2 = x1 + dx;
		y2 = y1 + dy;
	}

	/**
	 * Parallel copy of l, shifted by r along (dy, -dx) of its unit direction: l from (0,0) to
	 * (10,0) with r = 2 gives (0,-2)-(10,-2). A zero-length l gives NaN coordinates.
	 */
	public Line(Line l,double r)
	{
		double f;
		double dx = l.x2 - l.x1;
		double dy = l.y2 - l.y1;
		f = 1.0f / Math.sqrt(dx * dx + dy * dy);
		dx *= f;
		dy *= f;
		
		x1 = l.x1 + dy * r;
		y1 = l.y1 - dx * r;
		x2 = l.x2 + dy * r;
		y2 = l.y2 - dx * r;
	}
	
	/**
	 * Line through p perpendicular to l; the fillet code intersects it with l to find the foot of
	 * the perpendicular from p.
	 */
	public Line(Line l, Point2d p)
	{
		double dx = l.x2 - l.x1;
		double dy = l.y2 - l.y1;
		x1 = p.x;
		y1 = p.y;
		x2 = x1+dy;
		y2 = y1-dx;
	}
	
	public double length()
	{
		double dx = x2-x1;
		double dy = y2-y1;
		return Math.sqrt(dx*dx+dy*dy);
	}

	public double angle()
	{
		return GeoMath.angle(x1,y1,x2,y2);
	}
	
	/**
	 * Negative amounts lengthen the line, and a zero-length line is left unchanged. For example,
	 * (0,0)-(10,0) shortened by 2 and 3 becomes (2,0)-(7,0).
	 */
	public void shorten(double s1,double s2)
	{
		double dx = x2-x1;
		double dy = y2-y1;
		double l = Math.sqrt(dx*dx+dy*dy);
		if (l > 0.0f)
		{
			dx /= l;
			dy /= l;
			x1 += dx*s1;
			y1 += dy*s1;
			x2 -= dx*s2;
			y2 -= dy*s2;
		}
	}

	public Point2d getP1()
	{
		return new Point2d(x1,y1);
	}

	public Point2d getP2()
	{
		return new Point2d(x2,y2);
	}
	
	public void setP1(Point2d p)
	{
		x1 = p.x;
		y1 = p.y;
	}

	public void setP2(Point2d p)
	{
		x2 = p.x;
		y2 = p.y;
	}
	
	public String toString()
	{
		return "Line "+x1+","+y1+","+x2+","+y2;
	}

	private double sqr(double x)
	{
		return x * x;
	}

	/**
	 * |cross product| divided by the line's length: p (3,4) and the line (0,0)-(10,0) give
	 * |10*(0-4)| / 10 = 4. A zero-length line gives 0/0, which is NaN.
	 */
	public double distance(Point2d p)
	{		
		double x0 = p.x;
		double y0 = p.y;
		double d = Math.abs((x2 - x1) * (y1 - y0) - (x1 - x0) * (y2 - y1)) /
			Math.sqrt(sqr(x2 - x1) + sqr(y2 - y1));
		return d;
	}
	
	public Point2d direction()
	{
		return new Point2d(x2-x1,y2-y1);
	}

	/**
	 * With (dx,dy) the direction rotated, sidetest here yields the sign of the direction's dot
	 * product with p - P1 and with p - P2. They differ when p projects between the endpoints, and
	 * the distance from the line is ignored. For the segment (0,0)-(10,0), the point (5,7) gives
	 * 50 and -50, so the result is true.
	 */
	public boolean contains(Point2d p)
	{
		double dx = y2-y1;
		double dy = -(x2-x1);
		if (sidetest(dx,dy,p.x-x1,p.y-y1) != sidetest(dx,dy,p.x-x2,p.y-y2))
			return true;
		else
			return false;
	}

	public boolean isOnSegment(Point2d p)
	{
		double ux = p.x-x1;
		double uy = p.y-y1;
		double vx = x2-x1;
		double vy = y2-y1;

		// The tolerance is 0.1% of the largest signed component, not of the lengths. For P1 (0,0),
		// P2 (10,10) and p (5,5), it is 0.01; the cross product is 0 and the dot product is 100,
		// within [-0.01, 200.01], so the result is true.
		double epsilon = Math.max(Math.max(ux,uy),Math.max(vx,vy)) * 0.001;

		double crossproduct = uy * vx - ux * vy;
    
		if (Math.abs(crossproduct) > epsilon) return false;

		double dotproduct = ux * vx + uy * vy;

		if(dotproduct < -epsilon) return false;

		double squaredlengthba = vx * vx + vy * vy;

		if(dotproduct > squaredlengthba+epsilon) return false;

		return true;
	}

}

/**
 * Coefficients of the line equation a*x + b*y = c.
 */
public static class NormalizedForm
{
	public double a,b,c;
	
	public NormalizedForm(double a,double b,double c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
	}
}

/**
 * A non-vertical line gives slope form: (0,1)-(2,5) gives a = 2, b = -1, c = -1, that is 2x - y =
 * -1. A vertical line gives x = x1.
 */
public static NormalizedForm calcNormalizedForm(Line l)
{
	if (l.x1 != l.x2)
	{
		double a = (l.y1-l.y2)/(l.x1-l.x2);
		return new NormalizedForm(a,-1.0,a*l.x1-l.y1);
	}
	return new NormalizedForm(1.0,0.0,l.x1);
}

public static class Singularity extends Exception {}

/**
 * Solves the two forms by Cramer's rule. Equal slopes, including two vertical lines, make d zero
 * and return null.
 */
public static Point2d[] intersectx(Line l1,Line l2)
{
	double d,dx,dy;
	NormalizedForm n1,n2;

	n1 = calcNormalizedForm(l1);
	n2 = calcNormalizedForm(l2);
	
	d = n1.a*n2.b-n2.a*n1.b;
	dx = n1.c*n2.b-n2.c*n1.b;
	dy = n1.a*n2.c-n2.a*n1.c;

	if (d == 0.0) return null;

	Point2d[] p = new Point2d[1];
	p[0] = new Point2d(dx/d,dy/d);
	return p;
}

/**
 * The tolerance is a fixed 0.001 on the cross product, not scaled by vector length.
 */
static int sidetest(double dx1,double dy1,double dx2,double dy2)
{
	double t = dx1*dy2-dy1*dx2;
	double epsilon = 0.001;

	if (t > epsilon)
	{
		return 1;
	}
	if (t < -epsilon)
	{
		return -1;
	}
	return 0;
}

/**
 * Real roots, ascending when a > 0. Returns null for a negative discriminant and a single root
 * when it is exactly zero. Callers here pass a = k*k + 1, which is at least 1.
 */
private static double[] solveSecondDecree(double a, double b, double c)
{
	double d = b*b-4*a*c;
	if (d < 0)
	{
		return null;
	}
	a = 1.0/(2*a);
	double x[];
	if (d > 0)
	{
		x = new double[2];
		d = Math.sqrt(d);
		x[0] = (-b-d)*a;
		x[1] = (-b+d)*a;
	}
	else
	{
		x = new double[1];
		x[0] = -b*a;
	}
	return x;
}

public static Point2d[] intersect(Circle c,Line l)
{
	return intersect(l,c);
}

/**
 * Moves the line so the circle center is at the origin. It then writes the line as y = k*x + b, or
 * as x = k*y + b when the line is steeper than 45 degrees so that |k| <= 1. Substituting into x^2
 * + y^2 = r^2 gives (k^2+1)t^2 + 2kbt + b^2 - r^2 = 0. The line is infinite, so hits beyond its
 * endpoints are returned too.
 */
public static Point2d[] intersect(Line l,Circle c)
{
	l = new Line(
		l.x1-c.x,
		l.y1-c.y,
		l.x2-c.x,
		l.y2-c.y);
		
	double b,k,dx,dy;

	dx = l.x1-l.x2;
	dy = l.y1-l.y2;

	if (dx == 0.0f && dy == 0.0f) return null;
	double t[];

	// Example: center (5,5), r 5 and line (0,0)-(10,10) give dx = dy, so the else branch runs with
	// k = 1 and b = 0. Solving 2t^2 - 25 = 0 gives t = ±3.54, so the points are (1.46,1.46) and
	// (8.54,8.54).
	if (Math.abs(dx) > Math.abs(dy))
	{
		k = dy/dx;
		b = l.y1-k*l.x1;
		t = solveSecondDecree(k*k+1,2*k*b,b*b-c.r*c.r);
		if (t == null) return null;

		Point2d p[] = new Point2d[t.length];
		
		p[0] = new Point2d(t[0]+c.x,k*t[0]+b+c.y);
		if (Double.isNaN(p[0].x) || Double.isNaN(p[0].y)) System.out.println("BUG");
		if (t.length > 1)
		{
			p[1] = new Point2d(t[1]+c.x,k*t[1]+b+c.y);
			if (Double.isNaN(p[1].x) || Double.isNaN(p[1].y)) System.out.println("BUG");
		}
		return p;
	}
	else
	{
		k = dx/dy;
		b = l.x1-k*l.y1;
		t = solveSecondDecree(k*k+1,2*k*b,b*b-c.r*c.r);
		if (t == null) return null;

		Point2d p[] = new Point2d[t.length];
		
		p[0] = new Point2d(k*t[0]+b+c.x,t[0]+c.y);
		if (Double.isNaN(p[0].x) || Double.isNaN(p[0].y)) System.out.println("BUG");
		if (t.length > 1)
		{
			p[1] = new Point2d(k*t[1]+b+c.x,t[1]+c.y);
			if (Double.isNaN(p[1].x) || Double.isNaN(p[1].y)) System.out.println("BUG");
		}
		return p;
	}
}

/**
 * Works in a frame with c1 at the origin and the x axis toward c2. The chord of intersection lies
 * at x = (r1^2 - r2^2 + d^2)/(2d), with half-length y = sqrt(r1^2 - x^2). Circles at (0,0) and
 * (8,0) with radius 5 give x = 4, y = 3, so the points are (4,±3). Touching circles return two
 * equal points, and concentric circles return null.
 */
public static Point2d[] intersect(Circle c1,Circle c2)
{
	// calc distance between c1 and c2 centers
	double a = c2.x-c1.x;
	double b = c2.y-c1.y;
	double d = Math.sqrt(a*a+b*b);

	// if distance is > sum of radii, there is no intersection
	if (c1.r+c2.r < d)
	{
		return null;
	}

	if (d == 0.0f)
	{
		return null;
	}
	
	if (a == 0.0f && b == 0.0f && c1.r == c2.r)
	{
		return null;
	}
		
	// calc normalized vector of c1->c2
	double cos = a/d;
	double sin = b/d;
	
	// project circle center-points onto that vector
	double x = (c1.r*c1.r-c2.r*c2.r+d*d)/(2*d);
	double qy = c1.r*c1.r-x*x;

	// qy is negative when one circle lies inside the other, a case the sum-of-radii check does not
	// catch; e.g. r1 10, r2 2, d 3 give x = 17.5.
	if (qy < 0) return null;	

	double y = Math.sqrt(qy);

	// unrotate, translate result back to the center of c1
	Point2d p[] = new Point2d[2];
	p[0] = new Point2d(x*cos-y*sin + c1.x,x*sin+y*cos + c1.y);
	y=-y;
	p[1] = new Point2d(x*cos-y*sin + c1.x,x*sin+y*cos + c1.y);
	return p;
}

/**
 * The second line runs through p along l's direction turned +90 degrees, so the single returned
 * point is the foot of the perpendicular. It is null when l has zero length.
 */
public static Point2d[] normal(Point2d p,Line l) throws Singularity
{
	double dx = l.x2-l.x1;
	double dy = l.y2-l.y1;
	Line l2 = new Line(p.x,p.y,p.x-dy,p.y+dx);
	return intersect(l,l2);
}

/**
 *
 * Calc tangent lines through points of two circles.
 *
 * Any points on the circles can be given, they do not have to be on the boundary.
 *
 * @returns array of 2 points, the touching points of the tangent lines.
 *
 */
public static Point2d[] tangent(Circle c1,Point2d p1,Circle c2,Point2d p2)
{
	Point2d[] points = null;

	// Two zero radii give null. Otherwise the circles are swapped when needed so that c1 has a
	// nonzero radius.
	if (c1.r==0.0f)
	{
		if (c2.r==0.0f)
		{
			return null;
		}
		else
		{
			// c2 is not zero, change roles of c1 and c2
			Circle tc = c1;
			c1 = c2;
			c2 = tc;

			Point2d tp = p1;
			p1 = p2;
			p2 = tp;
		}
	}

	// c1 == center of c1
	double x1 = c1.x;
	double y1 = c1.y;

	// c2 == center of c2
	double x2 = c2.x;
	double y2 = c2.y;

	// v == xy vector from c1 to c2
	double vx = x2 - x1;
	double vy = y2 - y1;

	// l == length of v
	double l = Math.sqrt(vx*vx+vy*vy);
	
	// v1 == point on c1 to match with p1
	double v1x = p1.x - x1;
	double v1y = p1.y - y1;

	// v2 == point on c2 to match with p2
	double v2x = p2.x - x2;
	double v2y = p2.y - y2;

	double r1 = c1.r;
	double r2 = c2.r;
	
	// is there a tangent line
	if (l+Math.min(r1,r2) > Math.max(r1,r2))
	{
		// Neither circle may lie inside the other; otherwise null is returned.
		points = new Point2d[2];
	}
	else
	{
		return points;
	}
		
	// is tangent line open or close in direction of points
	// helper: v1 x v from c1 to c2
	if ((v1x*vy-v1y*vx)*(v2x*vy-v2y*vx) > 0.0f)
	{
		// Equal signs of the two cross products put both hint points on the same side of the
		// center line, which selects an outer tangent; opposite signs select an inner, crossing
		// tangent. On an outer tangent both touching points lie at the same angle a from their own
		// centers.
		double a = angle(0.0,0.0,vx,vy);

		double t = r2-r1;
		// For equal radii, a1 is exactly PI/2, so the touching points are the centers offset
		// perpendicular to the center line.
		double a1 = angle(0,0,Math.sqrt(l*l-t*t),r2-r1)+Math.PI/2;

		// Turns toward the side of the center line where p1 lies.
		if ((v1x*vy-v1y*vx) > 0.0f)
		{
			a -= a1;
		}
		else
		{
			a += a1;
		}
		
		double rx1 = x1+r1*Math.cos(a);
		double ry1 = y1+r1*Math.sin(a);
		
		double rx2 = x2+r2*Math.cos(a);
		double ry2 = y2+r2*Math.sin(a);

		points[0] = new Point2d(rx1,ry1);
		points[1] = new Point2d(rx2,ry2);
	}
	else
	{
		// closed tangent line
		double a = angle(0.0,0.0,vx,vy);

		// Inner tangents cross the center line at distance t from c1; l = 10, r1 = 2, r2 = 3 give
		// t = 4. If t < r1, the circles overlap and no inner tangent exists.
		double t = l*r1/(r1+r2);
		if (t*t-r1*r1 < 0) return null;
		// a1 satisfies cos a1 = r1/t. c2's touching point lies in the opposite direction, which is
		// why the subtractions follow.
		double a1 = angle(0,0,r1,Math.sqrt(t*t-r1*r1));

		if ((v1x*vy-v1y*vx) > 0.0f)
		{
			a -= a1;
		}
		else
		{
			a += a1;
		}

		double rx1 = x1+r1*Math.cos(a);
		double ry1 = y1+r1*Math.sin(a);
		
		double rx2 = x2-r2*Math.cos(a);
		double ry2 = y2-r2*Math.sin(a);
		
		points[0] = new Point2d(rx1,ry1);
		points[1] = new Point2d(rx2,ry2);
	}
	
	return points;
}

/**
 * Returns the new fill count. dst must have room for all of src, and a null src adds nothing.
 */
private static int concat(Point2d[] dst, Point2d[] src, int n)
{
	if (src == null) return n;
	for(int i = 0; i < src.length; i++)
	{
		dst[i+n] = src[i];
	}
	return n+src.length;
}

/**
 * The fillet center lies at distance r1 ± r from c1 and r2 ± r from c2, so four pairs of offset
 * circles give up to eight candidates. The candidate nearest tip becomes the center. Each touching
 * point is the hit, nearest the center, of the line from that circle's center through it. The
 * result is [center, point on c1, point on c2].
 */
public static Point2d[] fillet(Circle c1, Circle c2, Point2d tip, double r)
{
	Circle c11 = new Circle(c1.x,c1.y,c1.r+r);
	Circle c12 = new Circle(c1.x,c1.y,c1.r-r);
	Circle c21 = new Circle(c2.x,c2.y,c2.r+r);
	Circle c22 = new Circle(c2.x,c2.y,c2.r-r);
	Point2d pnts[] = new Point2d[8];
	int n = 0;
	Point2d t[] = intersect(c11,c21);
	n = concat(pnts,t,n);
	t = intersect(c11,c22);
	n = concat(pnts,t,n);
	t = intersect(c12,c21);
	n = concat(pnts,t,n);
	t = intersect(c12,c22);
	n = concat(pnts,t,n);
	// Unfilled slots are null and skipped. With none filled, findNearest would return tip itself,
	// which is why n is tested as well.
	Point2d px = findNearest(tip,pnts);
	if (n == 0 || px == null) return null;
	Point2d res[] = new Point2d[3];
	res[0] = px;
	t = intersect(new Line(c1.getCenter(), px),c1);
	res[1] = findNearest(px,t);
	t = intersect(new Line(c2.getCenter(), px),c2);
	res[2] = findNearest(px,t);
	return res;
}

/**
 * Uses the same scheme with l offset by ±r. The point on l is the foot of the perpendicular from
 * the center, found with Line(l, px). The result is [center, point on l, point on c], or null.
 */
public static Point2d[] fillet(Line l,Circle c,Point2d tip,double r)
{
	Line l1 = new Line(l,r);
	Line l2 = new Line(l,-r);
	Circle c1 = new Circle(c.x,c.y,c.r+r);
	Circle c2 = new Circle(c.x,c.y,c.r-r);
	Point2d pnts[] = new Point2d[8];
	int n = 0;
	Point2d t[] = intersect(l1,c1);
	n = concat(pnts,t,n);
	t = intersect(l1,c2);
	n = concat(pnts,t,n);
	t = intersect(l2,c1);
	n = concat(pnts,t,n);
	t = intersect(l2,c2);
	n = concat(pnts,t,n);
	Point2d px = findNearest(tip,pnts);
	if (n == 0 || px == null) return null;
	Point2d res[] = new Point2d[3];
	res[0] = px;
	res[1] = intersect(l,new Line(l, px))[0];
	if (res[1] == null) return null;
	t = intersect(new Line(c.getCenter(), px),c);
	if (t == null) return null;
	res[2] = findNearest(px,t);
	if (res[2] == null) return null;
	return res;
}

/**
 * The candidates are the intersections of the ±r offsets of both lines. Parallel lines give null
 * at the first test, and any exception raised inside the try also yields null.
 */
public static Point2d[] fillet(Line l1,Line l2,Point2d tip,double r)
{
	try
	{
		Line l11 = new Line(l1,r);
		Line l12 = new Line(l1,-r);
		Line l21 = new Line(l2,r);
		Line l22 = new Line(l2,-r);
		Point2d pnts[] = new Point2d[4];
		Point2d t[] = intersect(l11,l21);
		if (t == null) return null;
		pnts[0] = t[0];
		t = intersect(l11,l22);
		pnts[1] = t[0];
		t = intersect(l12,l21);
		pnts[2] = t[0];
		t = intersect(l12,l22);
		pnts[3] = t[0];
		Point2d res[] = new Point2d[3];
		res[0] = findNearest(tip,pnts);
		res[1] = intersect(l1, new Line(l1, res[0]))[0];
		res[2] = intersect(l2, new Line(l2, res[0]))[0];
		return res;
	}
	catch(Exception e) { return null; }
}

/**
 * Moves p by d toward pd, or away for negative d; p (0,0), pd (3,4), d 10 give (6,8). If pd equals
 * p, the scale stays 0 and p's coordinates are returned.
 */
public static Point2d movePoint(Point2d p,Point2d pd,double d)
{
	double x = p.x;
	double y = p.y;
	double dx = pd.x-x;
	double dy = pd.y-y;
	double l = Math.sqrt(dx*dx+dy*dy);
	if (l != 0) l = 1.0/l;
	return new Point2d(x+l*dx*d,y+l*dy*d);
}

/**
 * In the first call the hint points lie on opposite sides of the center line, which exercises the
 * inner tangent. The second call puts them on the same side, which exercises the outer one.
 */
public static void test_tangent()
{
	Circle c1 = new Circle(2,0.5,2);
	Point2d p1 = new Point2d(2,3);
	Circle c2 = new Circle(9,-0.5,1);
	Point2d p2 = new Point2d(9,-4);
	Point2d[] points;
	
	points = tangent(c1,p1,c2,p2);
	for (int i = 0; i < points.length; i++)
	{
		System.out.println("Tangent "+points[i]);
	}
	
	p2 = new Point2d(9,4);
	points = tangent(c1,p1,c2,p2);
	for (int i = 0; i < points.length; i++)
	{
		System.out.println("Tangent "+points[i]);
	}
}

public static void test_intersection_circle_circle()
{
	Circle c1 = new Circle(-5,-158.5,24.86);
	Circle c2 = new Circle(-17.5,-143,50);
	Point2d p1[] = intersect(c1,c2);
	for (int i = 0; i < p1.length; i++)
	{
		System.out.println("Intersection "+p1[i]);
	}
}

public static void test_intersection_line_line()
{
	Line l1 = new Line(0,0,10,10);
	Line l2 = new Line(0,10,10,0);
	Point2d p2[] = intersect(l1,l2);
	for (int i = 0; i < p2.length; i++)
	{
		System.out.println("Intersection "+p2[i]);
	}
}

public static void test_intersection_line_circle()
{
	Circle c3 = new Circle(5,5,5);
	Line l3 = new Line(0,0,10,10);
	Point2d p3[] = intersect(c3,l3);
	for (int i = 0; i < p3.length; i++)
	{
		System.out.println("Intersection "+p3[i]);
	}
}

/**
 * The expected counts are 8 points for the centered circle and 2 for each of the others. For
 * example, the circle centered on corner (20,10) meets the window at (20,15) and (15,10).
 */
public static void test_clipper()
{
	Point2d t[];
	Clipper clipper = new Clipper(10,10,20,20);

	t = clipper.clip(new Circle(15,15,6));
	for (int i = 0; i < t.length; i++)
	{
		System.out.println("cliped["+i+"]="+t[i]);
	}System.out.println();

	t = clipper.clip(new Circle(20,15,6));
	for (int i = 0; i < t.length; i++)
	{
		System.out.println("cliped["+i+"]="+t[i]);
	}System.out.println();

	t = clipper.clip(new Circle(20,10,5));
	for (int i = 0; i < t.length; i++)
	{
		System.out.println("cliped["+i+"]="+t[i]);
	}System.out.println();
}

public static void test()
{
	test_clipper();
}

/**
 * Transforms all four corners in place in one array, then takes the minimum and maximum. Under
 * rotation this encloses the turned rectangle: a 10×10 square rotated 45 degrees gives a box about
 * 14.14 wide.
 */
public static Rectangle2D getExtents(Rectangle2D r, AffineTransform m)
{
	double t[] = new double[8];
	double x0 = r.getMinX();
	double y0 = r.getMinY();
	double x1 = r.getMaxX();
	double y1 = r.getMaxY();
	t[0] = x0;
	t[1] = y0;
	t[2] = x1;
	t[3] = y0;
	t[4] = x1;
	t[5] = y1;
	t[6] = x0;
	t[7] = y1;
	
	m.transform(t,0,t,0,4);

	x0 = Math.min(Math.min(t[0],t[2]),Math.min(t[4],t[6]));
	y0 = Math.min(Math.min(t[1],t[3]),Math.min(t[5],t[7]));
	x1 = Math.max(Math.max(t[0],t[2]),Math.max(t[4],t[6]));
	y1 = Math.max(Math.max(t[1],t[3]),Math.max(t[5],t[7]));
	return new Rectangle2D.Double(x0,y0,x1-x0,y1-y0);
}

/**
 * Returns null rather than throwing for a singular transform such as a zero scale.
 */
public static AffineTransform invert(AffineTransform m)
{
	try
	{
		return m.createInverse();
	}
	catch (NoninvertibleTransformException e)
	{
		return null;
	}
}

/**
 * Uses x = k*y + c when the line is steeper than 45 degrees and y = k*x + c otherwise, so |k| <=
 * 1. A zero-length line gives 0/0, which is NaN.
 */
public static double distance(Line l,Point2d p)
{
	double dx = l.x2-l.x1;
	double dy = l.y2-l.y1;
	
	double k;
	double a,c;
	
	if (Math.abs(dy)>Math.abs(dx))
	{
		k = dx/dy;
		a = k;
		c = l.x1-k*l.y1;
		
		return Math.abs(a*p.y-p.x+c)/Math.sqrt(a*a+1);
	}
	else
	{
		k = dy/dx;
		a = k;
		c = l.y1-k*l.x1;
		
		return Math.abs(a*p.x-p.y+c)/Math.sqrt(a*a+1);
	}
}

/**
 * When a * b is zero, the absolute difference must be below epsilon squared: 0 and 1e-5 pass for
 * epsilon 0.01. Tiny nonzero values such as 1e-200 also underflow to a product of 0 and take this
 * branch.
 */
public static boolean equal(double a,double b,double epsilon)
{
	double absA = Math.abs(a);
    double absB = Math.abs(b);
    double diff = Math.abs(a - b);
	
	if (a == b) return true;

    if (a * b == 0)
	{
		if (diff < (epsilon * epsilon)) return true;
		return false;
	}

    if ((diff / (absA + absB)) < epsilon) return true;
    return false;
}

/**
 *
 * Simply compute the intersection of two lines.
 *
 */
public static Point2d[] intersect(Line l0, Line l1)
{
	Point2d p0 = l0.getP1();
	Point2d d0 = l0.getP2().substract(p0);
	Point2d p1 = l1.getP1();
	Point2d d1 = l1.getP2().substract(p1);
	Point2d e = p1.substract(p0);
	// The cross product of the directions is zero for parallel lines. Comparing its square against
	// both squared lengths makes the test relative to segment size.
	double kross = d0.x * d1.y - d0.y * d1.x;
	double sqrKross = kross * kross;
	double sqrLen0 = d0.x * d0.x + d0.y * d0.y;
	double sqrLen1 = d1.x * d1.x + d1.y * d1.y;

	if (sqrKross > sqrEpsilon * sqrLen0 * sqrLen1)
	{
		// lines of the segments are not parallel
		double s = (e.x * d1.y - e.y * d1.x) / kross;
		// s = (e × d1)/(d0 × d1): (0,0)-(10,10) and (0,10)-(10,0) give s = -100/-200 = 0.5, which
		// yields (5,5). s is not limited to [0,1].
		return new Point2d[]{p0.add(d0.scale(s))};
	}
	else
	{
		return null;
	}
}

public static boolean arcContains(Point2d center,double a0,double da,Point2d p)
{
	return arcContains(a0,da,GeoMath.angle(center,p));
}

/**
 * Widens the sweep by 0.1% of |da| at both ends and moves a by whole turns toward the range before
 * comparing. For a0 = 0, da = PI/2 and a = -6.0, a becomes 0.28, which is below hi ≈ 1.572, so the
 * result is true.
 */
public static boolean arcContains(double a0,double da,double a)
{
	double e = Math.abs(da)*1.0E-3;

	double lo,hi;
	if (da > 0)
	{
		lo = a0;
		hi = a0+da;
	}
	else
	{
		lo = a0+da;
		hi = a0;
	}

	lo -= e;
	hi += e;

	if (a < lo)
	{
		while(a < lo) a += GeoMath.PIx2;
		if (a < hi)
			return  true;
		else
			return false;
	}
	else
	{
		while(a > hi) a -= GeoMath.PIx2;
		if (a > lo)
			return true;
		else
			return false;
	}
}

/**
 * Angle travelled from a0 to a in the direction of da's sign, with zero counted as negative,
 * reduced to [0, 2PI]. For a0 = 1 and a = 0.5, da > 0 gives 2PI - 0.5 ≈ 5.78 and da < 0 gives 0.5.
 */
public static double arcDistance(double a0,double da,double a)
{
	double d;

	if (da > 0)
	{
		d = a-a0;
	}
	else
	{
		d = a0-a;
	}
	while(d < 0) d += GeoMath.PIx2;
	while(d > GeoMath.PIx2) d -= GeoMath.PIx2;
	return d;
}

}
