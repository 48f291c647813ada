package tallaVan;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

/**
 * Computes per-clone transforms. Mode 0 places one copy at points[0]. CIRCULAR rotates about
 * points[0]. LINEAR and ARRAY step by point offsets.
 */
public class PasteTransform
{
  /** If true, rotate or decrease spacing between clones (array cloning)
      on the insertion command, this is as to clone command.*/
  public static final int DISTRIBUTED = 1;

  /** Incremental distribution of the clones.*/
  public static final int INCREMENTAL = 2;

  /** mask to extrat distribution bits
      on the insertion command, this is as to clone command.*/
  public static final int DISTRIBUTION_MASK = DISTRIBUTED | INCREMENTAL;

  /** If true, rotate clones by given angles.*/
  public static final int ROTATE_EACH = 4;

  /** If true, clone insert is done along circular path (rotate/ array).*/
  public static final int CIRCULAR = 8;

  /** If true, clone transform is done along linear path (rotate/ arrayTransform).*/
  public static final int LINEAR = 32;

  /** If true, clone transform is done along planar path (arrayTransform).*/
  public static final int ARRAY = 64;

  /** Mask of all path bits (circular, linear and planar).*/
  public static final int FORMATION = CIRCULAR | LINEAR | ARRAY;

  private int m_Mode;

  private Point2d []m_Points;

  private int m_N;
  private int m_M;
  private double m_Scale;
  private double m_PreRotate;

  private double deltaAngle;
  private double rotationAngle;

  private Point2d delta1;
  private Point2d delta2;

  /**
   * Later checks win, so ARRAY combined with LINEAR needs 3 points.
   */
  public static Point2d []newDefPoints(int mode)
  {
    int N = 1;

    if ((mode&CIRCULAR)!=0) N = 3;
    if ((mode&LINEAR) !=0) N = 2;
    if ((mode&ARRAY) !=0) N = 3;

    return new Point2d [N];
  }

  /**
   * E.g. ARRAY with N=4, M=3 gives 12 clones.
   */
  public int getMN()
  {
    int MN = 1;
    if ((m_Mode&(PasteTransform.LINEAR|PasteTransform.CIRCULAR))!=0) MN = m_N;
    if ((m_Mode&PasteTransform.ARRAY)!=0) MN = m_M * m_N;
    return MN;
  }

  public PasteTransform(int N, int M, Point2d []points, int mode, boolean cw, double preRotate, double scale)
  {
    m_Scale = scale;
    m_Mode = mode;
    m_Points = points;
    m_N = N;
    m_M = M;
    m_PreRotate = preRotate;

    if (mode == 0) return;

    // Any non-zero mode needs at least points[0] and points[1].
    rotationAngle = GeoMath.angle(points[0], points[1]);

    if ((mode&CIRCULAR)!=0)
    {
      double a1=-GeoMath.angle(points[0], points[1]);
      double a2=-GeoMath.angle(points[0], points[2]);

      // Shifts one angle by 2π so the span runs in the chosen direction; a zero span is taken as a
      // full circle.
      if ( !cw && a2<a1) a2+=2*Math.PI;
      if ( cw && a1<a2) a1+=2*Math.PI;

      deltaAngle = -(a2-a1);
      if (Math.abs(deltaAngle)<1.0e-6) deltaAngle = 2*Math.PI;
      boolean fullCircle = Math.abs(Math.abs(deltaAngle)-2*Math.PI)<1.0e-6;

      // A full circle divides by N so the last clone does not sit on the first. A partial arc
      // divides by N-1 so both ends are hit, e.g. 90° and N=4 gives 30°.
      if ((mode&PasteTransform.DISTRIBUTED)!=0) deltaAngle /= fullCircle ? N : N-1;
    }

    if ((mode&(LINEAR|ARRAY)) != 0)
    {
      delta1 = Func.delta(points[0], points[1]);
      // DISTRIBUTED makes points[1] the last clone's position, e.g. offset (100,0) with N=5 gives
      // steps of 25.
      if ((mode&DISTRIBUTED)!=0) delta1 = Func.scale(delta1, 1.0/(double)(N-1));
      if ((mode&ARRAY)!=0)
      {
        delta2 = Func.delta(points[0], points[2]);
        if ((mode&DISTRIBUTED)!=0) delta2 = Func.scale(delta2, 1.0/(double)(M-1));
      }
    }
  }

  public Transform2d getInstanceTransform(int i)
  {
    Transform2d tform;
    Point2d location=null;
    double rotation=0;

    if (m_Mode == 0) tform = TransformFactory.getTranslateInstance(m_Points[0].x, m_Points[0].y);
    else
    {
      if ((m_Mode&CIRCULAR)!=0)
      {
        Transform2d tf=TransformFactory.getRotateInstance(deltaAngle*i, m_Points[0].x, m_Points[0].y);
        location = tf.transform(m_Points[1], null);
        if ((m_Mode&ROTATE_EACH)!=0) rotation = rotationAngle + i*deltaAngle;
      }      

      if ((m_Mode&(LINEAR|ARRAY)) != 0)
      {
        // i%m_N is the column and i/m_N the row.
        location = Func.move(m_Points[0], Func.scale(delta1, i%m_N));
        if ((m_Mode&ROTATE_EACH)!=0) rotation = rotationAngle;
        if ((m_Mode&ARRAY)!=0 ) location = Func.move(location, Func.scale(delta2, i/m_N));
      }

      tform = new Transform2d();
      // Applied to the shape in this order: scale, pre-rotate, rotation, translation.
      if ((m_Mode&ROTATE_EACH)!=0) tform.preConcatenate(Transform2d.getRotateInstance(m_PreRotate));
      tform.preConcatenate(Transform2d.getRotateInstance(rotation));
      tform.preConcatenate(Transform2d.getTranslateInstance(location.x, location.y));
    }            
    tform.concatenate(TransformFactory.getScaleInstance(m_Scale, m_Scale));
    return tform;
  }
}
