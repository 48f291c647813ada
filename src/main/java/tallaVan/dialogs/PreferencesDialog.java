package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ComboBox;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DraftDocument;

import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * The display settings of a document (Settings > Display...): the unit lengths
 * are shown and typed in, the number format and the coordinate display.
 */
public final class PreferencesDialog extends ModalDialog
{
	/** Unit name of lengths (Unit.getUnit). */
	private StringVariable preferredUnit;

	/** DecimalFormat pattern of the numbers shown. */
	private StringVariable displayFormat;

	private BooleanVariable displayON;

	public PreferencesDialog(DraftDocument doc)
	{
		super(doc, "Display Preferences");

		doc.addVariable("PREFERRED_UNIT", preferredUnit = new StringVariable(Unit.MM.getName()));
		doc.addVariable("DISPLAY_FORMAT", displayFormat = new StringVariable("0.00")
		{
			public void setValue(Object value)
			{
				new DecimalFormat(String.valueOf(value)); // a pattern DecimalFormat rejects throws here, before it is taken
				super.setValue(value);
			}
		});
		doc.addVariable("COORDINATE_DISPLAY_ON", displayON = new BooleanVariable(true));

		LinkedList<String> units = new LinkedList<String>();
		units.add(Unit.MM.getName());
		units.add(Unit.INCH.getName());

		JPanel topbox = PartFactory.createVerticalBox();
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Display");
		box1.add(PartFactory.createComboBox(aligner, "Length unit", 100, new ComboBox(preferredUnit, new Variable(units))));
		box1.add(PartFactory.createEntryField(aligner, "Number format", 100, null, displayFormat, null));
		box1.add(PartFactory.createCheckBox(aligner, "Show coordinates", displayON));

		aligner.allign();
		topbox.add(box1);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	public Unit getPreferredUnit()
	{
		return Unit.getUnit(preferredUnit.stringValue());
	}

	/** Angles are shown and typed in degrees. */
	public Unit getPreferredAngleUnit()
	{
		return Unit.DEG;
	}

	public Variable getDisplayFormat()
	{
		return displayFormat;
	}

	public Variable getDisplayONVariable()
	{
		return displayON;
	}
}
