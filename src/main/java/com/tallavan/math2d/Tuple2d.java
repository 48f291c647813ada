/*
 * Holds two doubles, x and y, as public fields that callers read and change directly.
 */
package com.tallavan.math2d;

public class Tuple2d {

    public double x;
    public double y;

    public Tuple2d(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
