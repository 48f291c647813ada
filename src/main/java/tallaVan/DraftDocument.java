package tallaVan;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;

import jApp.AbstractSelection;
import jApp.Command;
import jApp.DataTransferHandler;
import jApp.Document;
import jApp.LongVariable;
import jApp.MenuAction;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.StringVariable;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Unit;
import jApp.Variable;
import jApp.utils.GlobalEventHook;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.ZoomCommand;
import tallaVan.dialogs.BackGroundImagesDialog;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.CoordinateSystemDialog;
import tallaVan.dialogs.DXFExportParametersDialog;
import tallaVan.dialogs.DimParametersDialog;
import tallaVan.dialogs.DocumentSizeDialog;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.dialogs.GridDialog;
import tallaVan.dialogs.GuideParametersDialog;
import tallaVan.dialogs.LayerDialog;
import tallaVan.dialogs.LineStyleDialog;
import tallaVan.dialogs.PasteParametersDialog;
import tallaVan.dialogs.PreferencesDialog;
import tallaVan.dialogs.PrintSetupDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.StatisticsDialog;
import tallaVan.dialogs.TransformParametersDialog;
import tallaVan.dialogs.ViewParamsDialog;
import tallaVan.e2.ArcShape;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.TransformMode;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DraftDocument extends Document
{

	public SelectionCommand.SelectionInfo m_SelectionInfo = new SelectionCommand.SelectionInfo();
	final ZoomCommand m_ZoomCommand = new ZoomCommand(null, this);

	/**
	 * Toggles the zoom tool: the first call remembers the active command and selects the zoom
	 * command, and a call made while zoom is still active restores the remembered command.
	 */
	final Action m_ZoomAction = new AbstractAction()
	{
		// Command that was active before zoom was chosen through this action; it stays unset until
		// the first toggle.
		Command					lastCommand;
		public void actionPerformed(ActionEvent e)
		{
			if ( getCommand() != m_ZoomCommand )
			{
				lastCommand = getCommand();
				selectCommand(m_ZoomCommand);
			}
			else
				selectCommand(lastCommand);
		}

	};

	NumericExpressionEvaluator m_NumericExpressionEvaluator = new NumericExpressionEvaluator();

	/**
	 * Filled in initialize from the application's plugin manager and null before that, so plugin
	 * lookups and openWindows depend on initialize having run.
	 */
	private LinkedList<Plugin> m_Plugins;
	
	private AbstractSelection<DraftShape>	m_Selection;
	/**
	 * These dash arrays are shared by reference between the line styles below; m_DashPattern is
	 * used by both the dashed hatch line and the hidden line.
	 */
	private double							m_DashPattern[] = new double[]
	{ 6, 2 };
	private double							m_DashDotPattern[] = new double[]
	{ 6, 2, 1, 2 };
	private double							m_DashDotDotPattern[] = new double[]
	{ 6, 2, 1, 2, 1, 2 };
	/**
	 * Default line styles, with widths given in millimetres through Unit.MM.convertFrom. Ten of
	 * them, every one except the feedback line, are passed to the shape space in
	 * initStandardLineStyles and fixLineStyles.
	 */
	public LineStyle						m_DimRefLine = new LineStyle("Dim Ref Line", Unit.MM.convertFrom(0.35), null, Color.black);
	public LineStyle						m_DimLine = new LineStyle("Dim Line", Unit.MM.convertFrom(0.35), null, Color.black);
	public LineStyle						m_ObjectLineThin = new LineStyle("Thin Object Line", Unit.MM.convertFrom(0.35), null, Color.black);
	public LineStyle						m_HatchLine = new LineStyle("Hatch Line", Unit.MM.convertFrom(0.25), null, Color.black);
	public LineStyle						m_DashedHatchLine = new LineStyle("Hatch Dashed Line", Unit.MM.convertFrom(0.25), m_DashPattern,
			Color.black);
	public LineStyle						m_GuideLine = new LineStyle("Guide Line", Unit.MM.convertFrom(0), null, new Color(200, 200, 255));
	public LineStyle						m_ObjectLine = new LineStyle("Object Line", Unit.MM.convertFrom(0.7), null, Color.black);
	public LineStyle						m_CenterLine = new LineStyle("Center Line", Unit.MM.convertFrom(0.35), m_DashDotPattern, Color.black);
	public LineStyle						m_FeebackLine = new LineStyle("Feedback Line", 0, null, Color.blue);
	public LineStyle						m_HiddenLine = new LineStyle("Hidden Line", Unit.MM.convertFrom(0.7), m_DashPattern, Color.black);
	public LineStyle						m_SectionLine = new LineStyle("Section Line", Unit.MM.convertFrom(0.35), m_DashDotDotPattern, Color.black);
	/**
	 * List of line styles that postInitilize hands to the shape space together with the undoer,
	 * and that getLineStyle(String) searches. Unlike the variables below, it is not registered
	 * through addVariable.
	 */
	public Variable							m_LineStyles = new Variable(new LinkedList());
	/**
	 * The registered variables from here on hold names rather than objects, and getters such as
	 * getCurrentLayer resolve the name on each call.
	 */
	public StringVariable					m_CurrentLayer = (StringVariable) addVariable("CURRENT_LAYERNAME", new StringVariable("LAYER-1"));
	public Variable							m_SelectedLineStyle = (Variable) addVariable("SELECTED_LINESTYLE", new Variable(""));
	/**
	 * Four quick line-style slots, which initStandardLineStyles sets to the object, thin object,
	 * center and hidden lines.
	 */
	public Variable							m_LineStyle1 = (Variable) addVariable("LINESTYLE_1", new Variable(""));
	public Variable							m_LineStyle2 = (Variable) addVariable("LINESTYLE_2", new Variable(""));
	public Variable							m_LineStyle3 = (Variable) addVariable("LINESTYLE_3", new Variable(""));
	public Variable							m_LineStyle4 = (Variable) addVariable("LINESTYLE_4", new Variable(""));
	/**
	 * Starts out holding a HatchPattern object rather than a name. postInitilize replaces any
	 * FillPattern value by its name, because getSelectedFillPattern casts the value to String.
	 */
	private Variable						m_SelectedFillPattern = (Variable) addVariable("SELECTED_HATCH_PATTERN", new Variable(new HatchPattern()));
	public Variable							m_CoordinateSystems = (Variable) addVariable("USER_COORDINATE_SYSTEMS", new Variable(new LinkedList()));
	/**
	 * Overrides setValue so that passing a CoordinateSystem stores only its name, while strings
	 * pass through unchanged; getCoordinateSystem() then resolves that name.
	 */
	public Variable							m_SelectedCoordinateSystem = (Variable) addVariable("SELECTED_UCS", new Variable("")
																				{
																					public void setValue(Object value)
																					{
																						if (value instanceof CoordinateSystem)
																							value = ((CoordinateSystem) value).getName();
																						super.setValue(value);
																					}
																				});

	public Variable							m_Grids = (Variable) addVariable("SNAP_GRIDS", new Variable(new LinkedList()));

	/**
	 * Created in the constructor as a DocumentProxy over this document.
	 */
	private com.tallavan.elements.Document m_DocumentProxy;
	
	public com.tallavan.elements.Document getDocumentProxy()
	{
		return m_DocumentProxy;
	}
	
	/**
	 * Like the coordinate-system variable, this stores a Grid's name when it is given a Grid,
	 * which lets initNewDocument pass the grid object itself.
	 */
	public Variable							m_SelectedGrid = (Variable) addVariable("SNAP_TO_GRID", new Variable("")
																				{
																					public void setValue(Object value)
																					{
																						if (value instanceof Grid)
																							value = ((Grid) value).getName();
																						super.setValue(value);
																					}
																				});							
  
	public Variable							m_CoordinateDisplayMode = addVariable("COORDINATE_DISPLAY_MODE", new LongVariable(0));
   
  public Variable m_DummyLayersVariable = new Variable();
  	
	public ShapeSpace						m_ShapeSpace;
	public TransformParametersDialog		m_TransformParameters = new TransformParametersDialog(this);
	public GuideSystem						m_GuideSystem = new GuideSystem(this);
	public DraftRuleSolver					m_RuleSolver;
	public PreferencesDialog				m_PreferencesDialog = new PreferencesDialog(this);
	public DimParametersDialog				m_DimParametersDialog = new DimParametersDialog(this);
	public PasteParametersDialog			m_PasteParametersDialog = new PasteParametersDialog(this);
	public FilletParametersDialog			m_FilletParametersDialog = new FilletParametersDialog(this);
	public DocumentSizeDialog				m_DocumentSizeDialog = new DocumentSizeDialog(this);
	public GuideParametersDialog			m_GuideParametersDialog = new GuideParametersDialog(this);
	public DXFExportParametersDialog		m_DXFExportParametersDialog = new DXFExportParametersDialog(this);
	public LineStyleMenu					m_LineStylesMenu = new LineStyleMenu(this);
	public DXFParameters					m_DXFParameters = new DXFParameters();
	public LayerDialog						m_LayerDialog = new LayerDialog(this);
	public LineStyleDialog					m_LineStylesDialog = new LineStyleDialog(this);
	public CoordinateSystemDialog			m_CoordinateSystemDialog = new CoordinateSystemDialog(this);
	public GridDialog						m_GridDialog = new GridDialog(this);
	public ViewParamsDialog					m_ViewParametersDialog = new ViewParamsDialog(this);
	public TextEditor						m_TextEditor = new TextEditor(this);
	public BackGroundImagesDialog			m_BackgroundImagesDialog = new BackGroundImagesDialog(this);
	public PrintSetupDialog					m_PrintSetupDialog = new PrintSetupDialog(this);
	public StatisticsDialog					m_StatisticsDialog = new StatisticsDialog(this);
	public LongVariable						m_SnapLayerMode = new LongVariable(1);
	public LongVariable						m_SnapGroupMode = new LongVariable(1);
	public DraftWindow 						m_Window;

	/**
	 * Toolbars keyed by name; addToolBar keeps the first toolbar registered under each name.
	 */
	private HashMap							m_Toolbars = new HashMap();
	private DraftPrinter m_Printer = new DraftPrinter();

	public FillPatternsDialog				m_FillPatternsDialog = new FillPatternsDialog(this);
	public OptionManager m_OptionManager = new OptionManager();
	
	/**
	 * All four nudge actions are created in postInitilize and are null until then.
	 */
	public Action m_NudgeUpAction;
	public Action m_NudgeRightAction;
	public Action m_NudgeLeftAction;
	public Action m_NudgeDownAction;
		
	/**
	 * Set by readFromFile from the file's first byte; it selects the old-format object-stream path
	 * in performRead.
	 */
	private boolean m_ReadingInOldFormat;

	
	public Point2d getEditPointMark()
	{
		return m_EditPointMark;
	}
	
	/**
	 * Stores the mark and forces a regeneration so the view shows it.
	 */
	public void setEditPointMark( Point2d p )
	{
		m_EditPointMark = p;
		causeRegen();
	}
		
	
	public LinkedList<Plugin> getPlugins()
	{
		return m_Plugins;
	}
	
	/**
	 * Compares the name against each plugin's canonical class name and returns the first match, or
	 * null when none matches; m_Plugins must already be filled by initialize.
	 */
	public Plugin getPluginByClassName( String className )
	{
		Iterator<Plugin> i = m_Plugins.iterator();
		while ( i.hasNext() )
		{
			Plugin p = i.next();
			if ( p.getClass().getCanonicalName().equals(className) )
				return p;
		}
		return null;
	}
		
	/**
	 * Linear search of the line-style list by name. On a miss it returns a new LineStyle with that
	 * name, without adding it to the list, so callers never get null.
	 */
	public LineStyle getLineStyle(String name)
	{
		LinkedList<LineStyle> list = (LinkedList<LineStyle>) getLineStylesVariable().getValue();
		Iterator<LineStyle> i = list.iterator();
		while (i.hasNext())
		{
			LineStyle ls = i.next();
			if (ls.getName().equals(name))
				return ls;
		}
		return new LineStyle(name);
	}

	private Action m_PrintSetupAction = new MenuAction("Print Setup...")
	{
		public void actionPerformed(ActionEvent e)
		{
			m_PrintSetupDialog.showDialog();
		}
	};

	/**
	 * Configures printing of the whole print rectangle with the current print-setup settings, then
	 * prints, showing the print dialog only when asked to.
	 */
	private void tryPrint(boolean showDialog)
	{
		m_Printer.configurePrinting(this, false, getPrintRectangle(), m_PrintSetupDialog.getPrintScaling(), m_PrintSetupDialog.getCropMode(),
				m_PrintSetupDialog.getBlackAndWhite());

		tryPrint(m_Printer, showDialog, m_PrintSetupDialog.getShowPreview());

	}

	private Action m_PrintSelectionAction = new MenuAction("Print Selection")
	{
		public void actionPerformed(ActionEvent e)
		{
			 // The true flag and the selection's bounding rectangle restrict printing to the
			 // selection, and this action never shows the print dialog.
			 m_Printer.configurePrinting(DraftDocument.this, true, getSelectionRectangle(), m_PrintSetupDialog.getPrintScaling(), m_PrintSetupDialog.getCropMode(),
					m_PrintSetupDialog.getBlackAndWhite());

			tryPrint(m_Printer, false, m_PrintSetupDialog.getShowPreview());

		}
	};
	private Action m_PrintOneAction = new MenuAction("Print One")
	{
		public void actionPerformed(ActionEvent e)
		{
			tryPrint(false);
		}
	};
	private Action m_PrintAction = new MenuAction("Print...", getPrintShortcut())
	{
		public void actionPerformed(ActionEvent e)
		{
			tryPrint(true);
		}
	};
	
	public Action getPrintSetupAction()
	{
		return m_PrintSetupAction;
	}

	public Action getPrintSelectionAction()
	{
		return m_PrintSelectionAction;
	}

	public Action getPrintOneAction()
	{
		return m_PrintOneAction;
	}
	
	public Action getPrintAction()
	{
		return m_PrintAction;
	}
	
	/**
	 * Looks up the layer named by the current-layer variable in the shape space each time it is
	 * called.
	 */
	public Layer getCurrentLayer()
	{
		String name = m_CurrentLayer.stringValue();
		return getShapeSpace().getLayer(name);
	}

	public void setCurrentLayer(Layer layer)
	{
		m_CurrentLayer.setValue(layer.getName());
	}

	public PagedToolBar getToolBar(String name)
	{
		return (PagedToolBar) m_Toolbars.get(name);
	}

	/**
	 * An existing name wins, so a second toolbar registered under the same name is ignored.
	 */
	public void addToolBar(String name, PagedToolBar tbar)
	{
		if (m_Toolbars.containsKey(name))
			return;
		m_Toolbars.put(name, tbar);
	}

	public ShapeSpace getShapeSpace()
	{
		return m_ShapeSpace;
	}

	public ShapeSelection getSelection()
	{
		return (ShapeSelection) m_Selection;
	}

	public void setSelectedFillPattern(FillPattern pattern)
	{
		m_SelectedFillPattern.setValue(pattern.getName());
	}

	/**
	 * Scans the shared fill-pattern list model from FillPatternsDialog by name and returns null
	 * when nothing matches.
	 */
	public FillPattern getFillPattern(String name)
	{
		ListModel list = FillPatternsDialog.getFillPatterns();
		for (int i = 0; i < list.getSize(); i++)
		{
			FillPattern ls = (FillPattern) list.getElementAt(i);
			if (ls.getName().equals(name))
				return ls;
		}
		return null;
	}

	public FillPattern getSelectedFillPattern()
	{
		return getFillPattern((String) m_SelectedFillPattern.getValue());
	}

	public Variable getSelectFillPatternVariable()
	{
		return m_SelectedFillPattern;
	}

	public Grid getGrid()
	{
		return getGrid((String) m_SelectedGrid.getValue());
	}

	/**
	 * Returns null for an unknown name; getGrid() passes the selected grid's name, which after
	 * initNewDocument is the red grid's name.
	 */
	public Grid getGrid(String name)
	{
		LinkedList<Grid> list = (LinkedList) m_Grids.getValue();
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			Grid ls = (Grid) iter.next();
			if (ls.getName().equals(name))
				return ls;
		}
		return null;
	}

	public void setGrid(Grid grid)
	{
		m_SelectedGrid.setValue(grid.m_Name);
	}

	public void setCoordinateSystem(CoordinateSystem ucs)
	{
		m_SelectedCoordinateSystem.setValue(ucs.getName());
	}

	/**
	 * Unlike the grid lookup, a miss is also reported on standard error before null is returned.
	 */
	public CoordinateSystem getCoordinateSystem(String name)
	{
		LinkedList<CoordinateSystem> list = (LinkedList<CoordinateSystem>) getCoordinateSystemsVariable().getValue();
		Iterator<CoordinateSystem> i = list.iterator();
		while (i.hasNext())
		{
			CoordinateSystem ls = i.next();
			if (ls.getName().equals(name))
				return ls;
		}
		System.err.println("could not find coordinate system '" + name + "'");
		return null;
	}

	public CoordinateSystem getCoordinateSystem()
	{
		return getCoordinateSystem((String) m_SelectedCoordinateSystem.getValue());
	}

	public Variable getCoordinateSystemsVariable()
	{
		return m_CoordinateSystems;
	}

	public Variable getGridsVariable()
	{
		return m_Grids;
	}

	
	public final Unit getPreferredUnit()
	{
		return m_PreferencesDialog.getPreferredUnit();
	}

	public final Unit getPreferredAngleUnit()
	{
		return m_PreferencesDialog.getPreferredAngleUnit();
	}

	/**
	 * Converts an internal value into the preferred unit; fromPrefUnits does the reverse
	 * conversion.
	 */
	public final double toPrefUnits(double value)
	{
		return m_PreferencesDialog.getPreferredUnit().convertTo(value);
	}

	public final double fromPrefUnits(double value)
	{
		return m_PreferencesDialog.getPreferredUnit().convertFrom(value);
	}

	public Variable getLineStyleVariable()
	{
		return m_SelectedLineStyle;
	}

	public Variable getLineStylesVariable()
	{
		return m_LineStyles;
	}

	public LineStyle getLineStyle()
	{
		return getLineStyle(m_SelectedLineStyle.stringValue());	// a LineStyle's string is its name
	}

	/**
	 * Stores the LineStyle object itself; getLineStyle() reads it back through its string, which
	 * is the style's name.
	 */
	public void setSelectedPen(LineStyle pen)
	{
		m_SelectedLineStyle.setValue(pen);
	}

	/**
	 * Passes each default style to the shape space, refreshes the space's variables once all ten
	 * are in, then selects the object line and fills the four quick slots with style names. It
	 * needs m_ShapeSpace to exist, so it runs only after the space has been created.
	 */
	private void initStandardLineStyles()
	{
		m_ShapeSpace.getLineStyle(m_ObjectLine);
		m_ShapeSpace.getLineStyle(m_ObjectLineThin);
		m_ShapeSpace.getLineStyle(m_HiddenLine);
		m_ShapeSpace.getLineStyle(m_CenterLine);
		m_ShapeSpace.getLineStyle(m_SectionLine);
		m_ShapeSpace.getLineStyle(m_HatchLine);
		m_ShapeSpace.getLineStyle(m_DashedHatchLine);
		m_ShapeSpace.getLineStyle(m_DimLine);
		m_ShapeSpace.getLineStyle(m_DimRefLine);
		m_ShapeSpace.getLineStyle(m_GuideLine);
		m_ShapeSpace.updateVariables();
		m_SelectedLineStyle.setValue(m_ObjectLine.getName());
		m_LineStyle1.setValue(m_ObjectLine.getName());
		m_LineStyle2.setValue(m_ObjectLineThin.getName());
		m_LineStyle3.setValue(m_CenterLine.getName());
		m_LineStyle4.setValue(m_HiddenLine.getName());
	}

	/**
	 * Looks up the shape space's line style that matches the given default and calls fix on it,
	 * passing the default.
	 */
	public void fixLineStyle(LineStyle ls)
	{
		LineStyle ls2 = m_ShapeSpace.getLineStyle(ls);
		ls2.fix(ls);
	}

	/**
	 * Unlike initStandardLineStyles, this stores the LineStyle objects themselves in the selection
	 * and slot variables, and then hands the two dimension styles to the dimension dialog.
	 */
	public void fixLineStyles()
	{
		fixLineStyle(m_ObjectLine);
		fixLineStyle(m_ObjectLineThin);
		fixLineStyle(m_HiddenLine);
		fixLineStyle(m_CenterLine);
		fixLineStyle(m_SectionLine);
		fixLineStyle(m_HatchLine);
		fixLineStyle(m_DashedHatchLine);
		fixLineStyle(m_DimLine);
		fixLineStyle(m_DimRefLine);
		fixLineStyle(m_GuideLine);

		m_SelectedLineStyle.setValue(m_ObjectLine);
		m_LineStyle1.setValue(m_ObjectLine);
		m_LineStyle2.setValue(m_ObjectLineThin);
		m_LineStyle3.setValue(m_CenterLine);
		m_LineStyle4.setValue(m_HiddenLine);
		m_DimParametersDialog.fix(m_DimLine, m_DimRefLine);
	}

	/**
	 * Builds a fresh document: a new shape space with layer LAYER-1 made current, 5 mm page
	 * margins, the standard line styles, two paper coordinate systems, two grids, and the first
	 * fill pattern when one exists.
	 */
	public void initNewDocument()
	{
		super.initNewDocument();

		// Must come before initStandardLineStyles, which registers the styles on this space.
		m_ShapeSpace = new ShapeSpace();
		Layer layer = new Layer("LAYER-1", m_ShapeSpace);
		m_CurrentLayer.setValue(layer.getName());

		// Margin example: a paper 100 mm wide gets an imageable area that starts 5 mm in and is 90
		// mm wide, and the height is treated the same way.
		Paper paper = (Paper) m_PageFormat.getPaper().clone();
		double m = Unit.MM.convertFrom(5);
		paper.setImageableArea(m, m, paper.getWidth() - 2 * m, paper.getHeight() - 2 * m);
		m_PageFormat.setPaper(paper);
		initStandardLineStyles();

		// Only this millimetre system becomes selected; the inch system below shares its origin
		// and differs only in its units.
		CoordinateSystem ucs;
		ucs = new CoordinateSystem();
		( (LinkedList) m_CoordinateSystems.getValue()).add(ucs);
		ucs.setName("Paper CS (mm)");
		ucs.setOrigin(new Point2d(Unit.MM.convertFrom(0), Unit.MM.convertFrom(297)));
		ucs.setPaperDim(1);
		ucs.setPaperUnit(Unit.MM);
		ucs.setWorldDim(1);
		ucs.setWorldUnit(Unit.MM);
		ucs.setRotation(0);
		ucs.setHandedness(0);
		m_SelectedCoordinateSystem.setValue(ucs.getName());

		ucs = new CoordinateSystem();
		( (LinkedList) m_CoordinateSystems.getValue()).add(ucs);
		ucs.setName("Paper CS (inch)");
		ucs.setOrigin(new Point2d(Unit.MM.convertFrom(0), Unit.MM.convertFrom(297)));
		ucs.setPaperDim(1);
		ucs.setPaperUnit(Unit.INCH);
		ucs.setWorldDim(1);
		ucs.setWorldUnit(Unit.INCH);
		ucs.setRotation(0);
		ucs.setHandedness(0);

		// The NONE grid has zero spacing. The red grid has 2 mm spacing and is the one selected,
		// stored as its name through the variable's override.
		Grid grid;
		grid = new Grid("NONE", 0, new Point2d(0, 0), 0, 0, 0, Color.green, false);
		( (LinkedList) m_Grids.getValue()).add(grid);
		grid = new Grid("Red Grid", 0, new Point2d(0, 0), 0, Unit.MM.convertFrom(2), 5, Color.red);
		( (LinkedList) m_Grids.getValue()).add(grid);
		m_SelectedGrid.setValue(grid);

		// With an empty pattern list, the selected pattern keeps the value it had before.
		ListModel list = FillPatternsDialog.getFillPatterns();
		if (list.getSize() > 0)
			m_SelectedFillPattern.setValue( ( (FillPattern) list.getElementAt(0) ).getName());
		
	}

	/**
	 * Iterates the active group of the shape space, wrapped in a ShapeIterator;
	 * consumeTempRefMarks scans shapes through this iterator.
	 */
	public Iterator iterator()
	{
		return new ShapeIterator(m_ShapeSpace.getActiveGroup().iterator());
	}

	/**
	 * After the base class switches commands, posts a mouse-not-moved event through
	 * GlobalEventHook.
	 */
	public void selectCommand(Command command)
	{
		super.selectCommand(command);
		
		
		if ( command == null )
			command = null;
		
		GlobalEventHook.postMouseNotMovedEvent();		
	}



	private void dump(DraftShape shape, int level)
	{
		for (int i = 0; i < level; i++)
			System.out.print("   ");
		System.out.println(shape);
		if (shape instanceof ShapeGroup)
		{
			Iterator<DraftShape> i = ( (ShapeGroup) shape).iterator();
			while (i.hasNext())
				dump(i.next(), level + 1);
			return;
		}
	}

	/**
	 * Field initializers have already run by the time this body executes, so the dialogs and
	 * default styles exist; the body adds the selection and the plugin document proxy.
	 */
	public DraftDocument()
	{
		m_Selection = new ShapeSelection(this);
		m_DocumentProxy = new DocumentProxy(this);
	}

	/**
	 * This getter and the cut, paste and delete getters below return actions owned by the rule
	 * solver, so they are valid only after postInitilize has created it.
	 */
	public Action getCopyAction()
	{
		return m_RuleSolver.m_CopyAction;
	}

	public Action getCutAction()
	{
		return m_RuleSolver.m_CutAction;
	}

	public Action getPasteAction()
	{
		return m_RuleSolver.m_PasteAction;
	}

	public Action getDeleteAction()
	{
		return m_RuleSolver.m_DeleteAction;
	}

	/**
	 * Plugins are instantiated after the base initialization and receive this document.
	 */
	public void initialize()
	{
		super.initialize();
		m_Plugins = ((TallaVanApplication)getApplication()).getPluginManager().instantiatePlugins(this);
	}
	
	/**
	 * Warns when registration has expired but continues either way. It then attaches the undoer to
	 * the shape space and line-style list, creates the rule solver, wires regeneration listeners,
	 * turns the fill-pattern variable into a name and creates the nudge actions.
	 */
	public void postInitilize()
	{
		hasExpired();

		m_ShapeSpace.useUndoer(m_Undoer, m_LineStyles);
		m_RuleSolver = new DraftRuleSolver(this);
		m_RuleSolver.init();

		ChangeListener regenListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				causeRegen();
			}
		};
		// Changing the selected grid or the grid list redraws the view.
		m_SelectedGrid.addChangeListener(regenListener);
		m_Grids.addChangeListener(regenListener);

		// Any addition, removal or change in the layer list triggers a regeneration.
		m_ShapeSpace.getLayerListModel().addListDataListener(new ListDataListener()
		{
			public void intervalRemoved(ListDataEvent e)
			{
				causeRegen();
			}
			public void intervalAdded(ListDataEvent e)
			{
				causeRegen();
			}
			public void contentsChanged(ListDataEvent e)
			{
				causeRegen();
			}
		});

		checkRegistration();

		// Any change to the selection also triggers a regeneration.
		getSelection().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				causeRegen();
			}
		});
		// Falls back to the first pattern in the dialog's list when no pattern is selected; with
		// an empty list the value stays null.
		if (m_SelectedFillPattern.getValue() == null)
		{
			FillPattern pattern = null;
			ListModel lm = m_FillPatternsDialog.getListModel();
			if (lm.getSize() > 0)
			{
				pattern = (FillPattern) lm.getElementAt(0);
				m_SelectedFillPattern.setValue(pattern.getName());
			}
		}
		// A FillPattern object, such as the initial HatchPattern, is replaced by its name, because
		// getSelectedFillPattern casts the value to String.
		if (m_SelectedFillPattern.getValue() instanceof FillPattern)
			m_SelectedFillPattern.setValue(( (FillPattern) m_SelectedFillPattern.getValue()).getName());

		// Each nudge action moves the selection by one grid step, and the sign pair picks the
		// direction along the grid's axes.
		m_NudgeUpAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				nudgeSelection(0,1);
			}
		};

		m_NudgeRightAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				nudgeSelection(1,0);
			}
		};
				
		m_NudgeLeftAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				nudgeSelection(-1,0);
			}
		};
		m_NudgeDownAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				nudgeSelection(0,-1);
			}
		};

		
	}
	
	
	/**
	 * Moves every selected shape by one grid spacing, scaled by the current coordinate system,
	 * along the grid's rotated axes. It does nothing with an empty selection or when no grid is
	 * selected. With the NONE grid the spacing is zero, so the shapes don't move, but the Nudge
	 * mark is still recorded.
	 */
	public void nudgeSelection( double sgnX, double sgnY )
	{
		if ( getSelection().isEmpty() || getGrid() == null )
			return;
			
		// Example with spacing 2 mm, scale 1 and rotation 0: nudge is 2 mm. For right (1,0) the
		// first translation is (2 mm, 0) and the second is (0, 0); for up (0,1) the first is (0,
		// 0) and the second is (0, -2 mm), so up moves toward smaller y.
		double nudge = getGrid().m_Spacing * getCoordinateSystem().getScale();
		// The rotation goes straight into Math.cos and Math.sin, so it is in radians.
		double angle = getGrid().m_Rotation;
		

		Transform2d tm = new Transform2d();			
		tm.preConcatenate(Transform2d.getTranslateInstance(
				Math.cos(angle)*nudge*sgnX,
				Math.sin(angle)*nudge*sgnX));		
		// This second step moves along the axis perpendicular to the grid rotation, using sgnY
		// negated.
		tm.preConcatenate(Transform2d.getTranslateInstance(
				-Math.sin(angle)*nudge*-sgnY,
				Math.cos(angle)*nudge*-sgnY));
		
		Iterator i = getSelection().iterator();
		while ( i.hasNext() )
		{
			DraftShape shape = (DraftShape) i.next();
			shape.transform(tm, TransformMode.POSITION_ONLY,true,false);
		}
		// A single mark named Nudge covers every shape moved.
		markDirty("Nudge");
	}
	
	private void checkRegistration()
	{
	}

	/**
	 * Builds the object stream used for old-format files. The instance initializer installs the
	 * class filter from DraftDocumentReader before any object is read, and readClassDescriptor
	 * swaps descriptors so the listed classes deserialize as the current jApp ones.
	 */
	protected ObjectInputStream createObjectInputStream(java.io.FileInputStream ins) throws IOException
	{
		return new ObjectInputStream(ins)
		{
			{ setObjectInputFilter(DraftDocumentReader.DRAWING_CLASSES); }
			// maps classes stored under the old xApp package onto the current jApp classes
			protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
			{
				java.io.ObjectStreamClass desc = super.readClassDescriptor();
				// The "[L...;" form is the JVM name of an object array, so the replacement
				// descriptor is looked up from the class of an empty Point2d array, which is
				// Point2d[].
				if (desc.getName().equals("[LxApp.Point2d;"))
					return ObjectStreamClass.lookup(Array.newInstance(Point2d.class, 0).getClass());
				else if (desc.getName().equals("xApp.Point2d"))
					return ObjectStreamClass.lookup(Point2d.class);
				else if (desc.getName().equals("xApp.Unit"))
					return ObjectStreamClass.lookup(Unit.class);
				else if (desc.getName().equals("xApp.Transform2d"))
					return ObjectStreamClass.lookup(Transform2d.class);
				// Any other class keeps the descriptor stored in the stream.
				return desc;
			}
		};
	}
	
	/**
	 * After the base class deserializes, the converter rebuilds the document settings from what
	 * was read and reports through the read progress dialog; the root group's values are validated
	 * last.
	 */
	public void readFromStream(ObjectInputStream ins) throws Exception
	{
		super.readFromStream(ins);

		OldObjectStreamConverter converter = new OldObjectStreamConverter(this, ins);
		converter.convert(m_ReadProgressDialog);	//fills in state variables con grids, linestyles, etc
																						//based on the variables that should have been deserialized				

		m_ShapeSpace.getRootGroup().validateValues();
	}

	/**
	 * The line gets a fixed 1 mm style, not the selected line style that newArc and newCircle use.
	 */
	public LineShape newLine()
	{
		LineShape shape = new LineShape(new LineStyle(Unit.MM.convertFrom(1)));
		return shape;
	}

	public DraftShape newArc()
	{
		DraftShape shape = new ArcShape(getLineStyle());

		return shape;
	}

	public DraftShape newCircle()
	{
		DraftShape shape = new CircleShape(getLineStyle());

		return shape;
	}

	/**
	 * Removes temporary reference marks that lie exactly on one of the new shape's handles, with
	 * the handles taken in the current coordinate system.
	 */
	private void consumeTempRefMarks(DraftShape newshape)
	{
		Point2d pnts[] = newshape.getHandles(getCoordinateSystem());

		// 2 pass.

		LinkedList dlist = new LinkedList();

		Iterator si = iterator();
		while (si.hasNext())
		{
			DraftShape shape = (DraftShape) si.next();
			// Positions must match exactly, and the break stops at the first matching handle so
			// each mark is listed only once.
			for (int j = 0; j < pnts.length; j++)
			{
				if (shape instanceof ReferenceMark)
				{
					ReferenceMark refmark = (ReferenceMark) shape;

					if (refmark.isTemp() && refmark.getPos().equals(pnts[j]))
					{
						dlist.add(shape);
						break;
					}
				}
			}
		}
		if (dlist.isEmpty())
			return;

		// Marks are removed only after the scan, so the active group is not changed while
		// iterator() is walking it.
		ListIterator li = dlist.listIterator();
		while (li.hasNext())
		{
			ReferenceMark rm = (ReferenceMark) li.next();
			remove(rm);
		}

	}

	/**
	 * A null layer means the current layer. Temporary marks are consumed before the shape is
	 * added, so the shape's own handles decide which marks go, and a null mark skips markDirty.
	 */
	public void insertNewShape(String mark, Layer layer, DraftShape shape, boolean first, boolean consumeReMarks)
	{
		if (layer == null)
			layer = getCurrentLayer();

		if (consumeReMarks)
			consumeTempRefMarks(shape);

		shape.beInSpace(getShapeSpace(), layer);

		m_ShapeSpace.getActiveGroup().add(shape, first);
		if (mark != null)
			markDirty(mark);
	}

	public void markDirty(String name)
	{
		super.markDirty(name);
	}

	/**
	 * The shape takes inlayer, or the layer of after when inlayer is null; unlike insertNewShape,
	 * this does not call markDirty.
	 */
	public void insertAfter(DraftShape shape, DraftShape after, Layer inlayer)
	{
		Layer layer = inlayer != null ? inlayer : after.getLayer();
		shape.beInSpace(getShapeSpace(), layer);
		m_ShapeSpace.insertAfter(shape, after);
	}

	/**
	 * Shortcut that appends the shape (first is false), consumes temporary marks and uses the
	 * shape's own layer, which becomes the current layer when it is null.
	 */
	public void insertNewShape(String mark, DraftShape shape)
	{
		insertNewShape(mark, shape, false, true);
	}

	public void insertNewShape(String mark, DraftShape shape, boolean first, boolean consumeReMarks)
	{
		insertNewShape(mark, shape.getLayer(), shape, first, consumeReMarks);
	}

	/**
	 * Removes the shape only from the active group.
	 */
	public void remove(DraftShape shape)
	{
		m_ShapeSpace.getActiveGroup().remove(shape);
	}

	/**
	 * Background images are painted first so the shapes are drawn over them; null bounds means no
	 * region of interest and a minimum font size of 0.
	 */
	public void printRenderDocument(Graphics2D g2)
	{
		paintBackGroundImages(g2);
		paintShapes(g2, true, null);

	}

	/**
	 * Each image is painted with the document's file passed along.
	 */
	public void paintBackGroundImages(Graphics2D g2)
	{
		File f = getFile();
		Iterator i = ( (LinkedList) m_BackgroundImagesDialog.backGroundImages.getValue() ).iterator();
		while (i.hasNext())
		{
			BackGroundImage image = (BackGroundImage) i.next();
			image.paint(f, g2);
		}
	}
		
	/**
	 * Rectangle2d is built from corner coordinates, not from width and height: origin (10, 20)
	 * with width 100 and height 50 gives (10, 20, 110, 70).
	 */
	public Rectangle2d getWorldLimits()
	{
		return new Rectangle2d( m_DocumentSizeDialog.getDocumentOriginX(),
						m_DocumentSizeDialog.getDocumentOriginY(),
						m_DocumentSizeDialog.getDocumentOriginX() + m_DocumentSizeDialog.getDocumentWidth(),
						m_DocumentSizeDialog.getDocumentOriginY() + m_DocumentSizeDialog.getDocumentHeight());
	}
	
	/**
	 * Uses the same corners as getWorldLimits, and applies the print-setup margins unless the crop
	 * mode is 2.
	 */
	public Rectangle2d getPrintRectangle()
	{
		Rectangle2d r = new Rectangle2d( m_DocumentSizeDialog.getDocumentOriginX(),
						m_DocumentSizeDialog.getDocumentOriginY(),
						m_DocumentSizeDialog.getDocumentOriginX() + m_DocumentSizeDialog.getDocumentWidth(),
						m_DocumentSizeDialog.getDocumentOriginY() + m_DocumentSizeDialog.getDocumentHeight());
		if ( m_PrintSetupDialog.getCropMode() != 2 )
			r = m_PrintSetupDialog.applyMargins(r);
		
		return r;
	}
	
	public void cleanup()
	{
		m_GuideSystem.hideGuide();
	}
	
	
	
	/**
	 * Maps the device clip rectangle back into drawing coordinates through the inverse transform.
	 * All four corners are mapped because a rotation can move any of them to an extreme, and the
	 * result is their axis-aligned bounding box; null bounds gives null.
	 */
	private Rectangle2d calculateRegionOfInterest( Transform2d tform, Rectangle bounds )
	{
		if ( bounds == null )
			return null;
		
		Point2d p0 = tform.transform(new Point2d(bounds.getMinX(),bounds.getMinY()));
		Point2d p1 = tform.transform(new Point2d(bounds.getMaxX(),bounds.getMinY()));
		Point2d p2 = tform.transform(new Point2d(bounds.getMaxX(),bounds.getMaxY()));
		Point2d p3 = tform.transform(new Point2d(bounds.getMinX(),bounds.getMaxY()));
		double minx = Math.min(Math.min(p0.x, p1.x), Math.min(p2.x,p3.x));
		double miny = Math.min(Math.min(p0.y, p1.y), Math.min(p2.y,p3.y));
		double maxx = Math.max(Math.max(p0.x, p1.x), Math.max(p2.x,p3.x));
		double maxy = Math.max(Math.max(p0.y, p1.y), Math.max(p2.y,p3.y));
		return new Rectangle2d(minx,miny,maxx,maxy);	
	}

	/**
	 * Measures how long a 6-unit device distance is in drawing units and truncates it. Example: if
	 * the graphics transform scales by 2, the inverse halves lengths, so 6 becomes 3; null bounds
	 * gives 0.
	 */
	private int calculateMinFontSize( Transform2d tform, Rectangle bounds )
	{
		if ( bounds == null )
			return 0;

		Point2d p0 = new Point2d(0,0);
		Point2d p1 = new Point2d(6,0);
		double l = tform.transform(p1).substract(tform.transform(p0)).length();
		return (int)l;
	}
	
	/**
	 * The inverse of the graphics transform turns the device bounds into drawing coordinates for
	 * both the region of interest and the minimum font size.
	 */
	public void paintShapes(Graphics2D g2, boolean printing, Rectangle bounds)
	{		
		Transform2d tform = new Transform2d(g2.getTransform()).getInverse();			
		Rectangle2d roi = calculateRegionOfInterest(tform,bounds);		
		int minFontSize = calculateMinFontSize(tform,bounds);
		
		LinkedList<Layer> layers = getShapeSpace().getLayers();
		// Layers are visited from last to first. For each visible layer the whole root group is
		// painted with a context naming that layer, so the root group is traversed once per
		// visible layer.
		for (int i = layers.size()-1; i >=0; i--)
		{
			Layer layer = layers.get(i);
			
			if (layer != null && !layer.isVisible())
				continue;
			
			Color color = null, xformedColor = null;
			// When the layer uses its own color, that color passes through
			// ColoredImage.colorTransform; otherwise the context gets null.
			if (layer.getUseColor())
			{
				color = layer.getColor();
				xformedColor = ColoredImage.colorTransform(color);
			}
			RenderContext hints = new RenderContext(xformedColor, false, false, false, layer, printing, roi, minFontSize );
			getShapeSpace().getRootGroup().paint(g2, hints, null);
		}
	}
	
	/**
	 * Shows a warning and returns true when registration has expired; postInitilize ignores the
	 * result, while save refuses to save.
	 */
	private boolean hasExpired()
	{
		if ( RegistrationDialog.hasExpired() )
		{
			showWarningMessage("The registration of this application has expired.\nSaving documents is not allowed.", "Registration Expired");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false without saving when registration has expired. After a successful save to a
	 * file, the absolute path becomes the default document in ConfigParameters, written only when
	 * it differs from the stored one.
	 */
	public boolean save(SaveOptions x) throws Exception
	{
		if ( hasExpired() )
			return false;
				
		boolean saved = super.save(x);

		if (saved && getFile() != null)
		{
			String file = getFile().getAbsolutePath();
			if (!ConfigParameters.m_DefaultDocument.getValue().equals(file))
				ConfigParameters.m_DefaultDocument.setValue(file);
		}
		return saved;
	}

	public ConfigParameters getPreferences()
	{
		return ((TallaVanApplication)getApplication()).m_ConfigParameters;
	}
	
	/**
	 * The undo limit comes from m_MaxUndos in the application preferences, and each undo change
	 * posts a mouse-not-moved event, just as selectCommand does.
	 */
	protected Undoer createUndoer()
	{
		ShapeSelection selection = getSelection();
		ConfigParameters preferences = getPreferences();
		Undoer undoer = new Undoer(selection, preferences.m_MaxUndos.intValue());
		undoer.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				GlobalEventHook.postMouseNotMovedEvent();
			}
		});
		return undoer;
	}
	

	
	/**
	 * Unions the extents of each selected shape under an identity transform; with an empty
	 * selection the default Rectangle2d is returned.
	 */
	private Rectangle2d getSelectionRectangle()
	{
		Rectangle2d extents = new Rectangle2d();
		Transform2d tform = new Transform2d();
		ShapeSelection s = getSelection();		
		for (Iterator i = s.listIterator(); i.hasNext(); )								
		{
			DraftShape shape = (DraftShape)i.next();
			Rectangle2d bounds = shape.getExtents(tform,false);
			extents = extents.union(bounds);
		}
		return extents;
	}
	
	public void createWindows()
	{
		addWindow( new DraftWindow(this) );
	}
	
	/**
	 * Each plugin's onCreateWindow runs in its own try block, so a throwing plugin is logged and
	 * the remaining plugins still run.
	 */
	public void openWindows()
	{
		super.openWindows();
		Iterator i = m_Plugins.iterator();
		while ( i.hasNext() )
		{
			Plugin plugin = (Plugin) i.next();
			try
			{
				plugin.onCreateWindow();
			}
			catch( Throwable ex )
			{
				System.err.println("Pluging '" + plugin.getName() + "' onCreateWindow() threw an exception " + ex );
				ex.printStackTrace();
			}
		}
	}
	
	public DataTransferHandler createDataTransferHandler()
	{
		return new ShapeTransferHandler(this);
	}
	/**
	 * Applies the current line style to every selected PrimitiveShape, skips other shapes, and
	 * records one Change Line Style mark; an empty selection changes nothing.
	 */
	public void setSelectionLineStyles()
	{
		if ( getSelection().isEmpty() )
		{
			return;
		}
		LineStyle ls = getLineStyle();			
				
		Iterator i = getSelection().iterator();
		while ( i.hasNext() )
		{
			DraftShape shape = (DraftShape) i.next();
			if ( shape instanceof PrimitiveShape)
				((PrimitiveShape)shape).setLineStyle(ls);
		}
		markDirty("Change Line Style");
	}

	
	/**
	 * The layer's color wins when the current layer uses color; otherwise the selected line
	 * style's color is used, and either way it passes through ColoredImage.colorTransform.
	 */
	public Color getNewShapeColor()
	{
		return ColoredImage.colorTransform( getCurrentLayer().getUseColor() ? getCurrentLayer().getColor() : getLineStyle().getColor() );
	}
	
	public RenderContext getAsNewContext()
	{
		return new RenderContext( getNewShapeColor(), false, true, false, null, false );

	}
	

	private void printNonPrimitiveValues(String name, Object value)
	{
		if (value instanceof LinkedList)
		{
			LinkedList list = (LinkedList) value;
			for (Iterator i = list.iterator(); i.hasNext();)
				printNonPrimitiveValues(name, i.next());
		}
		else if (!(value instanceof Boolean) && !(value instanceof Number) && !(value instanceof String))
		{
			System.out.println("### " + name + " " + (value == null ? "null" : value.getClass().getName()));
		}
	}

	/**
	 * Holds the progress dialog of the read or write in progress, so the converter in
	 * readFromStream(ObjectInputStream) can report progress; readFromStream(FileInputStream)
	 * clears it after a read.
	 */
	private ProgressDialog m_ReadProgressDialog;
	/**
	 * Length of the file last read, doubled for old-format files; both the read and the save
	 * progress bars use it as their maximum.
	 */
	private long m_LastSaveFileSize;
	private Point2d m_EditPointMark;

	/**
	 * Updates the usage statistics, then writes the document through DraftDocumentWriter inside a
	 * progress dialog; an exception from the task is stored as the dialog's result and rethrown
	 * here.
	 */
	protected void writeToStream(final FileOutputStream fstream) throws Exception
	{
		m_StatisticsDialog.updateUsage(true);

		ProgressDialog progressDialog = new ProgressDialog(null, 100, false, false, "Saving document...", "Writing file...", new ProgressDialog.LongTask()
		{
			public void run(final ProgressDialog progress)
			{
				m_ReadProgressDialog = progress;
				progress.setMaxProgres(m_LastSaveFileSize);
				try
				{
					// The wrapper shares the file descriptor of fstream, so bytes go to the same
					// open file while each block written adds to the running count shown as
					// progress.
					FileOutputStream f2 = new FileOutputStream(fstream.getFD())
					{
						int count = 0;
						public void write(byte b[], int off, int n) throws IOException
						{
							super.write(b, off, n);
							count += n;
							progress.setProgress(count);
						}
					};
					DraftDocumentWriter w = new DraftDocumentWriter(f2);
					w.write(DraftDocument.this);
				}
				catch (Exception e)
				{
					progress.setResult(e);
					e.printStackTrace();
				}
			}
		});
		if (progressDialog.getResult() != null)
			throw (Exception) progressDialog.getResult();
	}

	/**
	 * The old-format path hands the stream to the base class. Otherwise a fresh shape space is
	 * filled by DraftDocumentReader, its root group is made active and marked changed, and the
	 * standard line styles are added back. The reader's stored exception is thrown only after this
	 * setup, so a failed parse still leaves the new space with its root group active.
	 */
	private void performRead( final FileInputStream fstream ) throws Exception
	{
			if ( m_ReadingInOldFormat )
			{
				super.readFromStream(fstream);
			}
			else
			{
				m_ShapeSpace = new ShapeSpace();
				DraftDocumentReader reader = new DraftDocumentReader(this, fstream);
				reader.parse();
				m_ShapeSpace.setActiveGroup(m_ShapeSpace.m_RootGroup);
				m_ShapeSpace.m_RootGroup.shapeChanged();
				initStandardLineStyles();
				if (reader.getException() != null)
					throw reader.getException();
			}
	}
	
	/**
	 * Runs performRead inside a progress dialog over a counting wrapper that shares the descriptor
	 * of fstream; failures become the dialog's result and are rethrown once it returns.
	 */
	protected void readFromStream(final FileInputStream fstream) throws Exception
	{
		new ProgressDialog(null, 100, false, false, "Opening document...", "Reading file...", new ProgressDialog.LongTask()
		{
			public void run(final ProgressDialog progress)
			{
				m_ReadProgressDialog = progress;
				try
				{
					// The long file size is cast to int for the progress maximum.
					progress.setMaxProgres((int) m_LastSaveFileSize);
					FileInputStream f2 = new FileInputStream(fstream.getFD())
					{
						
						int count	= 0;
						public int read() throws IOException
						{
							// A single-byte read adds one to the count on each call.
							progress.setProgress(++count);
							return super.read();
						} 
						public int read(byte b[]) throws IOException
						{
							int n = super.read(b);
							count += n;
							progress.setProgress(count);
							return n;
						} 
						public int read(byte b[], int off, int len) throws IOException
						{
							int n = super.read(b, off, len);
							count += n;
							progress.setProgress(count);
							return n;
						} 
					};

					performRead(f2);

				} catch (Exception e)
				{
					progress.setResult(e);

				}
			}
		});
		// The result is read through the field that the task set.
		if (m_ReadProgressDialog.getResult() != null)
			throw (Exception) m_ReadProgressDialog.getResult();
		m_ReadProgressDialog = null;
	}
	
	
	/**
	 * A separate stream is opened only to peek at the first byte and is closed before the base
	 * class reads the file. The flag and the size must be set before super.readFromFile, because
	 * performRead and the progress bars use them.
	 */
	protected void readFromFile(File file) throws Exception
	{
		// serialized Java object streams begin with 0xAC
		FileInputStream peek = new FileInputStream(file);
		int firstByte = peek.read();
		peek.close();
		m_ReadingInOldFormat = firstByte == 0xAC;
		
		// Old-format files get twice the file length as their progress maximum.
		m_LastSaveFileSize = file.length();
		if ( m_ReadingInOldFormat )
			m_LastSaveFileSize *= 2;
		
		super.readFromFile(file);
	}
	

}
