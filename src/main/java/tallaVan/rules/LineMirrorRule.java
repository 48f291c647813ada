/*
 * Mirrors the selection across the line of a picked segment by building one reflection transform,
 * and on a final solve applies it and marks the document dirty.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LineMirrorRule extends TransformRule implements ArgTypes
{
    /**
     * Mirrors the selection about a picked line segment, optionally
     * keeping the original as well.
     */
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();

        LineShape line = (LineShape)solver.getArgLine(13,"pick mirror line",details);

        solver.argsDone();

        boolean duplicate = getOption("duplicate",this);

        GeoMath.Line ls = line.getSegment(details.segment);
        Point2d p = ls.getP1();
        double a = GeoMath.angle(p,ls.getP2());
        // The chain moves p to the origin, turns the mirror line onto the x axis, flips y, then
        // undoes the turn and the move, so points on the line stay fixed.
        Transform2d t = TransformFactory.getTranslateInstance(-p.x,-p.y);
        t.preConcatenate(TransformFactory.getRotateInstance(-a));
        t.preConcatenate(TransformFactory.getScaleInstance(1,-1));
        t.preConcatenate(TransformFactory.getRotateInstance(a));
        t.preConcatenate(TransformFactory.getTranslateInstance(p.x,p.y));

        // If setTransformX returns false, solving stops here: nothing is applied and the document
        // is not marked dirty.
        if (!this.setTransformX(true,false,t))
            return;

        if (!tentative)
        {
            applyTransform(duplicate);
            m_Document.markDirty("Line Mirror Selection");
        }
    }
}
