/*
 * Wraps a DraftDocument behind the plugin Document interface and turns plugin calls into host
 * calls. Plugin-side Element, Layer and LineStyle arguments are cast to the host's concrete
 * classes, so objects passed in must be host instances, such as those from this proxy's factory
 * methods, or the casts throw ClassCastException. Elements are built with the factories and then
 * inserted with addElement.
 */
package com.tallavan.plugin.proxies;

import com.tallavan.elements.CoordinateSystem;
import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Layer;
import com.tallavan.elements.Line;
import com.tallavan.elements.LineStyle;
import com.tallavan.elements.Selection;
import com.tallavan.math2d.Point2d;

import tallaVan.DraftDocument;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Color;
import java.util.Iterator;

public class DocumentProxy implements Document
{
  private DraftDocument m_Document;

  public DocumentProxy(DraftDocument doc)
  {
    m_Document = doc;
  }

  public DraftDocument getDocument()
  {
    return m_Document;
  }

  public Selection getSelection()
  {
    return m_Document.getSelection().getSelectionProxy();
  }

  public Iterable<Element> getElements()
  {
    return new Iterable<Element>() {
      // Taken once when the Iterable is built and shared by every iterator(), so each getElements
      // result can be walked only once.
      Iterator<DraftShape> m_Iterator = m_Document.getShapeSpace().listIterator();

      @Override
      public Iterator<Element> iterator() {
        return new Iterator<Element>() {
          @Override
          public boolean hasNext() {
            return m_Iterator.hasNext();
          }

          @Override
          public Element next() {
            DraftShape ds = m_Iterator.next();
            // Relies on each DraftShape also implementing Element.
            return (Element) ds;
          }

          @Override
          public void remove() {
            // Removal through this plugin iterator is refused.
            throw new UnsupportedOperationException();
          }
        };
      }
    };
  }

  public void addElement(Layer layer, Element element)
  {
    m_Document.insertNewShape(null, (tallaVan.e2.Layer) layer, (DraftShape) element, false, false);
  }

  public void addElement(Element element)
  {
    // Same as the layered form, with the document's current layer as the target.
    m_Document.insertNewShape(null, m_Document.getCurrentLayer(), (DraftShape) element, false, false);
  }

  public Line newLineElement(LineStyle linestyle, boolean close, Point2d... points)
  {
    // Converts each plugin point to a jApp.Point2d in the same order, so (0,0),(100,100) becomes a
    // two-point array for the LineShape.
    jApp.Point2d[] newPoints = new jApp.Point2d[points.length];

    int n = 0;
    for (Point2d p : points) {
      newPoints[n++] = new jApp.Point2d(p.x, p.y);
    }
    // Callers pass the result to addElement to insert it, as Example1 does.
    LineShape line = new LineShape((tallaVan.e2.LineStyle) linestyle, newPoints, close, null, null);
    return line;
  }

  public Line newLineElement(LineStyle linestyle, Point2d... points)
  {
    // Gives an open line by default, since close is false.
    return newLineElement(linestyle, false, points);
  }

  public tallaVan.e2.LineStyle newLineStyle(String name, double screenWidth, double[] pattern, Color color)
  {
    tallaVan.e2.LineStyle linestyle = new tallaVan.e2.LineStyle(name, screenWidth, pattern, color);
    return linestyle;
  }

  public Layer newLayer(String name, Color color)
  {
    tallaVan.e2.Layer newLayer = new tallaVan.e2.Layer(name, m_Document.getShapeSpace());
    newLayer.setColor(color);
    return newLayer;
  }

  public Layer getLayer(String name)
  {
    return m_Document.getShapeSpace().getLayer(name);
  }

  public LineStyle getLineStyle(String name)
  {
    return m_Document.getShapeSpace().getLineStyle(name);
  }

  public Layer getCurrentLayer()
  {
    return m_Document.getCurrentLayer();
  }

  public LineStyle getCurrentLineStyle()
  {
    return m_Document.getLineStyle();
  }

  public CoordinateSystem getCurrentCoordinateSystem()
  {
    return m_Document.getCoordinateSystem();
  }

  public void markDirty(String cmdname)
  {
    m_Document.markDirty(cmdname);
  }

  public void markDirty()
  {
    m_Document.markDirty();
  }
}
