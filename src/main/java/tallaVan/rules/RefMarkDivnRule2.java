/*
 * Spreads reference marks evenly by distance along a picked polyline. It first sums the segment
 * lengths, including the closing segment of a closed path, then walks the segments in order to
 * place each mark.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.e2.LineShape;

public class RefMarkDivnRule2 extends InsertRefMarkRule
{

    @Override
    public void solve(boolean tentative)
    {
        LineShape line = solver.getArgLine(13, "pick line", null);
        int N = solver.getArgNumberOf("no of divisions") + 1;
        solver.argsDone();

        points = new Point2d[N];
        double tl = 0;
        int pc = line.getPointCount();
        // n - 1 segments are walked. For a closed path the extra one wraps back to point 0 through
        // the modulo.
        int n = pc + (line.isClosedPath() ? 1 : 0);
        for (int i = 0; i < n - 1; i++)
        {
            tl += line.getPoint(i).distance(line.getPoint((i + 1) % pc));
        }
        double dl = tl / (N - 1);
        int i = 0;
        int s = 0;
        double s0 = 0, l;
        Point2d p0 = null;
        Point2d p1 = null;
        // walk the segments, placing each point at its distance along the line
        while (i < N && s < n - 1)
        {
            l = i * dl;
            p0 = line.getPoint(s);
            p1 = line.getPoint((s + 1) % pc);
            double sl = p1.distance(p0);
            // Mark i goes on this segment if its distance falls within it; otherwise the walk
            // moves on, with s0 holding the length before the current segment.
            if (l >= s0 && l < (s0 + sl))
            {
                points[i++] = GeoMath.unitVector(p1.substract(p0)).scale(l - s0).add(p0);
            } else
            {
                s0 += sl;
                s++;
            }
        }
        // Marks left once the segments run out take the final segment's end point. This includes
        // the last mark, whose distance equals the total length and so fails the strict less-than.
        while (i < N)
        {
            points[i++] = p1;
        }
        insertPoints(tentative);
    }
}
