/*
 * Moves the selection by the offset from a start point to the pointer, applying a translation on
 * the final solve. If the pointer leaves the view by more than a margin, it also hands the
 * selection to drag and drop. setStartPoint must supply p0 before solve runs, because both the
 * offset and the drag origin use it.
 */
package tallaVan.rules;

import jApp.DataTransferHandler;
import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftCommand;
import tallaVan.Func;
import tallaVan.ShapeTransferHandler;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * Move shapes with the drag and drop service if pointer is out.
 */
public class DragRule extends TransformRule implements ArgTypes {

	/**
	 * Set once drag and drop has been started; init clears it.
	 */
	boolean launched;
	Point2d p0;
	
	@Override
	public void init() {
		super.init();
		launched=false;
	}

	public void setStartPoint(Point2d p) {
		p0 = p;
	}
	
	/**
	 * Does nothing if the view has no transfer handler. Otherwise it sets the drag origin to p0,
	 * starts the drag from the last mouse event and switches back to the select action.
	 */
	private void launchDragAndDrop(Point2d p0, DocumentView vw, MouseEvent me) {
		// drag and drop
		ShapeTransferHandler dth =  (ShapeTransferHandler)
				DataTransferHandler.getDataTransferHandler(vw);
		if(dth!=null) {
			dth.setTransferOrigin(p0);
			dth.startDrag(me);
			launched=true;
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,null));			
		}
	}

	@Override
	public void solve(boolean tentative) {
		Point2d p = solver.getArgPoint2d("to point");
		solver.argsDone();
		
		DocumentWindow wnd = m_Document.getActiveWindow(); 
		if(wnd!=null) {
			DocumentView vw = wnd.getMouseView();
			if(vw!=null) {
				MouseEvent me = vw.getLastMouseEvent();
				// view area with a margin on every side
				int s=32;
				// The view is enlarged by 32 pixels on each side. A 400x300 view covers x from -32
				// to 431 and y from -32 to 331, and drag and drop starts only outside that area.
				Rectangle vr = new Rectangle(-s,-s, vw.getWidth()+2*s, vw.getHeight()+2*s);
				if(!vr.contains(me.getPoint())) {
					launchDragAndDrop(p0, vw, me);
				}
			}
		}
		
		Point2d delta = Func.delta(p0, p);
		// If setTransformX rejects the translation, solve returns without applying it or marking
		// the document dirty.
		if(!setTransformX(true, false, TransformFactory.getTranslateInstance(delta.x, delta.y))) {
			return;
		}
		if(!tentative) {
			// With Alt held, applyTransform receives true. After applying it, the rule marks the
			// document dirty and returns to the select action.
			applyTransform(DraftCommand.isAltDown());
			m_Document.markDirty("Drag Selection");
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,null));			
		}
	}

	
}
