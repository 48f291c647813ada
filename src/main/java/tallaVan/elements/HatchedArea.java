/*
 * Legacy hatched region made of a fill pattern and an outline path. The outline path is rebuilt by
 * a custom readObject, because GeneralPath is not itself read through default serialization here.
 */
package tallaVan.elements;

import jApp.ProgressDialog;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class HatchedArea extends PrimitiveShape implements Serializable
{
	static final long		serialVersionUID = 1;
	
	private GeneralPath		m_Path			;
	private FillPattern		m_Pattern		;

	@Override public tallaVan.e2.HatchedArea converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		tallaVan.e2.FillPattern fillPattern = m_Pattern.convertToNewElements();
		tallaVan.e2.HatchedArea newHatchedArea = new tallaVan.e2.HatchedArea(fillPattern,m_Path);

		return newHatchedArea;
	}

	
	  /**
	   * The stream holds the pattern object and then the path's winding rule. Segment records
	   * follow, each made of a length int, a type int and six floats. A length of zero ends the
	   * path, and only whether the length is zero is checked.
	   */
	  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		m_Pattern = (FillPattern)in.readObject();

		m_Path = new GeneralPath(in.readInt());

		float coords[] = new float[6];

		for(;;)
		{
			int len = in.readInt(); if(len==0)return;

			int type = in.readInt();

			// All six floats are read for every record, so each record has a fixed size whatever
			// its type.
			for(int i=0;i<6;i++)coords[i] = in.readFloat();
			// The type codes match PathIterator's SEG_ constants, from MOVETO as 0 to CLOSE as 4.
			// Any other code is read and skipped.
			switch(type)
			{
				case 0	: m_Path.moveTo(	coords[0],coords[1]);break;
				case 1	: m_Path.lineTo(	coords[0],coords[1]);break;
				case 2	: m_Path.quadTo(	coords[0],coords[1],	coords[2],coords[3]);break;
				case 3	: m_Path.curveTo(	coords[0],coords[1],	coords[2],coords[3],coords[4],coords[5]);break;
				case 4	: m_Path.closePath();break;
			}
		}
	}
}
