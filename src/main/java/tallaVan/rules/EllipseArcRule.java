/*
 * Base for rules that insert an ellipse arc: subclasses build newShape, and insertShape places it
 * either as a normal shape or as a guide, depending on the constructor flag.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.PrimitiveShape;

/**
 * Base rule for inserting an ellipse arc, either as a shape or as a guide.
 */
public class EllipseArcRule extends InsertShapeRule implements ArgTypes {
	
	protected RuleArgDetails details1 = new RuleArgDetails();
	protected RuleArgDetails details2 = new RuleArgDetails();
	protected RuleArgDetails details3 = new RuleArgDetails();

	private boolean asGuide;
	
	public EllipseArcRule(boolean asGuide) {
		this.asGuide = asGuide;
	}

	
	/**
	 * A guide arc gets the guide line style, is made non-printable and goes to the guide dialog's
	 * insert layer; an ordinary arc uses the plain insert.
	 */
	protected void insertShape(PrimitiveShape newShape) {
			if(asGuide) {
				newShape.setLineStyle(m_Document.m_GuideLine);
				newShape.setPrintable(false);
				m_Document.insertNewShape("Insert Guide Ellipse Arc",m_Document.m_GuideParametersDialog.getInsertLayer(),newShape,true, true);
			} else {
				m_Document.insertNewShape("Insert Ellipse Arc", newShape);
			}
	}

}
