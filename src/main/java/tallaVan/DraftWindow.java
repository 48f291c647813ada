/*
 * Builds the main editing window for a drafting document. It assembles the menus, a north toolbar,
 * a west column of paged tool bars, an east tabbed panel and a south numeric-entry and coordinate
 * strip around one root DraftView. The constructor builds the south, north and west parts in that
 * order, then the view, because the view needs the coordinate display made by createSouth. Tool
 * buttons stay in step with the shared DraftRuleSolver and the document's active command through
 * change listeners. View actions always act on m_LastView, and configureShortcuts binds them and
 * the snap commands into each view's input maps, using keys looked up in the shortcuts dialog.
 */
package tallaVan;

import jApp.Application;
import jApp.ComboBox;
import jApp.Command;
import jApp.Connector;
import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.ListCellRendererAdapter;
import jApp.MiniBorder;
import jApp.PartFactory;
import jApp.PopupButton;
import jApp.ToolBarButton;
import jApp.Variable;
import jApp.WindowState;
import jApp.jdic.BrowserLauncher;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.e2.ViewState;
import tallaVan.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DraftWindow extends DocumentWindow {

	/**
	 * Created by createSouth and handed to the root DraftView, so createSouth must run before the
	 * view is built.
	 */
	private CoordinateDisplay m_CoordinateDisplay;
	private DraftRuleSolver m_RuleSolver;
	/**
	 * The view that every ViewAction acts on; it stays null until setLastView is called, and until
	 * then view actions do nothing.
	 */
	private DraftView m_LastView;
	private JMenu m_ToolsMenu;
	/**
	 * Index in the Tools menu just after the JSON item, set by addMenusToMenuBar; addToToolMenu
	 * always inserts at this same index, so an item added later lands above one added earlier.
	 */
	private int m_ToolsMenuInsertIndex;
	private JToolBar m_EditTools;
	private JToolBar m_LineStyles;
	private JToolBar m_GuideTools;
	private JToolBar m_DrawTools;
	private JToolBar m_SnapTools;
	private DraftDocument m_Document;

	private ViewAction m_ZoomInAction;
	private ViewAction m_ZoomOutAction;
	private ViewAction m_ScrollUpAction;
	private ViewAction m_ScrollDownAction;
	private ViewAction m_ScrollLeftAction;
	private ViewAction m_ScrollRightAction;
	private ViewAction m_Zoom100Action;
	private ViewAction m_ZoomSelectionAction;
	private ViewAction m_UndoViewChangeAction;
	private ViewAction m_RedoViewChangeAction;
	
	
	private JPanel m_MainPanel;

	/**
	 * Root of the split tree that holds the views; its left child is what getWindowState saves and
	 * restoreWindow restores.
	 */
	private SplitTreeNode m_SplitTreeRoot;

	/**
	 * Event time of the previous ESC press, compared by the ESC action; it starts at 0, so the
	 * first press is never taken as a double press.
	 */
	private long m_LastESC;

	/**
	 * Adds the action as one more choice in the button's popup, using its tooltip text as the
	 * label.
	 */
	public void addAction(PopupButton button, DraftAction action) {
		button.add(action, action.getToolTipText());
	}

	/**
	 * Needs addMenusToMenuBar to have run first, since m_ToolsMenu is null before then.
	 */
	public void addToToolMenu(JMenuItem item) {
		m_ToolsMenu.insert(item, m_ToolsMenuInsertIndex);
	}

	protected void addItemsToHelpMenu(JMenu menu) {
		JMenuItem item = new JMenuItem();
		item.setAction(new AbstractAction("Tutorial...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				// A failure to open the browser is printed and otherwise ignored, so the menu item
				// simply does nothing.
				try {
					BrowserLauncher
							.displayURL("http://www.draftdocs.example/tallavan/tutorial/tallaVanTutorial.html");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		menu.add(item);

		JMenuItem item2 = new JMenuItem();
		item2.setAction(new AbstractAction("eGuide...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				// Shows the guide held by the document's guide system.
				m_Document.m_GuideSystem.showGuide();
			}
		});
		menu.add(item2);
	}

	/**
	 * Creates the Settings and Tools menus; every item is an anonymous action that opens a dialog
	 * or runs a tool on m_Document, and each one carries the application's null icon.
	 */
	protected void addMenusToMenuBar(JMenuBar menuBar) {
		JMenu settings = new JMenu("Settings");
		menuBar.add(settings);

		m_ToolsMenu = new JMenu("Tools");
		menuBar.add(m_ToolsMenu);

		JMenuItem docparams = new JMenuItem();
		docparams.setAction(new AbstractAction("Drawing Size...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_DocumentSizeDialog.showDialog();
			}
		});

		JMenuItem imp = new JMenuItem();
		imp.setAction(new AbstractAction("Import DXF...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				// A new importer is made for each use, bound to this window's document.
				DXFImporter importer = new DXFImporter(m_Document);
				importer.importFile();
			}
		});

		JMenuItem exp = new JMenuItem();
		exp.setAction(new AbstractAction("Export DXF...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				DXFExporter exporter = new DXFExporter(m_Document);
				exporter.exportFile();
			}
		});

		JMenuItem json = new JMenuItem();
		json.setAction(new AbstractAction("JSON...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
			}
		});

		JMenuItem register = new JMenuItem();
		register.setAction(new AbstractAction("Register...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				((TallaVanApplication) getApplication()).m_Registration.showDialog();
			}
		});

		JMenuItem shortcutsItem = new JMenuItem();
		shortcutsItem.setAction(new AbstractAction("Shortcuts...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				((TallaVanApplication) getApplication()).m_ShortcutsDialog.showDialog(DraftWindow.this);
			}
		});

		JMenuItem prefsItem = new JMenuItem();
		prefsItem.setAction(new AbstractAction("Display...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_PreferencesDialog.showDialog();
			}
		});

		JMenuItem hatchStylesItem = new JMenuItem();
		hatchStylesItem.setAction(new AbstractAction("Hatch Styles...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
			}
		});

		JMenuItem fillPatternsItem = new JMenuItem();
		fillPatternsItem.setAction(new AbstractAction("Fill Patterns...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_FillPatternsDialog.showDialog();
			}
		});

		JMenuItem gridItem = new JMenuItem();
		gridItem.setAction(new AbstractAction("Grids...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_GridDialog.showDialog();
			}
		});

		JMenuItem coordinateSysItem = new JMenuItem();
		coordinateSysItem.setAction(new AbstractAction(
				"Coordinate Systems...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_CoordinateSystemDialog.showDialog();
			}
		});

		JMenuItem backGrounds = new JMenuItem();
		backGrounds.setAction(new AbstractAction("Background Images...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_BackgroundImagesDialog.showDialog();
			}
		});

		JMenuItem layersItem = new JMenuItem();
		layersItem.setAction(new AbstractAction("Layers...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_LayerDialog.showDialog();
			}
		});

		JMenuItem lineStylesItem = new JMenuItem();
		lineStylesItem.setAction(new AbstractAction("Line Styles...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_LineStylesDialog.showDialog();
			}
		});

		JMenuItem statistic = new JMenuItem();
		statistic.setAction(new AbstractAction("Statistics...") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
			}

			public void actionPerformed(ActionEvent ae) {
				m_Document.m_StatisticsDialog.showDialog();
			}
		});

		m_ToolsMenu.add(imp);

		m_ToolsMenu.add(exp);
		m_ToolsMenu.add(new JSeparator());

		m_ToolsMenu.add(backGrounds);

		m_ToolsMenu.add(new JSeparator());

		m_ToolsMenu.add(statistic);

		m_ToolsMenu.add(new JSeparator());

		m_ToolsMenu.add(json);
		// Recorded before the separator and Register are added, so items added through
		// addToToolMenu go between JSON and that separator.
		m_ToolsMenuInsertIndex = m_ToolsMenu.getItemCount();

		m_ToolsMenu.add(new JSeparator());
		m_ToolsMenu.add(register);

		settings.add(docparams);
		settings.add(fillPatternsItem);
		settings.add(gridItem);
		settings.add(coordinateSysItem);
		settings.add(layersItem);
		settings.add(lineStylesItem);
		settings.add(shortcutsItem);
		settings.add(prefsItem);
	}

	/**
	 * Makes a plain toggle button for a one-off action; with a null action the button is added but
	 * disabled and has no action.
	 */
	private JToggleButton newButton(JComponent panel, Action action) {
		JToggleButton button = new MyButton();
		button.setBorder(MiniBorder.getInstance());
		panel.add(button);
		button.setEnabled(action != null);
		button.setFocusable(false);
		if (action != null) {
			button.setAction(action);
			// Clears the text that setAction copied from the action, so only the icon shows.
			button.setText(null);
		}
		// The cast means MyButton must implement ChangeListener, or this throws
		// ClassCastException; the listener keeps the button in step with the rule solver.
		m_RuleSolver.addChangeListener((ChangeListener) button);
		return button;
	}

	/**
	 * Makes a popup button whose first action is the primary choice and returns it so callers can
	 * add more choices or attach a dialog; columns is passed on to PopupButton for its popup
	 * layout.
	 */
	public PopupButton newRuleSetButton(JComponent panel, DraftAction action,
			int columns) {
		PopupButton button = new PopupButton(null, columns);
		button.setBorder(MiniBorder.getInstance());
		if (action != null) {
			button.add(action, action.getToolTipText());
		}
		ChangeListener cl = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Identity test: the button shows as selected only while the solver's active rule
				// set is the very action currently on the button, so picking another choice from
				// its popup moves the match with it.
				button.setSelected(((DraftRuleSolver) e.getSource())
						.getActiveRuleSet() == button.getAction());
			}
		};
		m_RuleSolver.addChangeListener(cl);
		panel.add(button);
		return button;
	}

	/**
	 * Like newButton, but the button listens to the document's active-command variable instead of
	 * the rule solver.
	 */
	private JToggleButton newDraftCommandButton(JComponent panel, Action action) {
		DraftCommandButton button = new DraftCommandButton();
		button.setBorder(MiniBorder.getInstance());
		button.setFocusable(false);
		panel.add(button);
		button.setEnabled(action != null);
		if (action != null) {
			button.setAction(action);
		}
		// The button must be a ChangeListener to be registered here; it is told whenever the
		// active command changes.
		m_Document.getActiveCommandVariable().addChangeListener(button);
		return button;
	}

	/**
	 * Resolves the name relative to the Icons class; a missing resource gives null, and callers
	 * then get a button without an icon.
	 */
	public static ImageIcon loadIcon(String name) {
		URL url = Icons.clss.getResource(name);
		if (url != null)
			return new ImageIcon(url);
		return null;
	}

	public JComponent createNorth() {
		JToolBar north = new JToolBar(JToolBar.HORIZONTAL);
		ConfigParameters m_ConfigParameters = ((TallaVanApplication) getApplication()).m_ConfigParameters;
		// The rollover setting is read once from the application's config here; later config
		// changes do not update it.
		north.setRollover(m_ConfigParameters.m_UseMouseRollOverEffect
				.booleanValue());
		north.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		north.setFloatable(false);
		north.setLayout(new BoxLayout(north, BoxLayout.X_AXIS));

		// Small gap before the undo button at the left edge.
		north.add(Box.createHorizontalStrut(4));
		JComponent b = new ToolBarButton(m_Document.getUndoAction(),
				loadIcon("undo.gif"));
		((JButton) b).setMargin(new Insets(2, 2, 2, 2));
		north.add(b);
		b = new ToolBarButton(m_Document.getRedoAction(), loadIcon("redo.gif"));
		((JButton) b).setMargin(new Insets(2, 2, 2, 2));
		north.add(b);

		// Separators are capped at 4 pixels wide so the box layout does not stretch them.
		north.add(b = new JSeparator(JSeparator.VERTICAL));
		{
			b.setMaximumSize(new Dimension(4, Short.MAX_VALUE));
			Insets m = new Insets(2, 2, 2, 2);
			// Three radio buttons tied to m_SnapGroupMode with the values 1, 2 and 3, so together
			// they pick one snap depth.
			north.add(b = PartFactory.createRadioButton(loadIcon("snapdepth1.gif"), 0, m, m_Document.m_SnapGroupMode, 1));
			// The client property tells the look and feel where the button sits in a joined group:
			// west, center or east.
			b.putClientProperty("Quaqua.Button.style", "toggleWest");
			b.setToolTipText( ToolTips.getToolTip("snapdepth1") );

			north.add(b = PartFactory.createRadioButton(loadIcon("snapdepth2.gif"), 0, m, m_Document.m_SnapGroupMode, 2));
			b.putClientProperty("Quaqua.Button.style", "toggleCenter");
			b.setToolTipText( ToolTips.getToolTip("snapdepth2") );

			north.add(b = PartFactory.createRadioButton(loadIcon("snapdepth3.gif"), 0, m, m_Document.m_SnapGroupMode, 3));
			b.putClientProperty("Quaqua.Button.style", "toggleEast");
			b.setToolTipText( ToolTips.getToolTip("snapdepth3") );
		}
		north.add(b = new JSeparator(JSeparator.VERTICAL));
		{
			b.setMaximumSize(new Dimension(4, Short.MAX_VALUE));
			Insets m = new Insets(2, 2, 2, 2);
			// Same pattern for m_SnapLayerMode with two buttons, values 1 and 2, so only west and
			// east styles are needed.
			north.add(b = PartFactory.createRadioButton(loadIcon("snaplayer1.gif"), 0, m, m_Document.m_SnapLayerMode, 1));
			b.putClientProperty("Quaqua.Button.style", "toggleWest");
			b.setToolTipText( ToolTips.getToolTip("snaplayer1") );

			north.add(b = PartFactory.createRadioButton(loadIcon("snaplayer2.gif"), 0, m, m_Document.m_SnapLayerMode, 2));
			b.setToolTipText( ToolTips.getToolTip("snaplayer2") );
			b.putClientProperty("Quaqua.Button.style", "toggleEast");
		}

		north.add(b = new JSeparator(JSeparator.VERTICAL));
		b.setMaximumSize(new Dimension(4, Short.MAX_VALUE));

		north.add( FillPatternComboBox.createComboBox(m_Document) ); 

		// Combo box linking the selected line style variable to the list of line styles.
		m_LineStyleComboBox = new ComboBox(m_Document.m_SelectedLineStyle,
				m_Document.getLineStylesVariable());
		north.add(m_LineStyleComboBox);
		// Fixes the width at 250 and keeps the combo's current height.
		m_LineStyleComboBox
				.setPreferredSize(new Dimension(250, m_LineStyleComboBox
						.getHeight()));
		m_LineStyleComboBox.setRenderer(new LineStyleListCellRenderer(
				m_Document, "DraftWindow/m_Document.m_SelectedLineStyle"));
		m_LineStyleComboBox.setToolTipText( ToolTips.getToolTip("selectlinestyle") );
		
		m_LineStyleComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any selection in the combo also applies the chosen line styles to the current
				// selection.
				m_Document.setSelectionLineStyles();
			}
		});

		ComboBox cbox = new ComboBox(m_Document.m_SelectedCoordinateSystem,
				m_Document.m_CoordinateSystems);
		cbox.setPreferredSize(new Dimension(150, cbox.getHeight()));
		cbox.setRenderer(new ListCellRendererAdapter(null) {
			// Sets the list tooltip to the hovered entry's text; index is -1 for the combo's
			// closed display cell, which is skipped.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				if( index >= 0 ) {
					list.setToolTipText( list.getModel().getElementAt( index ).toString() );
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		cbox.setToolTipText( ToolTips.getToolTip("selectucs") );
		north.add( cbox );

		m_GridComboBox = new ComboBox(m_Document.m_SelectedGrid, m_Document.m_Grids);
		m_GridComboBox.setPreferredSize(new Dimension(150, m_GridComboBox.getHeight()));
		m_GridComboBox.setRenderer(new GridListCellRenderer(m_Document));
		m_GridComboBox.setToolTipText( ToolTips.getToolTip("selectgrid") );

		north.add( m_GridComboBox );
		// A 24-pixel vertical strut keeps the toolbar at least that tall.
		north.add(Box.createVerticalStrut(24));
		
		// Glue pushes the layers toolbar to the right end.
		north.add( Box.createHorizontalGlue() );

		// Kept in a field so reconfigWindow can reconfigure it later; the toolbar itself is passed
		// in as well.
		m_LayersToolbar = new LayersToolBar( m_Document, north );
		north.add( m_LayersToolbar );
		return north;
	}

	private LayersToolBar m_LayersToolbar;
	private ComboBox m_LineStyleComboBox; 
	private ComboBox m_GridComboBox;
	
	/**
	 * Builds the guide toolbar: horizontal and vertical guides get two buttons with the same three
	 * choices in a different order, and every group opens the guide parameters dialog.
	 */
	public JToolBar createGuideTools() {
		JToolBar l = new PagedToolBar(m_Document, "Guide", true);

		PopupButton popupbutton = newRuleSetButton(l,
				m_RuleSolver.m_HorizontalguideAction, 0);
		addAction(popupbutton, m_RuleSolver.m_VerticalguideAction);
		addAction(popupbutton, m_RuleSolver.m_FreeguideAction);
		popupbutton.attachDialog(m_Document.m_GuideParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_VerticalguideAction, 0);
		addAction(popupbutton, m_RuleSolver.m_HorizontalguideAction);
		addAction(popupbutton, m_RuleSolver.m_FreeguideAction);
		popupbutton.attachDialog(m_Document.m_GuideParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_CircleGuide1Action, 0);
		addAction(popupbutton, m_RuleSolver.m_Circleguide2Action);
		addAction(popupbutton, m_RuleSolver.m_CircleGuide3Action);
		popupbutton.attachDialog(m_Document.m_GuideParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_RefmarkAction, 0);
		addAction(popupbutton, m_RuleSolver.m_Refmarkdiv2Action);
		addAction(popupbutton, m_RuleSolver.m_RefmarkdivnAction);
		addAction(popupbutton, m_RuleSolver.m_RefmarkrectAction);
		addAction(popupbutton, m_RuleSolver.m_RefmarkArcAction);
		addAction(popupbutton, m_RuleSolver.m_RefmarkCircleAction);
		popupbutton.attachDialog(m_Document.m_GuideParametersDialog);

		return l;
	}

	/**
	 * Builds the edit toolbar from rule-set buttons, paste and mirror groups with extra choices,
	 * and plain toggle buttons for hatching and group editing.
	 */
	public JToolBar createEditTools() {
		JToolBar l = new PagedToolBar(m_Document, "Edit", true);

		AbstractButton b = newRuleSetButton(l, m_RuleSolver.m_SelectAction, 0);
		b = newRuleSetButton(l, m_RuleSolver.m_MoveAction, 0);
		b = newRuleSetButton(l, m_RuleSolver.m_DeleteAction2, 0);
		b = newRuleSetButton(l, m_RuleSolver.m_RotateAction, 0);
		newRuleSetButton(l, m_RuleSolver.m_CopyOneAction, 0);
		PopupButton button1 = newRuleSetButton(l, m_RuleSolver.m_PasteOneAction, 0);
		// The paste group opens the paste parameters dialog.
		button1.attachDialog(m_Document.m_PasteParametersDialog);

		addAction(button1, m_RuleSolver.m_PasteOnLineAction);
		addAction(button1, m_RuleSolver.m_PasteOnArcAction);
		addAction(button1, m_RuleSolver.m_PasteOnGridAction);
		
		button1 = newRuleSetButton(l, m_RuleSolver.m_LineMirrorAction, 0);
		addAction(button1, m_RuleSolver.m_PointmirrorAction);
		addAction(button1, m_RuleSolver.m_RescaleAction);

		b = newButton(l, m_RuleSolver.m_HatchAction);
		b = newButton( l, m_RuleSolver.m_EditGroupAction );
		b = newButton( l, m_RuleSolver.m_ExitGroupAction );
		// a double click leaves all nested groups at once
		b.addMouseListener( new MouseAdapter() {
			@Override
            public void mousePressed(MouseEvent e) {
				// The count reaches 2 on the second press of a double click, which runs the
				// exit-all-groups action directly.
				if( e.getClickCount()==2 ) {
					m_RuleSolver.m_ExitAllGroupsAction.actionPerformed(new ActionEvent(this,0,""));
				}
			}
		});
		b = newButton( l, m_RuleSolver.m_GroupItemsAction );
		b = newButton( l, m_RuleSolver.m_UngroupItemsAction );

		return l;
	}

	/**
	 * Builds the draw toolbar and also registers window-wide key bindings on parent, so this call
	 * must get a component that stays in the window.
	 */
	public JToolBar createDrawTools(JComponent parent) {
		PagedToolBar l = new PagedToolBar(m_Document, "Draw", true);

		PopupButton popupbutton = newRuleSetButton(l, m_RuleSolver.m_LineAction, 0);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_PolylineAction1, 0);
		addAction(popupbutton, m_RuleSolver.m_SplineAction1);
		addAction(popupbutton, m_RuleSolver.m_PolyPlusAction);
		addAction(popupbutton, m_RuleSolver.m_PolyMinusAction);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_Arc1Action, 0);
		addAction(popupbutton, m_RuleSolver.m_Arc3Action);
		addAction(popupbutton, m_RuleSolver.m_EllipseArc1Action);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_Circle1Action, 0);
		addAction(popupbutton, m_RuleSolver.m_Circle2Action);
		addAction(popupbutton, m_RuleSolver.m_Circle3Action);
		addAction(popupbutton, m_RuleSolver.m_Ellipse1Action);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_RectangleAction, 0);
		addAction(popupbutton, m_RuleSolver.m_PolygonAction);

		popupbutton = newRuleSetButton(l, m_RuleSolver.textAction, 0);

		// The trim group is the only one here that passes 2 as the popup column count.
		popupbutton = newRuleSetButton(l, m_RuleSolver.m_TrimAction, 2);
		addAction(popupbutton, m_RuleSolver.m_SplitAction);
		addAction(popupbutton, m_RuleSolver.m_PolySplitAction);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_RadiusFilletAction, 0);
		addAction(popupbutton, m_RuleSolver.m_ChamferAction);
		popupbutton.attachDialog(m_Document.m_FilletParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_DimensionLengthAction, 0);
		addAction(popupbutton, m_RuleSolver.m_DimensionLength2Action);
		addAction(popupbutton, m_RuleSolver.m_DimensionLength3Action);
		popupbutton.attachDialog(m_Document.m_DimParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_DimensionAngleAction, 0);
		popupbutton.attachDialog(m_Document.m_DimParametersDialog);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_DimensionDiameterAction1, 0);
		popupbutton.attachDialog(m_Document.m_DimParametersDialog);
		addAction(popupbutton, m_RuleSolver.m_DimensionDiameterAction2);

		popupbutton = newRuleSetButton(l, m_RuleSolver.m_DimensionRadiusAction1, 0);
		addAction(popupbutton, m_RuleSolver.m_DimensionRadiusAction2);
		popupbutton.attachDialog(m_Document.m_DimParametersDialog);
		
		Action f12 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Fixin data structures...");
				// F12 runs fixThem on the shape space's root group and prints to standard output
				// before and after.
				m_Document.getShapeSpace().getRootGroup().fixThem();
				System.out.println("Data structures verfied OK!");
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes these bindings fire wherever focus is inside the window,
		// not only on parent.
		InputMap imap = parent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap amap = parent.getActionMap();

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), f12);
		amap.put(f12, f12);

		Action option = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				
				m_Document.m_OptionManager.toggleOption();
			}
		};
		// Space toggles the current option through the document's option manager.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), option);
		amap.put(option, option);

		// a second ESC within 300 ms switches between the select tool and the previous rule set
		Action esc = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				long now = e.getWhen();
				// Example: presses at times 1000 and 1200 differ by 200, under 300, so the second
				// press switches tools; a press at 1500 after 1200 differs by 300, not under 300,
				// and only resets the rule set.
				if( (now-m_LastESC)<300 ) {
					// Leaves select for the previous rule set only when select is active and a
					// previous one exists; otherwise it switches to select.
					if( m_RuleSolver.getActiveRuleSet()==m_RuleSolver.m_SelectAction && m_RuleSolver.getPreviousRuleSet()!=null ) {
						m_RuleSolver.getPreviousRuleSet().onAction();
					} else {
						m_RuleSolver.m_SelectAction.onAction();
					}
				} else {
					m_RuleSolver.resetRuleSet();
				}
				// Stored on each press, so three quick presses switch tools twice.
				m_LastESC = now;
			}
		};
				
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), esc);
		amap.put(esc, esc);
		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0), m_Document.m_ZoomAction);
		amap.put(m_Document.m_ZoomAction, m_Document.m_ZoomAction);
		
		Action group = m_Document.m_RuleSolver.m_GroupItemsAction;
		// The group and ungroup shortcuts come from each action's own ACCELERATOR_KEY value.
		KeyStroke keyStroke = (KeyStroke) group.getValue(Action.ACCELERATOR_KEY);
		imap.put(keyStroke, group);
		amap.put(group, group);

		Action ungroup = m_Document.m_RuleSolver.m_UngroupItemsAction;
		keyStroke = (KeyStroke) ungroup.getValue(Action.ACCELERATOR_KEY);
		imap.put(keyStroke, ungroup);
		amap.put(ungroup, ungroup);

		Action delete = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The wrapper runs delete only while it is enabled, so the key does nothing when
				// there is nothing to delete.
				if( m_RuleSolver.m_DeleteAction.isEnabled() ) {
					m_RuleSolver.m_DeleteAction.actionPerformed(new ActionEvent(this,0,""));
				}
			}
		};
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), delete);
		amap.put(delete, delete);
		
		// Backspace is bound to the same delete wrapper as the Delete key.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), delete);
		amap.put(delete, delete);

		return l;
	}

	/**
	 * One snap command button per command in the solver's list, in list order.
	 */
	public JToolBar createSnapTools() {
		JToolBar r = new PagedToolBar(m_Document, "Snap", true);
		for (DraftCommand cmd : m_RuleSolver.m_Commands) {
			newDraftCommandButton(r, cmd);
		}

		return r;
	}

	/**
	 * Base for view-changing actions: actionPerformed passes m_LastView to viewChanged and skips
	 * the call while it is null.
	 */
	abstract class ViewAction extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			if (m_LastView != null) {
				viewChanged(m_LastView);
			}
		}

		public abstract void viewChanged(DraftView view);
	}

	/**
	 * Makes one line-style popup button: its popup chooses a style into buttonLineStyle, and
	 * clicking the button copies that style into selectedLineStyle when one is given.
	 */
	static public JComponent createLineStyleButton(final DraftDocument document,
			String icon, Variable lineStyles,
			final Variable selectedLineStyle, final Variable buttonLineStyle) {

		JPopupMenu menu = new LineStylePopupMenu(buttonLineStyle, lineStyles);

		final PopupButton button = new PopupButton(menu);

		button.setBorder(MiniBorder.getInstance());
		button.setHorizontalAlignment(SwingConstants.LEFT);
		Action action = new AbstractAction("", loadIcon("nullicon.gif")) {
			public void actionPerformed(ActionEvent ae) {
				if (selectedLineStyle != null) {
					selectedLineStyle.setValue(buttonLineStyle.getValue());
				}
			}
		};

		// One updater is connected to buttonLineStyle and, when present, to selectedLineStyle, so
		// the button refreshes when either of them changes.
		ChangeListener listener = new LineStyleButtonUpdater(document, buttonLineStyle, button, selectedLineStyle);

		button.add(action, "");
		new Connector(button, listener, buttonLineStyle);
		if (selectedLineStyle != null) {
			new Connector(button, listener, selectedLineStyle);
		}

		ConfigParameters m_ConfigParameters = ((TallaVanApplication) document.getApplication()).m_ConfigParameters;
		int w = m_ConfigParameters.m_UseMouseRollOverEffect.booleanValue() ? 56 : 52;

		return button;
	}

	/**
	 * Four line-style buttons, one for each of the document's m_LineStyle1 to m_LineStyle4, all
	 * writing into m_SelectedLineStyle.
	 */
	public JToolBar creatLineStylePanel() {
		JToolBar x = new PagedToolBar(m_Document, "Lines", false);
		LineStylePopupMenu menu = new LineStylePopupMenu(
				m_Document.m_LineStyle1, m_Document.getLineStylesVariable());
		x.add(createLineStyleButton(m_Document, "pen1",
				m_Document.getLineStylesVariable(), m_Document.m_SelectedLineStyle,
				m_Document.m_LineStyle1));
		x.add(createLineStyleButton(m_Document, "pen1",
				m_Document.getLineStylesVariable(), m_Document.m_SelectedLineStyle,
				m_Document.m_LineStyle2));
		x.add(createLineStyleButton(m_Document, "pen1",
				m_Document.getLineStylesVariable(), m_Document.m_SelectedLineStyle,
				m_Document.m_LineStyle3));
		x.add(createLineStyleButton(m_Document, "pen1",
				m_Document.getLineStylesVariable(), m_Document.m_SelectedLineStyle,
				m_Document.m_LineStyle4));

		x.setAlignmentX(0.0f);
		return x;
	}

	protected void addOtherItemsToEditMenu(JMenu menu) {
		// Select All is added after the items from the superclass.
		super.addOtherItemsToEditMenu(menu);
		menu.add(new JMenuItem(m_RuleSolver.m_SelectAllAction));
	}

	/**
	 * BorderLayout.NORTH keeps the toolbar at its preferred height instead of letting the vertical
	 * box stretch it.
	 */
	private JComponent wrap(JComponent t) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(t,"North");
		return p;
	}
	
	
	public JTabbedPane createEast() {

		// The small tab layout is set in the global UI defaults before the tabbed pane is created,
		// so it can also affect tabbed panes made later.
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("TabbedPane.useSmallLayout", Boolean.TRUE);

		JTabbedPane tb = new JTabbedPane();
		// The layers panel also gets the tabbed pane it lives in.
		tb.add( new LayersPanel(m_Document, tb), "Layers" );
		tb.add( new PropertiesPanel(m_Document), "Properties" );
		tb.add( new ToolsPanel(m_Document), "Tools" );
		return tb;
	}

	public JComponent createWest() {
		JToolBar tb = new JToolBar( JToolBar.VERTICAL );
		tb.setBorder( BorderFactory.createBevelBorder(BevelBorder.RAISED));
		tb.setFloatable(false);

		JComponent t = PartFactory.createVerticalBox();
		
		t.add( wrap(m_EditTools = createEditTools()) );
		t.add( wrap(m_LineStyles = creatLineStylePanel()) );
		t.add( wrap(m_GuideTools = createGuideTools()) );
		// The west toolbar is given to createDrawTools as the owner of the window-wide key
		// bindings.
		t.add( wrap(m_DrawTools = createDrawTools(tb)) );	
		t.add( wrap(m_SnapTools = createSnapTools()) );
		
		// The option panel is sized to the draw toolbar's preferred width, so it has to be built
		// after that toolbar.
		int w = (int)m_DrawTools.getPreferredSize().getWidth();
		t.add( wrap(m_Document.m_OptionManager.newOptionPanel(w)) );
		tb.add( t ); 
		tb.add( Box.createVerticalGlue() );
		return tb;
	}

	public boolean close() {
		return super.close();
	}

	/**
	 * Called in the constructor before any parts exist; the null checks make that first call do
	 * nothing to the toolbar and combos, while later calls refresh them.
	 */
	public void reconfigWindow() {
		Boolean doubleBuff = ((Boolean)ConfigParameters.m_UseDoubleBuffering.getValue()).booleanValue();
		
		if( m_LayersToolbar!=null) {
			m_LayersToolbar.reconfigure();
		}
		if( m_LineStyleComboBox!=null) {
			m_LineStyleComboBox.repaint();
		}
		if( m_GridComboBox!=null ) {
			m_GridComboBox.repaint();
		}
	}
	
	public Container createSouth() {
		
		// One aligner is shared by the numeric entry panel and the coordinate display, and allign
		// runs only after both have registered their parts.
		PartFactory.Alligner valligner  = new PartFactory.Alligner(false,true);
		m_CoordinateDisplay = new CoordinateDisplay( m_Document, valligner );
		JPanel ne = m_RuleSolver.m_NumericEntryHandler.createNumericEntryPanel(m_Document,valligner);
		JComponent dp = m_CoordinateDisplay.getPanel();
		valligner.allign();
		JSplitPane south = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, ne, dp );
		// The coordinate display takes the numeric entry panel's preferred height, so both sides
		// of the split are equally tall.
		m_CoordinateDisplay.setHeight( (int)ne.getPreferredSize().getHeight()  );
		dp.setPreferredSize(
						new Dimension( 
							(int)dp.getPreferredSize().getWidth(), 
							(int)ne.getPreferredSize().getHeight()
						)
					);
		// Divider reset once both preferred sizes are final.
		south.resetToPreferredSizes();
		south.setDividerSize(8);
		return south;
	}

	public DraftWindow(DraftDocument doc) {
		super(doc);
		// Kept as a DraftDocument so the rest of the class can reach document-specific fields
		// without casting again.
		m_Document = (DraftDocument) doc;

		m_RuleSolver = (DraftRuleSolver) m_Document.m_RuleSolver;
		// Runs before any parts are built; see reconfigWindow for why this is harmless.
		reconfigWindow();
		
		Container south = createSouth();

		// ToolBar
		Container north = createNorth();
		
		Container west = createWest();
		
		// The root node has no parent; the root view is created inside it.
		m_SplitTreeRoot = new SplitTreeNode(null);
		DraftView rootView = new DraftView(m_SplitTreeRoot, doc, this, m_CoordinateDisplay, null);

		m_MainPanel = new JPanel();
		m_MainPanel.setLayout(new BorderLayout());
		 m_MainPanel.add(west, BorderLayout.WEST);
		 m_MainPanel.add(south, BorderLayout.SOUTH);

		JComponent east = createEast();
		JComponent center = rootView.getPanel();
		
		final JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, false, center, east );
		
		// A zero minimum size lets the divider squeeze the east panel.
		east.setMinimumSize(new Dimension(0,0));
		// keeps the east panel at its preferred width when the split pane changes size
		split.addComponentListener(new ComponentListener() {
			// Puts the divider so the east panel keeps its preferred width: for a split 1200 wide
			// with right inset 2, divider size 10 and east width 300, the divider goes to 888.
			void resize() {
				split.setDividerLocation(split.getSize().width
						- split.getInsets().right - split.getDividerSize()
						- east.getPreferredSize().width);
                // Caps the east panel's maximum width at its preferred width and keeps its maximum
                // height.
                east.setMaximumSize( new Dimension( east.getPreferredSize().width, east.getMaximumSize().height) );
			}
			
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) { resize(); }
			public void componentShown(ComponentEvent e) { resize(); }
		});

		m_MainPanel.add(split,BorderLayout.CENTER);
		m_MainPanel.add(north, BorderLayout.NORTH);
		getContentPane().add(m_MainPanel);
		// Packed before defaultPosition so the window's position is set from its final size.
		this.pack();

		defaultPosition();

		// The select tool is active when the window opens.
		m_RuleSolver.m_SelectAction.actionPerformed( new ActionEvent( this, 0, "" ) );

		setFocusable( true );
		// Must come before configureShortcuts, which reads these action fields and would fail on a
		// null action.
		this.createViewActions();
		configureShortcuts();
		

		// The new view shows the whole document area.
		rootView.zoomRect( m_Document.m_DocumentSizeDialog.getDocumentRect() );
	}

	/**
	 * Creates the view actions bound by configureShortcuts.
	 */
	private void createViewActions() {
		 m_ZoomInAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				// Each step multiplies the zoom by the square root of 2, so two zoom-ins go 1.0,
				// about 1.414, then 2.0.
				view.setView( view.getCenter(), view.getZoom()*Math.sqrt(2), view.getRotation() );
			}
		};

		 m_ZoomOutAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				view.setView( view.getCenter(), view.getZoom()/Math.sqrt(2), view.getRotation() );
			}
		};

		m_ScrollUpAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				JScrollBar sb = view.getVScroll();
				// Scrolling moves the scroll bar by one block increment in the given direction.
				sb.setValue( sb.getValue()-sb.getBlockIncrement() );	
			}
		};
		m_ScrollDownAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				JScrollBar sb = view.getVScroll();
				sb.setValue( sb.getValue()+sb.getBlockIncrement() );
			}
		};
		m_ScrollLeftAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				JScrollBar sb = view.getHScroll();
				sb.setValue( sb.getValue()-sb.getBlockIncrement() );	
			}
		};
		m_ScrollRightAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				JScrollBar sb = view.getHScroll();
				sb.setValue( sb.getValue()+sb.getBlockIncrement() );
			}
		};
		m_Zoom100Action = new ViewAction() {
			public void viewChanged(DraftView view) {
				// Resets the zoom to 1.0 and keeps the center and rotation.
				view.setView( view.getCenter(), 1.0, view.getRotation() );
			}
		};
		m_ZoomSelectionAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				view.zoomSelection();
			}
		};
		
		m_UndoViewChangeAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				view.undoViewChange();
			}
		};

		m_RedoViewChangeAction = new ViewAction() {
			public void viewChanged(DraftView view) {
				view.redoViewChange();
			}
		};
	}
	
	
	// runs the latest temporary command again when its key is released after being held for more than 500 ms
	Action onReleaseShortCutAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			Command x = DraftCommand.m_LatestCommand;
			if( x!=null && x.isEnabled()) {
				// Example: with the latest time at 1000, a release at 1600 (600 later) runs the
				// command again, while a release at 1300 does not.
				if( e.getWhen() - DraftCommand.m_LatestTime >500 ) {
					x.actionPerformed(e);
				}
			}
		}
	};
	
	/**
	 * Binds one shortcut on every current view; the key comes from the shortcuts dialog, keyed by
	 * the action's class name and the shortcut name with defaultkey as the default, and a null key
	 * stroke binds nothing.
	 */
	private void configureShortcut(String name, String defaultkey, final Action action, boolean temp) {
		for( DocumentView view : this.getViews() ) {
			ShortcutDefinition sd = ((TallaVanApplication)getApplication()).m_ShortcutsDialog.getShortCut( action.getClass().getName(), name, defaultkey, false );
			KeyStroke down = sd.m_KeyStroke;
			if( down!=null ) {
				view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(sd.m_KeyStroke, action);
				view.getActionMap().put(action, action);
				if( temp ) {
					// The release stroke comes from the press stroke's text, for example pressed S
					// becomes released S.
					String s = down.toString().replaceFirst("pressed","released");
					KeyStroke up = KeyStroke.getKeyStroke(s);
					view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(up, onReleaseShortCutAction);
					view.getActionMap().put(onReleaseShortCutAction, onReleaseShortCutAction);
				} else {
					// Non-temporary shortcuts are also bound for when the view has focus, and the
					// last action-map entry, a wrapper that forwards to the action, replaces the
					// one put just before.
					view.getInputMap(JComponent.WHEN_FOCUSED).put(down, action);
					view.getActionMap().put(action, action);
					view.getActionMap().put(action, new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							action.actionPerformed(e);
						}
					});
				}
			}
		}
	}
	
    /**
     * Binds view, nudge and move actions as plain shortcuts and snap and pick commands as
     * temporary ones that also react to key release; only views that exist at the time of the call
     * get the bindings.
     */
    public void configureShortcuts() {
		configureShortcut( "Zoom In", "PAGE_DOWN", m_ZoomInAction, false );
		configureShortcut( "Zoom Out", "PAGE_UP", m_ZoomOutAction, false );
		configureShortcut( "Scroll Left", null, m_ScrollLeftAction, false );
		configureShortcut( "Scroll Right", null, m_ScrollRightAction, false );
		configureShortcut( "Scroll Up", null, m_ScrollUpAction, false );
		configureShortcut( "Scroll Down", null, m_ScrollDownAction, false );
		configureShortcut( "Nudge Left", "LEFT", m_Document.m_NudgeLeftAction, false );
		configureShortcut( "Nudge Right", "RIGHT", m_Document.m_NudgeRightAction, false );
		configureShortcut( "Nudge Up", "UP", m_Document.m_NudgeUpAction, false );
		configureShortcut( "Nudge Down", "DOWN", m_Document.m_NudgeDownAction, false );
		configureShortcut( "Zoom Selection", "HOME", m_ZoomSelectionAction, false );
		configureShortcut( "Zoom 100%", "END", m_Zoom100Action, false );
		configureShortcut( "Move", "M", m_RuleSolver.m_MoveAction, false );
		configureShortcut( "Undo View Change", null, m_UndoViewChangeAction, false );
		configureShortcut( "Redo View Change", null, m_RedoViewChangeAction, false );
    	
		configureShortcut( "No Snap", "S", m_RuleSolver.m_NoSnapCommand, true );
    	configureShortcut( "Snap End", "V", m_RuleSolver.m_SnapEndCommand, true );
    	configureShortcut( "Snap Reference", "W", m_RuleSolver.m_SnapRefCommand, true );
    	configureShortcut( "Snap Grid", "G", m_RuleSolver.m_SnapGridCommand, true );
    	configureShortcut( "Snap Intersection", "I", m_RuleSolver.m_SnapIntersectionCommand, true );
    	configureShortcut( "Snap Virtual Intersection", null, m_RuleSolver.m_SnapVIntersectionCommand, true );
        configureShortcut( "Snap Center", "C", m_RuleSolver.m_SnapCenterCommand, true );
    	configureShortcut( "Snap To Tanget", "T", m_RuleSolver.m_SnapTangentToCommand, true );
    	configureShortcut( "Snap Parallel", "U", m_RuleSolver.m_SnapParallelCommand, true );
    	configureShortcut( "Snap Extends To", "E", m_RuleSolver.m_SnapExtendsToCommand, true );
    	configureShortcut( "Snap Orthogonal", "O", m_RuleSolver.m_SnapOrthogonalToCommand, true );
    	configureShortcut( "Pick Shape", "P", m_RuleSolver.m_PickShapeCommand, true );
    	configureShortcut( "Center View at Mouse", "Q", DraftView.getCenterAtMouseAction(), true );
    	
    }
    

	public void setLastView(DraftView view) {
		// Sets the target of all view actions, and focusing the view lets its focused-only key
		// bindings work.
		m_LastView = view;
		view.requestFocus();
	}

	protected void addPrintItemsToFileMenu(JMenu fileMenu) {
		fileMenu.add(new JSeparator());
		fileMenu.add(m_Document.getPrintSetupAction());
		fileMenu.add(m_Document.getPrintAction());
		fileMenu.add(m_Document.getPrintOneAction());
		fileMenu.add(m_Document.getPrintSelectionAction());
	}

	protected WindowState getWindowState() {
		// Only the left child of the split tree root is saved as the view state.
		return new WindowState( this, new ViewState(m_SplitTreeRoot.getLeft()) );
	}

	protected void restoreWindow(WindowState state) {
		Object es = state.getExtendedState();
		// states saved with the old element classes are converted first
		if( es instanceof tallaVan.elements.ViewState ) {
			es = ((tallaVan.elements.ViewState)es).convertToNewElements();
		}
		// Any other kind of extended state makes this cast throw ClassCastException.
		ViewState viewState = (ViewState) es;
		viewState.restore( m_SplitTreeRoot.getLeft() );
	}
	
}
