package tallaVan.rules;

import tallaVan.DraftRule;
import tallaVan.e2.DraftShape;

/**
 * Too small to call a rule but provide a service for deletion of one shape.
 *
 */
public class DeleteRule extends DraftRule {

	protected void deleteShape(DraftShape shape) {
		// A shape on a locked layer stays in place, and the user only gets a warning.
		if(shape.getLayer().isLocked()) {
			m_Document.getApplication().showWarningMessage("The shape is locked", "Delete Shapes");	
			return;
		}
		// delete the shape
		m_Document.remove(shape);
		m_Document.markDirty("Delete "+shape.getName());
	}

}
