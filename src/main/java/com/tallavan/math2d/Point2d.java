/*
 * A Tuple2d marked as a position; Math2d adds vectors to it.
 */
package com.tallavan.math2d;

public class Point2d extends Tuple2d {

    public Point2d(double x, double y) {
        super(x,y);
    }
}
