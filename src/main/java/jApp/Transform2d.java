package jApp;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/** AffineTransform that maps Point2d values to Point2d values. */
public class Transform2d extends AffineTransform {
    static final long serialVersionUID = 1L;

    public Transform2d() {
    }

    public Transform2d(AffineTransform t) {
        super(t);
    }

    /** The 4 or 6 matrix values as AffineTransform(double[]) takes them. */
    public Transform2d(double[] matrix) {
        super(matrix);
    }

    public static Transform2d getTranslateInstance(double tx, double ty) {
        Transform2d t = new Transform2d();
        t.setToTranslation(tx, ty);
        return t;
    }

    public static Transform2d getRotateInstance(double theta) {
        Transform2d t = new Transform2d();
        t.setToRotation(theta);
        return t;
    }

    public static Transform2d getScaleInstance(double sx, double sy) {
        Transform2d t = new Transform2d();
        t.setToScale(sx, sy);
        return t;
    }

    public Point2d transform(Point2d p) {
        return transform(p, null);
    }

    /** Like AffineTransform.transform(Point2D, Point2D); dst may be null or p. */
    public Point2d transform(Point2d p, Point2d dst) {
        if (dst == null)
            dst = new Point2d();
        super.transform(p, dst);
        return dst;
    }

    /** The inverse; a transform that can't be inverted throws IllegalStateException. */
    public Transform2d getInverse() {
        try {
            return new Transform2d(super.createInverse());
        } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Transform2d createInverse() {
        return getInverse();
    }
}
