/*
 * Copies the current selection to the clipboard relative to a picked reference point, then starts
 * a paste. Tentative solves only collect the point; the copy, the selection clear and the paste
 * happen only on the final solve.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.ShapeTransferHandler;

import java.awt.event.ActionEvent;

/**
 * Copy with specified reference point. The selection is put into the clipboard
 * relative to the reference point and pasting is started.
 *
 */
public class CopyRule1 extends DraftRule implements ArgTypes {

	private Point2d p0;
	
	@Override
	public void solve(boolean tentative) {
		p0 = solver.getArgPoint2d("enter reference pos");
		solver.argsDone();
		if(!tentative) {
			
			// The translation by -p0 makes the reference point the clipboard origin, and it is
			// combined with a scale of 1/scale; a coordinate system scale of 2 gives s = 0.5.
			Transform2d transform = TransformFactory.getTranslateInstance(-p0.x, -p0.y);
			double s = 1/m_Document.getCoordinateSystem().getScale();
			transform.preConcatenate(TransformFactory.getScaleInstance(s,s));

			ShapeTransferHandler th = (ShapeTransferHandler) m_Document.getDataTransferHandler();
			m_Document.getClipboard().setContents(th.createTransferable(transform),null);

			// The selection is cleared before the paste action starts, and the document is marked
			// dirty under the label "Copy".
			m_Document.getSelection().clear();
			m_Document.markDirty("Copy");
			
			m_Document.m_RuleSolver.m_PasteOneAction.actionPerformed( new ActionEvent(this,0,""));			
		}
	}

}
