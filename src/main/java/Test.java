/*
 * Builds a scale of 2 and -2, rotates it a quarter turn, and prints whether the flip, general
 * scale and uniform scale type bits are set.
 */
import java.awt.geom.AffineTransform;

public class Test{
  public static void main(String...args){
    AffineTransform m = AffineTransform.getScaleInstance(2,-2);

    m.rotate(Math.PI/2.0);
    m.getType();
    System.out.println("TYPE_FLIP "+((m.getType()&AffineTransform.TYPE_FLIP)!=0));
    System.out.println("TYPE_GENERAL_SCALE "+((m.getType()&AffineTransform.TYPE_GENERAL_SCALE)!=0));
    System.out.println("TYPE_UNIFORM_SCALE "+((m.getType()&AffineTransform.TYPE_UNIFORM_SCALE)!=0));


  }
}
