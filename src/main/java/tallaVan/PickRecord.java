/*
 * Carries one pick result: the layer, the shape hit, a segment index and a point, all set once by
 * the constructor and read through public fields.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

/*------------------------------------------------------------------------------
NAME : PickRecord
DESCRIPTION : all pickable results are returned in this instance.
------------------------------------------------------------------------------*/
public class PickRecord
{
  public DraftShape pickedShape;
  /**
   * Stored exactly as passed; no range is checked here.
   */
  public int        pickSegment;
  public Point2d    pickPoint;
  public Layer      pickLayer;

  public PickRecord(Layer layer, DraftShape dp, int pickSegment, Point2d pickPoint)
  {
    pickLayer      = layer;
    pickedShape    = dp;
    this.pickPoint = pickPoint;
    this.pickSegment = pickSegment;
  }
}
