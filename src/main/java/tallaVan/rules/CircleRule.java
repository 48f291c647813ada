/*
 * Base for the circle rules. Subclasses build newShape in solve and pass it to insertShape.
 * insertShape adds it as a normal circle or, when the constructor flag is set, as a non-printing
 * circle in the guide style on the guide dialog's insert layer.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.PrimitiveShape;

public class CircleRule extends InsertShapeRule implements ArgTypes
{
	//local args
	protected RuleArgDetails details1 = new RuleArgDetails();
	protected RuleArgDetails details2 = new RuleArgDetails();
	protected RuleArgDetails details3 = new RuleArgDetails();
	private boolean asGuide;
	
	public CircleRule(boolean asGuide)
	{
		this.asGuide = asGuide;
	}
	
	
	protected void insertShape(PrimitiveShape newShape)
	{
		if(asGuide) 
		{	//insert as a guide circle
			newShape.setLineStyle(m_Document.m_GuideLine);
			newShape.setPrintable(false);
			m_Document.insertNewShape("Insert Guide Cirle", m_Document.m_GuideParametersDialog.getInsertLayer(), newShape, true, true);
		}
		else
		{	// insert normally
			m_Document.insertNewShape( "Insert Cirle", newShape);
		}
	}

}
