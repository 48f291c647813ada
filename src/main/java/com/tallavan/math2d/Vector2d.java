/*
 * A Tuple2d marked as a displacement; Math2d subtracts points to get one.
 */
package com.tallavan.math2d;

public class Vector2d extends Tuple2d {
    public Vector2d(double x, double y) {
        super(x,y);
    }
}
