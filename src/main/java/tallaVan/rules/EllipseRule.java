/*
 * Base for rules that insert an ellipse: subclasses build the shape, and insertShape places it
 * either as a normal shape or as a guide, depending on the constructor flag.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.PrimitiveShape;

/**
 * Draw an ellipse through three points
 */
public class EllipseRule extends InsertShapeRule implements ArgTypes {
	
	
	protected RuleArgDetails details1 = new RuleArgDetails();
	protected RuleArgDetails details2 = new RuleArgDetails();
	protected RuleArgDetails details3 = new RuleArgDetails();
	private boolean asGuide;
	
	public EllipseRule(boolean asGuide) {
		this.asGuide = asGuide;
	}

	
	/**
	 * A guide ellipse gets the guide line style, is made non-printable and goes to the guide
	 * dialog's insert layer; an ordinary ellipse uses the plain insert.
	 */
	protected void insertShape(PrimitiveShape newShape) {
			if(asGuide) {
				newShape.setLineStyle(m_Document.m_GuideLine);
				newShape.setPrintable(false);
				m_Document.insertNewShape("Insert Guide Ellipse",m_Document.m_GuideParametersDialog.getInsertLayer(),newShape,true, true);
			} else {
				m_Document.insertNewShape("Insert Ellipse", newShape);
			}
	}

}
