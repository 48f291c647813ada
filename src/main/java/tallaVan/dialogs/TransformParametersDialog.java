package tallaVan.dialogs;

import jApp.ModalDialog;

import tallaVan.DraftDocument;

/**
 * Settings of the transform tools. The document creates it; no tool reads a
 * setting from it yet, so it holds none.
 */
public final class TransformParametersDialog extends ModalDialog
{
	public TransformParametersDialog(DraftDocument doc)
	{
		super(doc, "Transform Parameters");
	}
}
