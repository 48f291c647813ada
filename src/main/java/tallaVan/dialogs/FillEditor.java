/*
 * Edits a single fill pattern in a modal dialog that shows a live preview. edit loads the given
 * pattern's values into variables bound to entry fields. It shows only the fields for the
 * pattern's kind (hatch, solid colour or image pattern) and previews a clone. Every change to a
 * bound variable, and every image import, runs updatePattern. That method builds a new pattern of
 * the same kind from all current values and hands it to the preview. On OK, edit returns the last
 * pattern built; otherwise it returns null.
 */
package tallaVan.dialogs;

import jApp.ComboBox;
import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.LineStyleListCellRenderer;
import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillEditor extends ModalDialog {

	private DraftDocument  m_Document;
	/**
	 * Pattern that is previewed and returned. updatePattern replaces it with a new object after
	 * each change, and its runtime kind decides which rebuild runs.
	 */
	private FillPattern    m_Pattern;
	private FillPatternPreviewPanel m_PreviewPanel;
	private JComponent      m_NameField;
	private JComponent      m_OriginXfield;
	private JComponent      m_OriginYfield;
	private JComponent      m_SpacingField;
	private JComponent      m_AngleField;
	private JComponent      m_LinestyleField;
	private JComponent      m_ColorField;
	private JComponent      m_FileField; 
	private JComponent      m_DPIField; 
	private StringVariable   m_NameVariable      = new StringVariable();
	private DoubleVariable   m_OriginXVariable   = new DoubleVariable();
	private DoubleVariable   m_OriginYvariable   = new DoubleVariable();
	private DoubleVariable   m_SpacingVariabable = new DoubleVariable();
	private DoubleVariable   m_AngleVariable     = new DoubleVariable();
	/**
	 * Holds only the chosen line style's name; updatePattern looks the style up in the document by
	 * this name.
	 */
	private Variable         m_LienStyleVariable = new StringVariable("");
	private Variable         m_ColorVariable     = new Variable(Color.orange);
	private Variable         m_FileVariable      = new Variable(null);
	/**
	 * Starts at the value Unit.DPI gives for 72 and sets the pixel size of image patterns.
	 */
	private Variable         m_DPIVariable       = new DoubleVariable(Unit.DPI.convertFrom(72.0));
	
	public FillEditor(DraftDocument doc) {
		super(doc,"Edit Fill Pattern...");
		m_Document = doc;
		
		PartFactory.Alligner aligner = new PartFactory.Alligner();
		
		JPanel box = PartFactory.createHorizontalBox();
		
		m_PreviewPanel = new FillPatternPreviewPanel();
		m_PreviewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
		
		JPanel editorPanel = PartFactory.createVerticalBox();
		editorPanel.setBorder(PartFactory.createFrame("Parameters"));
		// Lengths are entered in the document's preferred unit, angles in its preferred angle
		// unit.
		Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
		Unit aunit = m_Document.m_PreferencesDialog.getPreferredAngleUnit();
		editorPanel.add(m_NameField      = PartFactory.createEntryField(aligner, "Name",     150,null,m_NameVariable,null));
		editorPanel.add(m_OriginXfield   = PartFactory.createEntryField(aligner, "Origin X", 80,null,m_OriginXVariable,unit));
		editorPanel.add(m_OriginYfield   = PartFactory.createEntryField(aligner, "Origin Y", 80,null,m_OriginYvariable,unit));
		editorPanel.add(m_SpacingField   = PartFactory.createEntryField(aligner, "Spacing",  80,null,m_SpacingVariabable,unit));
		editorPanel.add(m_AngleField     = PartFactory.createEntryField(aligner, "Angle",    80,null,m_AngleVariable,aunit));
		editorPanel.add(m_ColorField     = PartFactory.createColorButton(aligner,"Color",    80,m_ColorVariable));
		JButton importButton = new JButton("Import... "); 
		editorPanel.add(m_FileField      = PartFactory.createButtonField(aligner,"Pattern",  100,importButton));
		editorPanel.add(m_DPIField      = PartFactory.createEntryField(aligner,"Resolution",  80,null,m_DPIVariable,Unit.DPI));
		importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            		JFileChooser filechooser = doc.getApplication().getFileChooser();
                        filechooser.addChoosableFileFilter(new ImageFilter());
                        if (filechooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION) {
        	            // The imported pattern starts with an empty name; updatePattern at once
        	            // rebuilds it with the current name and the scale from the resolution
        	            // field.
        	            m_Pattern = new PatternFill("",filechooser.getSelectedFile());
        	            updatePattern();
                        }
            }
        });
		// The combo writes the chosen name into m_LienStyleVariable and offers the document's line
		// styles.
		JComboBox lscb = new ComboBox(m_LienStyleVariable,m_Document.getLineStylesVariable());
		editorPanel.add(m_LinestyleField = PartFactory.createButtonField(aligner,"Line",      220,lscb));
		lscb.setRenderer(new LineStyleListCellRenderer(doc,"FillEditor/m_LienStyleVariable"));
		
		ChangeListener lstnr = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
                updatePattern();
        }
		};
		// One listener serves every variable, so a single edit rebuilds the whole pattern from all
		// current values.
		m_NameVariable.addChangeListener(lstnr);
		m_OriginXVariable.addChangeListener(lstnr);
		m_OriginYvariable.addChangeListener(lstnr);
		m_SpacingVariabable.addChangeListener(lstnr);
		m_AngleVariable.addChangeListener(lstnr);
		m_LienStyleVariable.addChangeListener(lstnr);
		m_ColorVariable.addChangeListener(lstnr);
		m_FileVariable.addChangeListener(lstnr);
		m_DPIVariable.addChangeListener(lstnr);
		
		editorPanel.add(Box.createVerticalGlue());
		
		box.add(m_PreviewPanel);
		box.add(editorPanel);
		
		
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(box);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		
		
		// Runs only after every labelled field is added, so that all of them can share one label
		// width.
		aligner.allign();

		// Measured after alignment, so the square preview's side matches the parameter column's
		// final preferred height.
		Dimension dim = editorPanel.getPreferredSize();
		m_PreviewPanel.setPreferredSize(new Dimension(dim.height,dim.height));
		
		setContent(topbox);
		
	}


	@SuppressWarnings("deprecation")
	private void updatePattern() {
		if ( m_Pattern instanceof HatchPattern ) {
			// If no document style has the chosen name, the current pattern's own line style is
			// kept.
			LineStyle lineStyle = m_Document.getLineStyle(m_LienStyleVariable.stringValue());
			if ( lineStyle == null ) lineStyle = ((HatchPattern)m_Pattern).getLineStyle();
			m_Pattern = new HatchPattern(m_NameVariable.stringValue(),
					new Point2d(m_OriginXVariable.doubleValue(),m_OriginYvariable.doubleValue()),
					m_AngleVariable.doubleValue(),
					m_SpacingVariabable.doubleValue(),
					lineStyle
					);
		}
		if ( m_Pattern instanceof SolidFill ) {
			m_Pattern = new SolidFill(m_NameVariable.stringValue(),(Color)m_ColorVariable.getValue());
		}
		if ( m_Pattern instanceof PatternFill ) {
			// One image pixel is the reciprocal of the resolution, taken as inches and converted.
			// For example, a stored resolution of 300 gives 1/300 inch. Because this is double
			// division, a zero resolution yields an infinite scale rather than an exception.
			double scale = Unit.INCH.convertFrom(1/m_DPIVariable.doubleValue());
			// The current fill is passed in as the source of the new one, along with the new name
			// and scale.
			m_Pattern = new PatternFill(m_NameVariable.stringValue(),scale,(PatternFill)m_Pattern);
		}
		m_PreviewPanel.setPattern(m_Pattern);
	}

	public FillPattern edit(FillPattern p) {
		// With m_Pattern cleared, any updatePattern run while the fields below are loaded matches
		// no kind. It therefore cannot rebuild the previous pattern from a mix of old and new
		// values.
		m_Pattern = null;
		m_NameVariable.setValue(p.getName());
		// Visibility follows the kind of p. A pattern of none of the three kinds leaves only the
		// name field shown.
		boolean isHatch   = p instanceof HatchPattern;
		m_OriginXfield.setVisible(isHatch);
		m_OriginYfield.setVisible(isHatch);
		m_SpacingField.setVisible(isHatch);
		m_AngleField.setVisible(isHatch);
		m_LinestyleField.setVisible(isHatch);
		boolean isSolid   = p instanceof SolidFill;
		m_ColorField.setVisible(isSolid);
	    boolean isPattern = p instanceof PatternFill;
	    m_FileField.setVisible(isPattern);
	    m_DPIField.setVisible(isPattern);
		if ( isHatch   ) {
			HatchPattern hp = (HatchPattern)p;
			m_OriginXVariable.setValue(hp.getOrigin().x);
			m_OriginYvariable.setValue(hp.getOrigin().y);
			m_AngleVariable.setValue(hp.getAngle());
			m_SpacingVariabable.setValue(hp.getSpacing());
			m_LienStyleVariable.setValue(hp.getLineStyle().getName());
		}
		if ( isSolid   ) {
			SolidFill sp = (SolidFill)p;
			m_ColorVariable.setValue(sp.getColor());
		}
		if ( isPattern ) {
			PatternFill fill = (PatternFill)p;
		}

		// The preview and every later rebuild start from a clone rather than from p itself.
		m_Pattern = (FillPattern)p.clone();
		m_PreviewPanel.setPattern(m_Pattern);

		// Returns the last pattern built, which is still the clone if nothing was changed. Any
		// other close of the dialog returns null.
		if (  showDialog() == JOptionPane.OK_OPTION ) {
			return m_Pattern;
		} else {
			return null;
		}
	}
	
}
