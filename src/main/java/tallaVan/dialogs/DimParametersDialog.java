/*
 * Holds the settings of the dimension tools and shows them in a two-column modal dialog. The
 * constructor registers each setting with the document under a "DIM_..." key with its default,
 * then builds the controls on those same variables, with one aligner shared by every row. The
 * drawing code reads the settings through the getters, which read the variables at each call, so
 * changes made in the dialog apply to the next dimension drawn. Number formats and tolerances are
 * bundled into DimFormat and VarianceMode objects by createFormat and createVariance. The layer
 * list is given its model only on the first showDialog.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ComboBox;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DimEngine;
import tallaVan.DimFormat;
import tallaVan.DraftDocument;
import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.VarianceMode;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings of the dimension tools: text, arrows, reference lines, line
 * styles, number formats, tolerances and the layer new dimensions go into.
 */
public final class DimParametersDialog extends ModalDialog
{
	/**
	 * Listed in index order: createChoice stores the selected index, and createVariance bounds the
	 * mode variable to 0..3, one value for each label.
	 */
	private static final String VARIANCE_MODES[] = { "None", "Tolerance", "Upper and lower deviation", "Limits" };

	private DraftDocument document;

	/**
	 * insertInLayer holds either a layer name or "<current>", which getInsertLayer reads as the
	 * document's current layer.
	 */
	private StringVariable textFont, insertInLayer;
	private DoubleVariable textSize, textAngle, textGap, textOffset;
	private BooleanVariable alignText;

	private BooleanVariable useArrows;
	/**
	 * arrowSaftLength is named after its key, DIM_ARROW_SAFT_LENGTH.
	 */
	private DoubleVariable arrowLength, arrowWidth, arrowSaftLength, dashSize;

	private DoubleVariable refGap, refExtend, markSize;

	/** Names of the line styles. */
	private StringVariable dimLineStyle, refLineStyle, markLineStyle;

	private DimFormat lengthFormat, alternateFormat, angleFormat;
	private BooleanVariable useAlternate;

	private VarianceMode varianceMode, angleVarianceMode;

	/**
	 * Each of these check boxes adds one DimEngine flag in getDiameterMode.
	 */
	private BooleanVariable arrowsOutside, arrowsInside, singleArrow, halfArrow, centerMark, diameterSymbol;

	/**
	 * Stays null until the first showDialog creates it.
	 */
	private LayersComboBoxModel layersComboBoxModel;
	private JComboBox layersComboBox;

