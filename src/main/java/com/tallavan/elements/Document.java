/*
 * Defines a drawing document: its elements and selection, and a way to mark it dirty. It also
 * creates layers, line styles and open or closed lines from points, adds elements, and looks up
 * layers and styles by name or as the current one.
 */
package com.tallavan.elements;

import com.tallavan.math2d.Point2d;

import java.awt.Color;

public interface Document {

    Iterable<Element> getElements();
    Selection getSelection();

    void markDirty(String what);


    /** External API for Creating content */
    Layer newLayer(String name, Color color);
    LineStyle newLineStyle(String name, double width, double[] dashes, Color color);
    Line newLineElement(LineStyle style, Point2d ... points);
    Line newLineElement(LineStyle style, boolean closed, Point2d ... points);
    void addElement(Element e);
    void addElement(Layer layer, Element e);
    Layer getLayer(String name);
    Layer getCurrentLayer();

    LineStyle getLineStyle(String name);
    LineStyle getCurrentLineStyle();



}
