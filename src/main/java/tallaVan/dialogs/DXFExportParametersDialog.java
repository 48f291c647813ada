/*
 * Edits the document's DXF export settings. showDialog copies the unit and scale from
 * document.m_DXFParameters into the combo box and the scale variable, and writes them back only
 * when the dialog ends with OK.
 */
package tallaVan.dialogs;

import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;

import tallaVan.DXFParameters;
import tallaVan.DraftDocument;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Settings of the DXF export: the unit of the DXF coordinates and a scale,
 * shown from and kept in the document's DXFParameters.
 */
public final class DXFExportParametersDialog extends ModalDialog
{
	/**
	 * Order matters: index 1 is read as inches and any other index as millimeters.
	 */
	private static final String UNITS[] = { "Millimeters", "Inches" };

	private DraftDocument document;

	/**
	 * Starts at 1 with 0 as the lower bound, and is entered as a percentage through Unit.PERCENT.
	 */
	private DoubleVariable scale = new DoubleVariable(1, 0d, Double.MAX_VALUE);

	private JComboBox unit = new JComboBox(UNITS);

	public DXFExportParametersDialog(DraftDocument doc)
	{
		super(doc, "DXF Export Parameters");
		document = doc;

		JPanel topbox = PartFactory.createVerticalBox();
		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel box = PartFactory.createVerticalBox("DXF coordinates");
		box.add(PartFactory.createComboBox(aligner, "Unit", 120, unit));
		box.add(PartFactory.createEntryField(aligner, "Scale", 80, null, scale, Unit.PERCENT));
		aligner.allign();
		topbox.add(box);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	public int showDialog()
	{
		DXFParameters parameters = document.m_DXFParameters;
		// Any unit other than INCH is shown as Millimeters, and saving it again stores MM.
		unit.setSelectedIndex(parameters.m_Unit == Unit.INCH ? 1 : 0);
		scale.setValue(parameters.m_Scale);
		int r = super.showDialog();
		if (r == OK_OPTION)
		{
			parameters.m_Unit = unit.getSelectedIndex() == 1 ? Unit.INCH : Unit.MM;
			parameters.m_Scale = scale.doubleValue();
		}
		return r;
	}
}
