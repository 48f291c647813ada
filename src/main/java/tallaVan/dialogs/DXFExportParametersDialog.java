package tallaVan.dialogs;

import jApp.ModalDialog;

import tallaVan.DraftDocument;

/**
 * Settings of the DXF export. The document creates it; the export reads no
 * setting from it yet, so it holds none.
 */
public final class DXFExportParametersDialog extends ModalDialog
{
	public DXFExportParametersDialog(DraftDocument doc)
	{
		super(doc, "DXF Export Parameters");
	}
}
