/*
 * Places reference marks at evenly stepped angles around a center, and the mode given at
 * construction selects one of six ways of reading the arguments. Each case sets the count, center,
 * radius, start angle and step. The shared tail then builds the point array, with the center first
 * and N arc points after it, and passes it to insertPoints.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class RefMarkArcnRule extends InsertRefMarkRule
{
    /**
     * Selects which case of solve gathers the arguments.
     */
    private int mode;

    public RefMarkArcnRule(int newMode)
    {
        mode = newMode;
    }

    /**
     * Shifts an angle by whole turns until it lies between minus and plus two pi, so 7 pi becomes
     * pi. A near-zero result becomes a full turn, so an end point at the start angle gives a whole
     * circle rather than no sweep.
     */
    private double modAngle(double x)
    {
        double PI2 = 2.0 * Math.PI;
        while (x > PI2) x -= PI2;
        while (x < -PI2) x += PI2;
        if (Math.abs(x) < 1e-06) x = PI2;
        return x;
    }

    @Override
    public void solve(boolean tentative)
    {
        // These are only starting values; each of cases 0 to 5 assigns N, pc, r, sa and da.
        int N = 20;
        double r = 0;
        double sa = 0;
        double da = 0;
        Point2d pc = null;

        switch (mode)
        {
            case 0:
            {

                N = solver.getArgNumberOf("no of divisions") + 1;
                pc = solver.getArgPoint2d("enter center point");

                Point2d p1 = solver.getArgPoint2d("start point");
                DraftArgument argp2 = solver.getArg(1, "end point");
                solver.argsDone();
                Point2d p2 = (Point2d) argp2.getValue();
                r = pc.distance(p1);
                sa = GeoMath.angle(pc, p1);
                // The option named clockwise is passed unchanged as arcAngle's ccw flag.
                boolean ccw = getOption("clockwise", this);
                da = modAngle(GeoMath.arcAngle(sa, GeoMath.angle(pc, p2), ccw));
                // With divide on, the sweep is split into N - 1 steps so the last mark lands on
                // the end point; with it off, da itself is the spacing. A quarter turn with 4
                // divisions gives N 5 and steps of pi/8.
                if (getOption("divide", this)) da /= (N - 1);
                break;
            }
            case 1:
            {
                ArcShape arc = solver.getArgArc(13, "pick arc", null);
                N = solver.getArgNumberOf("no of divisions") + 1;
                solver.argsDone();
                pc = arc.getCenter();
                r = arc.getRadius();
                // The arc's own start angle and sweep give the marks, so no point is picked in
                // this case.
                sa = arc.getAngle();
                da = arc.getArcAngle();
                if (getOption("divide", this)) da /= (N - 1);

                break;
            }
            case 2:
            {
                CircleShape circle = solver.getArgCircle(13, "pick circle", null);
                Point2d p1 = solver.getArgPoint2d("start point");
                N = solver.getArgNumberOf("no of divisions") + 1;                
                solver.argsDone();
                pc = circle.getCenter();
                r = circle.getRadius();
                sa = GeoMath.angle(pc, p1);
                // A full turn split into N - 1 steps puts the last mark on top of the first.
                da = 2.0 * Math.PI;
                if (getOption("divide", this)) da /= (N - 1);
                break;
            }
            case 3:
            {
                pc = solver.getArgPoint2d("enter center point");
                Point2d p1 = solver.getArgPoint2d("point on arc");
                sa = solver.getArgAngle("start angle");
                da = solver.getArgDeltaAngle("arc angle");
                N = solver.getArgNumberOf("no of divisions") + 1;                
                solver.argsDone();
                if (getOption("divide", this)) da /= (N - 1);
                // Only the distance to the point on the arc is used, because the start angle is
                // entered separately.
                r = p1.distance(pc);
                break;
            }
            case 4:
            {
                pc = solver.getArgPoint2d("enter center point");
                Point2d p1 = solver.getArgPoint2d("start point");
                da = solver.getArgDeltaAngle("arc angle");
                N = solver.getArgNumberOf("no of divisions") + 1;                
                solver.argsDone();
                if (getOption("divide", this)) da /= (N - 1);
                sa = GeoMath.angle(pc, p1);
                r = p1.distance(pc);
                break;
            }
            case 5:
            {
                pc = solver.getArgPoint2d("enter center point");
                Point2d p1 = solver.getArgPoint2d("start point");
                da = 2.0 * Math.PI;
                N = solver.getArgNumberOf("no of divisions") + 1;                
                solver.argsDone();
                // This case always divides, whatever the divide option says.
                da /= (N - 1);
                sa = GeoMath.angle(pc, p1);
                r = p1.distance(pc);
                break;
            }
        }
        // The array has one slot more than N because slot 0 holds the center. For example, 4
        // divisions give N 5 and six entries.
        points = new Point2d[N + 1];
        points[0] = pc;
        for (int i = 0; i < N; i++)
        {
            double a = sa + da * i;
            points[i + 1] = pc.add(new Point2d(Math.cos(a) * r, Math.sin(a) * r));
        }
        insertPoints(tentative);
    }
}
