package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DraftDocument;
import tallaVan.e2.LineShape;

/**
 * LineAssembler class is used conjunction with GeoMath.Clipper class
 * to reassemble a LineShape after it has been clipped to a number of
 * segments.
 */
public class LineAssembler
{
    /**
     * segs and lines are parallel arrays; lines[i] is the shape that segs[i] came from, and a null
     * segment has already been used.
     */
    private GeoMath.Line segs[];
    private LineShape lines[];

    private LineShape newl = null;
    private LineShape oldl = null;

    /**
     * Reset object to an initial state.  Only calls made after this method
     * affect object's state.
     */
    public void clear()
    {
        segs = null;
        lines = null;
    }

    /**
     * Adds a segment to list of segments.
     * @param sgmnt segment to add.
     */
    public void addSegment(GeoMath.Line sgmnt)
    {
        // segs must already exist, either from disassemble or from an earlier insert.
        insertSemgent(sgmnt,segs.length);
    }

    /**
     * Inserts a segment to list of segments.
     * @param sgmnt segment to insert.
     * @param at index of where to insert
     */
    public void insertSemgent(GeoMath.Line sgmnt, int at)
    {
        int on = segs.length;
        int nn = on + 1;
        GeoMath.Line[] s = new GeoMath.Line[nn];
        LineShape[] l = new LineShape[nn];
        for(int i=0; i<at; i++)
        {
            s[i] = segs[i];
            l[i] = lines[i];
        }

        for(int i=at; i<on; i++)
        {
            s[i+1] = segs[i];
            l[i+1] = lines[i];
        }
        s[at] = sgmnt;
        // The new segment takes its owner from the one before it, or from the one after it when
        // inserted at index 0.
        l[at] = at > 0 ? l[at-1] : (on > 0 ? l[1] : null);
        segs = s;
        lines = l;
    }

    private boolean nextLine()
    {
        // A new line is started from the first unused segment, using that segment's shape's line
        // style.
        for(int i=0; i<segs.length; i++)
        {
            if (segs[i] != null)
            {
                oldl = lines[i];
                newl = new LineShape(oldl.getLineStyle());
                return true;
            }
        }
        return false;
    }

    private boolean extendLine(Point2d p1, Point2d p2)
    {
        int n = newl.getPointCount();
        if (n==0)
        {
            newl.addPoint(p1);
            newl.addPoint(p2);
            return true;
        }
        Point2d pf = newl.getPoint(0);
        // A segment attaches only when one of its ends equals the current first or last point
        // exactly; it is then added at that end.
        if (p1.equals(pf))
        {
            newl.insertPoint(0,p2);
            return true;
        }
        Point2d pl = newl.getPoint(n-1);
        if (p1.equals(pl))
        {
            newl.insertPoint(n,p2);
            return true;
        }
        return false;
    }

    private boolean addSegments(boolean join)
    {
        for(int i=0; i<segs.length; i++)
            if (segs[i] != null && (join | lines[i] == oldl))
            {
                Point2d p1 = segs[i].getP1();
                Point2d p2 = segs[i].getP2();
                if (extendLine(p1,p2) || extendLine(p2,p1))
                {
                    segs[i] = null;
                    return true;
                }
            }
        return false;
    }

    /**
     * Rebuilds lines from the remaining segments, inserts them into the
     * document and removes the original lines.
     */
    public void reassemble(DraftDocument doc)
    {
        reassemble(doc,false);
    }

    public void reassemble(DraftDocument doc, boolean join)
    {
        newl = null;
        if (segs == null)
            return;

        while (nextLine())
        {
            while (addSegments(join)) {};
            doc.insertAfter(newl,oldl,null);
        }

        LineShape l = null;
        // Each source line is removed once per run of equal entries, which relies on segments of
        // one line being stored next to each other.
        for(int i=0; i<segs.length; i++)
            if (l != lines[i])
            {
                l = (LineShape)lines[i];
                doc.remove(l);
            }
    }

    /**
     * Prepares locally stored shape to be processed by GeoMath.Clipper
     * class.
     * @return index of first line that was added.
     */
    public int disassemble(LineShape line)
    {
        int on = segs == null ? 0: segs.length;
        int np = line.getPointCount();
        // A closed path gets one extra segment from the last point back to point 0; 4 points give
        // 3 segments open, 4 closed.
        int nn = np+(line.isClosedPath() ? 1 : 0)-1;
        GeoMath.Line[] s = new GeoMath.Line[on+nn];
        LineShape[] l = new LineShape[on+nn];
        for(int i=0; i<on; i++)
        {
            s[i] = segs[i];
            l[i] = lines[i];
        }
        for(int i=0; i<nn; i++)
        {
            s[i+on] = new GeoMath.Line(line.getPoint(i),line.getPoint((i+1)%np));
            l[i+on] = line;
        }
        segs = s;
        lines = l;
        return on;
    }

    /**
     * Get the segment at the given index.
     * @return segment.
     */
    public GeoMath.Line getSegment(int i)
    {
        return segs[i];
    }
}
