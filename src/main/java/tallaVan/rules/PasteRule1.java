/*
 * Pastes the clipboard shapes at an entered point and previews every pasted copy. solve collects
 * the destination, then pasteIt builds a PasteTransform from the paste counts, mode and
 * prerotation; a tentative call only stores that transform, while a final call imports the
 * clipboard once per instance transform. paint reuses the stored transform to draw the clipboard's
 * feedback area and key shape for each instance, caching that feedback per view. init clears the
 * cache and transform so a new run starts with no stale preview.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.PasteTransform;
import tallaVan.RenderContext;
import tallaVan.ShapeTransferHandler;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeSpace;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class PasteRule1 extends DraftRule implements ArgTypes
{
private DraftShape m_FeedbackShape;
private DocumentView m_FeedbackView;
private Area m_FeedbackArea;
private ShapeSpace m_Clip;
protected PasteTransform m_PasteTransform;
protected int        m_NM;
protected int        m_PasteN;
protected int        m_PasteM;
protected int        m_PasteMode;
protected double m_Prerotation;

/**
 * Any exception while reading the clipboard in the shape flavor yields null, and then the feedback
 * cache is left unchanged.
 */
private ShapeSpace getShapes()
  {
  try
    {
    return (ShapeSpace)m_Document.getClipboard().getContents(null).getTransferData(ShapeTransferHandler.m_Flavor);
    }
  catch (Exception e)
    {
    return null;
    }
  }

@Override
public void init()
  {
  super.init();

  m_FeedbackShape = null;
  m_FeedbackView = null;
  m_FeedbackArea = null;
  m_Clip = null;
  m_PasteTransform = null;
  }

public void solve(boolean tentative)
  {
  // Defaults for a single copy; PasteRule3 sets these from the paste parameters dialog instead.
  m_NM = 1;
  m_PasteN = 1;
  m_PasteM = 1;
  m_PasteMode = 0;
  m_Prerotation = 0;
  Point2d [] p = new Point2d[1];
  /* Ask for the destination point */
  p[0] = solver.getArgPoint2d();
  /* tell the solver the args are all gotten */
  solver.argsDone();
  pasteIt(p,false,tentative);
  }

public void pasteIt(Point2d[] points, boolean clockwise, boolean tentative)
  {
  Layer layer;
  boolean preserveLayers;

  /* Option "layer" keeps the layers of the pasted shapes */
  preserveLayers = getOption("layer",this);

  m_PasteTransform = new PasteTransform(m_PasteN, m_PasteM,points,m_PasteMode,
                                        clockwise,m_Prerotation,m_Document.getCoordinateSystem().getScale());
  /* Only a final solve pastes; a tentative one just keeps the transform for feedback */
  if (!tentative)
    {
    layer = preserveLayers?null:m_Document.getCurrentLayer();
    ShapeTransferHandler th = (ShapeTransferHandler)m_Document.getDataTransferHandler();

    m_Document.getSelection().clear();

    // m_NM copies are imported, each with its own instance transform; with the defaults of 1, one
    // copy using transform 0 is pasted.
    for(int i=0;i< m_NM;i++)
      {
      Transform2d tform = m_PasteTransform.getInstanceTransform(i);
      th.importData(m_Document.getClipboard().getContents(null),tform,layer);
      }

    m_Document.markDirty("Paste");
    }
  }

protected void updateFeedbackStateVariables(DocumentView view)
  {
  ShapeSpace space;

  space = getShapes();

  // Feedback is rebuilt only when the view changes and the clipboard holds shapes, so repaints in
  // the same view reuse the cached area and key shape.
  if(m_FeedbackView != view && space != null)
    {
    m_FeedbackView = view;
    m_FeedbackArea = space.getFeedbackArea(view,space.listIterator());
    m_FeedbackShape = space.getKeyShape();
    }
  }

public void paint(Graphics2D g2, DocumentView view)
  {
  AffineTransform  save;
  Transform2d tform;

  // Only the view under the mouse refreshes the cache; other views draw whatever was cached last.
  if(view.hasMouseFocus())
    updateFeedbackStateVariables(view);

  if(m_PasteTransform != null)
    {
    for(int i=0;i<m_NM;i++)
      {
      tform = m_PasteTransform.getInstanceTransform(i);
      // The graphics transform is saved and restored per copy so each instance transform applies
      // alone instead of accumulating across copies.
      save = g2.getTransform();

      g2.transform(tform);

      if(m_FeedbackArea != null)
        {
        LineStyle.setBoxBorderPen(g2);
        g2.draw(m_FeedbackArea);
        }

      /* Draw the key shape highlighted */
      if(m_FeedbackShape != null)
        m_FeedbackShape.paint(g2,RenderContext.AS_HILITED,null);

      g2.setTransform(save);
      }
    }
  }
}
