/*
 * Records checks in a shared static flag instead of stopping: a failed ASSERT clears ok, prints a
 * stack trace that shows the calling code, and returns. clearOK resets the flag, and getOK reads
 * it after a batch of checks.
 */
package tallaVan.e2;

import jApp.Point2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class Assert
{
    static boolean  ok;
    public static void clearOK()      { ok = true; }
    public static boolean getOK()     { return ok; }
    public static void ASSERT( boolean x )
       {
       if (!x)
         {
         ok = false;
         try
           {
           throw new RuntimeException("Assert Failed");
           }
           catch(Exception e)
              {
              e.printStackTrace();
              }
         }
       }
    /**
     * A transform counts as valid only when it can be inverted.
     */
    public static void VALIDATE(AffineTransform x)
       {
       try{ x.createInverse(); }
       catch(NoninvertibleTransformException e) { ASSERT(false);}
       }
    public static void VALIDATE(double x)
       {
       ASSERT(!Double.isNaN(x));
       ASSERT(!Double.isInfinite(x));
       }
    public static void VALIDATE(Point2d p)
       {
       ASSERT(p != null);
       VALIDATE(p.x);
       VALIDATE(p.y);
       }
}
