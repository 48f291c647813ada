/*
 * Static shortcuts that each build a new Transform2d for translation, rotation or scaling. The
 * Point2d overloads unpack x and y into the double versions.
 */
package jApp;

/** Static factory of the rotate, scale and translate Transform2d instances. */
public class TransformFactory {

    public static Transform2d getTranslateInstance(double tx, double ty) {
        return Transform2d.getTranslateInstance(tx, ty);
    }

    public static Transform2d getTranslateInstance(Point2d p) {
        return Transform2d.getTranslateInstance(p.x, p.y);
    }

    public static Transform2d getRotateInstance(double theta) {
        return Transform2d.getRotateInstance(theta);
    }

    /**
     * Rotates by theta radians about the anchor instead of the origin, so the anchor point itself
     * stays fixed.
     */
    public static Transform2d getRotateInstance(double theta, double anchorx, double anchory) {
        Transform2d t = new Transform2d();
        t.setToRotation(theta, anchorx, anchory);
        return t;
    }

    public static Transform2d getRotateInstance(double theta, Point2d anchor) {
        return getRotateInstance(theta, anchor.x, anchor.y);
    }

    public static Transform2d getScaleInstance(double sx, double sy) {
        return Transform2d.getScaleInstance(sx, sy);
    }
}
