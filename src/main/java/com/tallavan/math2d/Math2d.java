/*
 * Static helpers that build 2D points, vectors and tuples and do arithmetic on them, reading only
 * each argument's x and y and returning a new object or a scalar.
 */
package com.tallavan.math2d;

public class Math2d {

    public static Point2d point2d(double x, double y){
        return new Point2d(x,y);
    }

    public static Point2d point2d(Point2d p){
        return new Point2d(p.x,p.y);
    }

    public static Vector2d vector2d(Vector2d p){
        return new Vector2d(p.x,p.y);
    }

    public static Vector2d vector2d(double x, double y){
        return new Vector2d(x,y);
    }

    public static Tuple2d tuple2d(double x, double y){
        return new Tuple2d(x,y);
    }

    public static Tuple2d vector2d(Tuple2d p){
        return new Tuple2d(p.x,p.y);
    }

    public static Vector2d add(Vector2d a, Vector2d b){
        return vector2d(a.x+b.x, a.y+b.y);
    }

    public static Point2d add(Point2d a, Vector2d b){
        return point2d(a.x+b.x,a.y+b.y);
    }

    public static Point2d add(Vector2d a, Point2d b){
        return point2d(a.x+b.x,a.y+b.y);
    }

    /**
     * Subtracting two points gives the vector from b to a, e.g. (3,4) minus (1,1) is (2,3).
     */
    public static Vector2d sub(Point2d a, Point2d b){
        return vector2d(a.x-b.x,a.y-b.y);
    }

    public static Vector2d scale(double s, Vector2d a){
        return vector2d(s*a.x,s*a.y);
    }

    /**
     * Z part of the 3D cross product: positive when b turns counterclockwise from a, e.g. (1,0)
     * and (0,1) give 1, and zero when they are parallel.
     */
    public static double cross(Vector2d a, Vector2d b){
        return a.x*b.y - a.y*b.x;
    }

    /**
     * Zero for perpendicular vectors, e.g. (1,2) and (2,-1) give 0.
     */
    public static double dot(Vector2d a, Vector2d b){
        return a.x*b.x + a.y*b.y;
    }

    /**
     * Distance from the origin: (3,4) gives 5.
     */
    public static double len(Point2d a){
        return Math.sqrt(lensqr(a));
    }

    public static double lensqr(Point2d a){
        return a.x*a.x + a.y*a.y;
    }
}