	public DimParametersDialog(DraftDocument doc)
	{
		super(doc, "Dimension Parameters");
		document = doc;

		doc.addVariable("DIM_TEXT_FONT", textFont = new StringVariable("SansSerif"));
		// The text size is entered without a unit and can't go below 1; the angle is unbounded in
		// both directions.
		doc.addVariable("DIM_TEXT_SIZE", textSize = new DoubleVariable(10, 1d, Double.MAX_VALUE));
		doc.addVariable("DIM_TEXT_ANGLE", textAngle = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));
		// Length defaults are written in millimeters and turned into the internal unit with
		// Unit.MM.convertFrom, so a 1 mm gap is stored as the internal equivalent of 1 mm.
		doc.addVariable("DIM_TEXT_GAP", textGap = new DoubleVariable(Unit.MM.convertFrom(1), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_TEXT_OFFSET", textOffset = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));
		doc.addVariable("DIM_ALIGN_TEXT", alignText = new BooleanVariable(true));

		doc.addVariable("DIM_USE_ARROWS", useArrows = new BooleanVariable(true));
		doc.addVariable("DIM_ARROW_LENGTH", arrowLength = new DoubleVariable(Unit.MM.convertFrom(3), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_ARROW_WIDTH", arrowWidth = new DoubleVariable(Unit.MM.convertFrom(1), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_ARROW_SAFT_LENGTH", arrowSaftLength = new DoubleVariable(Unit.MM.convertFrom(6), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_DASH_SIZE", dashSize = new DoubleVariable(Unit.MM.convertFrom(2), 0d, Double.MAX_VALUE));

		doc.addVariable("DIM_REF_GAP", refGap = new DoubleVariable(Unit.MM.convertFrom(1), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_REF_EXTEND", refExtend = new DoubleVariable(Unit.MM.convertFrom(2), 0d, Double.MAX_VALUE));
		doc.addVariable("DIM_MARK_SIZE", markSize = new DoubleVariable(Unit.MM.convertFrom(3), 0d, Double.MAX_VALUE));

		// The default style names come from the document's own dimension, reference and center
		// lines, so those must already be set when this dialog is constructed.
		doc.addVariable("DIM_LINE_STYLE", dimLineStyle = new StringVariable(doc.m_DimLine.getName()));
		doc.addVariable("DIM_REF_LINE_STYLE", refLineStyle = new StringVariable(doc.m_DimRefLine.getName()));
		doc.addVariable("DIM_MARK_LINE_STYLE", markLineStyle = new StringVariable(doc.m_CenterLine.getName()));

		// Each format takes three keys from its prefix, such as DIM_LENGTH_FORMAT, DIM_LENGTH_UNIT
		// and DIM_LENGTH_SHOW_UNIT. Lengths default to "0.##" in millimeters with the unit hidden,
		// and alternates to "0.###" in inches with it shown.
		lengthFormat = createFormat(doc, "DIM_LENGTH", "0.##", Unit.MM, false);
		alternateFormat = createFormat(doc, "DIM_ALTERNATE", "0.###", Unit.INCH, true);
		angleFormat = createFormat(doc, "DIM_ANGLE", "0.#", Unit.DEG, true);
		doc.addVariable("DIM_ALTERNATE_USE", useAlternate = new BooleanVariable(false));

		// The tolerance keys share prefixes with the formats but end in _VARIANCE_MODE,
		// _VARIANCE_PLUS and _VARIANCE_MINUS, so no key is registered twice; the defaults are ±0.1
		// mm and ±0.5°.
		varianceMode = createVariance(doc, "DIM_LENGTH", Unit.MM.convertFrom(0.1));
		angleVarianceMode = createVariance(doc, "DIM_ANGLE", Unit.DEG.convertFrom(0.5));

		doc.addVariable("DIM_ARROWS_OUTSIDE", arrowsOutside = new BooleanVariable(false));
		doc.addVariable("DIM_ARROWS_INSIDE", arrowsInside = new BooleanVariable(false));
		doc.addVariable("DIM_SINGLE_ARROW", singleArrow = new BooleanVariable(false));
		doc.addVariable("DIM_HALF_ARROW", halfArrow = new BooleanVariable(false));
		doc.addVariable("DIM_CENTER_MARK", centerMark = new BooleanVariable(false));
		doc.addVariable("DIM_DIAMETER_SYMBOL", diameterSymbol = new BooleanVariable(true));

		// "<current>" is the default, so until a layer is picked new dimensions go into whatever
		// layer is current.
		doc.addVariable("DIM_INSERT_IN_LAYER", insertInLayer = new StringVariable("<current>"));

		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel left = PartFactory.createVerticalBox();
		JPanel box1 = PartFactory.createVerticalBox("Text");
		// The installed font families become the choice list of the font combo box, and the picked
		// name is written to textFont.
		LinkedList<String> fonts = new LinkedList<String>(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
		box1.add(PartFactory.createComboBox(aligner, "Font", 150, new ComboBox(textFont, new Variable(fonts))));
		box1.add(PartFactory.createEntryField(aligner, "Size", 80, null, textSize, null));
		box1.add(PartFactory.createEntryField(aligner, "Angle", 80, null, textAngle, doc.getPreferredAngleUnit()));
		box1.add(PartFactory.createEntryField(aligner, "Gap", 80, null, textGap, doc.getPreferredUnit()));
		box1.add(PartFactory.createEntryField(aligner, "Offset", 80, null, textOffset, doc.getPreferredUnit()));
		box1.add(PartFactory.createCheckBox(aligner, "Align with the dimension line", alignText));
		left.add(box1);

		JPanel box2 = PartFactory.createVerticalBox("Arrows");
		box2.add(PartFactory.createCheckBox(aligner, "Arrows (else dashes)", useArrows));
		box2.add(PartFactory.createEntryField(aligner, "Arrow length", 80, null, arrowLength, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Arrow width", 80, null, arrowWidth, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Shaft length", 80, null, arrowSaftLength, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Dash size", 80, null, dashSize, doc.getPreferredUnit()));
		left.add(box2);

		JPanel box3 = PartFactory.createVerticalBox("Reference lines");
		box3.add(PartFactory.createEntryField(aligner, "Gap", 80, null, refGap, doc.getPreferredUnit()));
		box3.add(PartFactory.createEntryField(aligner, "Extension", 80, null, refExtend, doc.getPreferredUnit()));
		box3.add(PartFactory.createEntryField(aligner, "Center mark size", 80, null, markSize, doc.getPreferredUnit()));
		left.add(box3);

		JPanel box4 = PartFactory.createVerticalBox("Line styles");
		// All three line-style boxes list the document's line styles and store the picked name.
		box4.add(PartFactory.createComboBox(aligner, "Dimension line", 150, new ComboBox(dimLineStyle, doc.getLineStylesVariable())));
		box4.add(PartFactory.createComboBox(aligner, "Reference line", 150, new ComboBox(refLineStyle, doc.getLineStylesVariable())));
		box4.add(PartFactory.createComboBox(aligner, "Center mark", 150, new ComboBox(markLineStyle, doc.getLineStylesVariable())));
		left.add(box4);

		// Only millimeters and inches are offered for the length and alternate units; angles have
		// no unit box, and keep degrees.
		LinkedList<String> units = new LinkedList<String>();
		units.add(Unit.MM.getName());
		units.add(Unit.INCH.getName());

		JPanel right = PartFactory.createVerticalBox();
		JPanel box5 = PartFactory.createVerticalBox("Number formats");
		box5.add(PartFactory.createEntryField(aligner, "Length format", 80, null, lengthFormat.formatPattern, null));
		box5.add(PartFactory.createComboBox(aligner, "Length unit", 80, new ComboBox(lengthFormat.units, new Variable(units))));
		box5.add(PartFactory.createCheckBox(aligner, "Show length unit", (BooleanVariable) lengthFormat.showUnits));
		box5.add(PartFactory.createCheckBox(aligner, "Alternate length", useAlternate));
		box5.add(PartFactory.createEntryField(aligner, "Alternate format", 80, null, alternateFormat.formatPattern, null));
		box5.add(PartFactory.createComboBox(aligner, "Alternate unit", 80, new ComboBox(alternateFormat.units, new Variable(units))));
		box5.add(PartFactory.createCheckBox(aligner, "Show alternate unit", (BooleanVariable) alternateFormat.showUnits));
		box5.add(PartFactory.createEntryField(aligner, "Angle format", 80, null, angleFormat.formatPattern, null));
		box5.add(PartFactory.createCheckBox(aligner, "Show angle unit", (BooleanVariable) angleFormat.showUnits));
		right.add(box5);

		JPanel box6 = PartFactory.createVerticalBox("Tolerances");
		// createChoice ties the selected index to the mode variable in both directions.
		box6.add(PartFactory.createComboBox(aligner, "Length", 150, createChoice(varianceMode.varianceMode, VARIANCE_MODES)));
		box6.add(PartFactory.createEntryField(aligner, "Lower", 80, null, varianceMode.minusVariance, doc.getPreferredUnit()));
		box6.add(PartFactory.createEntryField(aligner, "Upper", 80, null, varianceMode.plusVariance, doc.getPreferredUnit()));
		box6.add(PartFactory.createComboBox(aligner, "Angle", 150, createChoice(angleVarianceMode.varianceMode, VARIANCE_MODES)));
		box6.add(PartFactory.createEntryField(aligner, "Lower ", 80, null, angleVarianceMode.minusVariance, doc.getPreferredAngleUnit()));
		box6.add(PartFactory.createEntryField(aligner, "Upper ", 80, null, angleVarianceMode.plusVariance, doc.getPreferredAngleUnit()));
		right.add(box6);

		JPanel box7 = PartFactory.createVerticalBox("Diameter and radius");
		box7.add(PartFactory.createCheckBox(aligner, "Arrows outside", arrowsOutside));
		box7.add(PartFactory.createCheckBox(aligner, "Arrows inside", arrowsInside));
		box7.add(PartFactory.createCheckBox(aligner, "Single arrow", singleArrow));
		box7.add(PartFactory.createCheckBox(aligner, "Half arrow", halfArrow));
		box7.add(PartFactory.createCheckBox(aligner, "Center mark", centerMark));
		box7.add(PartFactory.createCheckBox(aligner, "Diameter/radius symbol", diameterSymbol));
		right.add(box7);

		JPanel box8 = PartFactory.createVerticalBox("Insert in layer");
		layersComboBox = new JComboBox();
		// The renderer is set now, but the model is set only in showDialog.
		layersComboBox.setRenderer(new LayerCellRenderer(document));
		box8.add(PartFactory.createComboBox(aligner, "Layer", 150, layersComboBox));
		right.add(box8);

		JPanel columns = PartFactory.createHorizontalBox();
		columns.add(left);
		columns.add(right);

		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(columns);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		// Runs after the rows of both columns have been added, so every label is lined up in one
		// pass.
		aligner.allign();
		setContent(topbox);
	}

	private static DimFormat createFormat(DraftDocument doc, String name, String pattern, Unit unit, boolean showUnits)
	{
		// Fills a DimFormat with three document variables whose keys are the given prefix plus
		// _FORMAT, _UNIT and _SHOW_UNIT.
		DimFormat format = new DimFormat();
		format.formatPattern = doc.addVariable(name + "_FORMAT", new StringVariable(pattern));
		format.units = doc.addVariable(name + "_UNIT", new StringVariable(unit.getName()));
		format.showUnits = doc.addVariable(name + "_SHOW_UNIT", new BooleanVariable(showUnits));
		return format;
	}

	private static VarianceMode createVariance(DraftDocument doc, String name, double variance)
	{
		VarianceMode mode = new VarianceMode();
		// Mode 0 (the "None" label) is the default, and the bounds 0..3 match the four labels.
		mode.varianceMode = doc.addVariable(name + "_VARIANCE_MODE", new LongVariable(0L, 0L, 3L));
		mode.plusVariance = doc.addVariable(name + "_VARIANCE_PLUS", new DoubleVariable(variance, -Double.MAX_VALUE, Double.MAX_VALUE));
		// The lower deviation defaults to the negated value, so 0.1 gives +0.1 and -0.1.
		mode.minusVariance = doc.addVariable(name + "_VARIANCE_MINUS", new DoubleVariable(-variance, -Double.MAX_VALUE, Double.MAX_VALUE));
		return mode;
	}

	// a combo box whose index is the value of the variable (also PrintSetupDialog's)
	static JComboBox createChoice(final LongVariable variable, String labels[])
	{
		// The box opens on the variable's current index.
		final JComboBox box = new JComboBox(labels);
		box.setSelectedIndex(variable.intValue());
		box.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each listener writes only when index and value differ; when one side's change
				// fires the other listener, that listener finds them equal and stops, so the two
				// don't call each other back and forth.
				if (box.getSelectedIndex() != variable.intValue())
					variable.setValue(Long.valueOf(box.getSelectedIndex()));
			}
		});
		variable.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (box.getSelectedIndex() != variable.intValue())
					box.setSelectedIndex(variable.intValue());
			}
		});
		return box;
	}

	public int showDialog()
	{
		if (layersComboBoxModel == null)
		{
			// Built once with the insertInLayer variable and reused for every later showDialog.
			layersComboBoxModel = new LayersComboBoxModel(document, insertInLayer, true);
			layersComboBox.setModel(layersComboBoxModel);
		}
		return super.showDialog();
	}

	/** Makes the dimension and reference lines use the given line styles. */
	public void fix(LineStyle dimLine, LineStyle refLine)
	{
		// Only the names are stored; the getters look up the matching styles each time they are
		// called.
		dimLineStyle.setValue(dimLine.getName());
		refLineStyle.setValue(refLine.getName());
	}

	private LineStyle getLineStyle(StringVariable name)
	{
		// Turns the stored name into a style through the document, then into the shape space's
		// style, on every call.
		return document.getShapeSpace().getLineStyle(document.getLineStyle(name.stringValue()));
	}

	public LineStyle getDimLineStyle()
	{
		return getLineStyle(dimLineStyle);
	}

	public LineStyle getRefLineStyle()
	{
		return getLineStyle(refLineStyle);
	}

	public LineStyle getMarkLineStyle()
	{
		return getLineStyle(markLineStyle);
	}

	public String getTextFont()
	{
		return textFont.stringValue();
	}

	public double getTextSize()
	{
		return textSize.doubleValue();
	}

	public double getTextAngle()
	{
		return textAngle.doubleValue();
	}

	public double getTextGap()
	{
		return textGap.doubleValue();
	}

	public double getTextOffset()
	{
		return textOffset.doubleValue();
	}

	public boolean getAlignText()
	{
		return alignText.booleanValue();
	}

	public boolean getUseArrows()
	{
		return useArrows.booleanValue();
	}

	public double getArrowLength()
	{
		return arrowLength.doubleValue();
	}

	public double getArrowWidth()
	{
		return arrowWidth.doubleValue();
	}

	/** Below this length inside, the arrows go outside the dimension line. */
	public double getArrowSaftLength()
	{
		return arrowSaftLength.doubleValue();
	}

	public double getDashSize()
	{
		return dashSize.doubleValue();
	}

	public double getRefGap()
	{
		return refGap.doubleValue();
	}

	public double getRefExtend()
	{
		return refExtend.doubleValue();
	}

	public double getMarkSize()
	{
		return markSize.doubleValue();
	}

	public DimFormat getLengthFormat()
	{
		return lengthFormat;
	}

	/** The second format shown in brackets, or null when it is off. */
	public DimFormat getAlternateFormat()
	{
		// The alternate format object always exists; useAlternate only decides whether callers
		// receive it.
		return useAlternate.booleanValue() ? alternateFormat : null;
	}

	public DimFormat getAngleFormat()
	{
		return angleFormat;
	}

	public VarianceMode getVarianceMode()
	{
		return varianceMode;
	}

	public VarianceMode getAngleVarianceMode()
	{
		return angleVarianceMode;
	}

	/** The DimEngine modifier bits of diameter and radius dimensions. */
	public int getDiameterMode()
	{
		// Adds one flag for each ticked box, so with the defaults, where only diameterSymbol is
		// set, the result is SHOW_DIAMETER_SYMBOL alone.
		int mode = 0;
		if (arrowsOutside.booleanValue())
			mode |= DimEngine.FORCE_ARROWS_OUTSIDE;
		if (arrowsInside.booleanValue())
			mode |= DimEngine.FORCE_ARROWS_INSIDE;
		if (singleArrow.booleanValue())
			mode |= DimEngine.SINGLE_ARROW;
		if (halfArrow.booleanValue())
			mode |= DimEngine.HALF_ARROW;
		if (centerMark.booleanValue())
			mode |= DimEngine.INSERT_CENTERMARK;
		if (diameterSymbol.booleanValue())
			mode |= DimEngine.SHOW_DIAMETER_SYMBOL;
		return mode;
	}

	public Layer getInsertLayer()
	{
		// Checks for "<current>" before looking up the name, so a layer actually named "<current>"
		// is never found by name.
		String name = insertInLayer.stringValue();
		if (name.equals("<current>"))
			return document.getCurrentLayer();
		else
			return document.getShapeSpace().getLayer(name);
	}
}
