/*
 * Sets up the application preferences and shows them in a modal dialog. The constructor registers
 * each preference with the application under a fixed key with a default value and keeps the result
 * in a public static field, so other code can read a preference without a reference to the dialog.
 * The same variables are handed to the PartFactory controls of the two boxes, "Display" and
 * "Application". The look-and-feel combo box is the exception: its listener copies the choice into
 * m_LookAndFeel, and showDialog copies the stored name back into the box before the dialog opens.
 * The static fields are only set once a ConfigParameters has been constructed, so static readers
 * such as enterTextFirstMode depend on that having happened first.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Variable;

import tallaVan.TallaVanApplication;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The application preferences (Edit > Preferences...). They are application
 * Variables, so the Application keeps them from one start to the next.
 */
public class ConfigParameters extends ModalDialog
{
	/**
	 * Combo-box label for the system look and feel; it is stored as "" in m_LookAndFeel, and both
	 * createLookAndFeelBox and showDialog translate between the two forms.
	 */
	private static final String SYSTEM_LAF = "<System>";

	public static BooleanVariable m_InvertColors;
	public static Variable m_ForegroundColor;
	public static Variable m_BackgroundColor;
	public static Variable m_SelectedColor;
	public static Variable m_HiliteColor;
	public static BooleanVariable m_IgnoreLineWidths;
	public static BooleanVariable m_UseDoubleBuffering;
	public static BooleanVariable m_UseMouseRollOverEffect;
	public static BooleanVariable m_UseNativeFileDialogs;
	/** Name of the look and feel, "" = the system's; applied at the next start. */
	public static StringVariable m_LookAndFeel;
	/** Absolute path of the document saved last. */
	public static StringVariable m_DefaultDocument;
	/** Undo depth of the documents opened from now on. */
	public static LongVariable m_MaxUndos;
	/** Edit times are logged into the documents (Edit-Log Entries). */
	public static boolean m_LoggingEnabled;

	/**
	 * Kept private; outside code reads the plain m_LoggingEnabled copy, which the listener in the
	 * constructor keeps in step with this variable.
	 */
	private static BooleanVariable m_EditLogging;
	private static BooleanVariable m_TextFirst;

	private TallaVanApplication m_Application;

	private JComboBox m_LookAndFeelBox;

	public ConfigParameters(TallaVanApplication application)
	{
		super(null, "Preferences");
		m_Application = application;

		// Each key names the variable in the application and the object passed in carries the
		// default; the field keeps whatever addVariable returns for that key.
		m_InvertColors = application.addVariable("INVERT_COLORS", new BooleanVariable(false));
		m_ForegroundColor = application.addVariable("FOREGROUND_COLOR", new Variable(Color.black));
		m_BackgroundColor = application.addVariable("BACKGROUND_COLOR", new Variable(Color.white));
		m_SelectedColor = application.addVariable("SELECTED_COLOR", new Variable(Color.red));
		m_HiliteColor = application.addVariable("HILITE_COLOR", new Variable(new Color(255, 128, 0)));
		m_IgnoreLineWidths = application.addVariable("IGNORE_LINE_WIDTHS", new BooleanVariable(false));
		m_UseDoubleBuffering = application.addVariable("USE_DOUBLE_BUFFERING", new BooleanVariable(true));
		m_UseMouseRollOverEffect = application.addVariable("USE_ROLLOVER_EFFECT", new BooleanVariable(true));
		m_UseNativeFileDialogs = application.addVariable("USE_NATIVE_FILE_DIALOGS", new BooleanVariable(false));
		m_LookAndFeel = application.addVariable("LOOK_AND_FEEL", new StringVariable(""));
		m_DefaultDocument = application.addVariable("DEFAULT_DOCUMENT", new StringVariable(""));
		// Default of 100 undo levels, with 1 and 10000 as the bounds, following the value,
		// minimum, maximum order of the other numeric variables.
		m_MaxUndos = application.addVariable("MAX_UNDOS", new LongVariable(100L, 1L, 10000L));
		m_EditLogging = application.addVariable("EDIT_LOGGING", new BooleanVariable(true));
		m_TextFirst = application.addVariable("TEXT_ENTER_FIRST", new BooleanVariable(false));

		// The first copy is taken by hand because the listener only fires on later changes;
		// without it m_LoggingEnabled would stay false until the first edit.
		m_LoggingEnabled = m_EditLogging.booleanValue();
		m_EditLogging.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				m_LoggingEnabled = m_EditLogging.booleanValue();
			}
		});

		JPanel topbox = PartFactory.createVerticalBox();
		// One aligner is shared by the rows of both boxes, so labels line up across "Display" and
		// "Application" once allign() runs after every row has been added.
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Display");
		box1.add(PartFactory.createColorButton(aligner, "Foreground", 80, m_ForegroundColor));
		box1.add(PartFactory.createColorButton(aligner, "Background", 80, m_BackgroundColor));
		box1.add(PartFactory.createColorButton(aligner, "Selected shapes", 80, m_SelectedColor));
		box1.add(PartFactory.createColorButton(aligner, "Highlighted shapes", 80, m_HiliteColor));
		box1.add(PartFactory.createCheckBox(aligner, "Invert colors", m_InvertColors));
		box1.add(PartFactory.createCheckBox(aligner, "Draw all lines one pixel wide", m_IgnoreLineWidths));
		box1.add(PartFactory.createCheckBox(aligner, "Double buffering", m_UseDoubleBuffering));
		box1.add(PartFactory.createCheckBox(aligner, "Roll-over effect on tool buttons", m_UseMouseRollOverEffect));

		JPanel box2 = PartFactory.createVerticalBox("Application");
		// The combo box is kept in a field so showDialog can set its selection from the stored
		// name.
		box2.add(PartFactory.createComboBox(aligner, "Look and feel (next start)", 200, m_LookAndFeelBox = createLookAndFeelBox()));
		box2.add(PartFactory.createCheckBox(aligner, "Native file dialogs", m_UseNativeFileDialogs));
		box2.add(PartFactory.createEntryField(aligner, "Undo levels", 80, null, m_MaxUndos, null));
		box2.add(PartFactory.createCheckBox(aligner, "Type text before placing it", m_TextFirst));
		box2.add(PartFactory.createCheckBox(aligner, "Log edit times", m_EditLogging));

		aligner.allign();
		topbox.add(box1);
		topbox.add(box2);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	/**
	 * Builds the choices as SYSTEM_LAF at index 0 followed by each installed look-and-feel name,
	 * shifted by one; with three installed, the array holds four names. Picking an entry stores ""
	 * for SYSTEM_LAF and the name itself otherwise.
	 */
	private JComboBox createLookAndFeelBox()
	{
		UIManager.LookAndFeelInfo info[] = UIManager.getInstalledLookAndFeels();
		String names[] = new String[info.length + 1];
		names[0] = SYSTEM_LAF;
		for (int i = 0; i < info.length; i++)
			names[i + 1] = info[i].getName();

		// Declared final so the anonymous listener can read the selection from it.
		final JComboBox box = new JComboBox(names);
		box.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String name = (String) box.getSelectedItem();
				m_LookAndFeel.setValue(SYSTEM_LAF.equals(name) ? "" : name);
			}
		});
		return box;
	}

	/** True when the text of a new text shape is typed before it is placed. */
	public static boolean enterTextFirstMode()
	{
		// Reads the static set by the constructor, so a ConfigParameters has to exist before this
		// is called.
		return m_TextFirst.booleanValue();
	}

	public int showDialog(Frame parent)
	{
		// Maps the stored "" back to SYSTEM_LAF, so the box shows the current setting each time
		// the dialog opens.
		String name = m_LookAndFeel.stringValue();
		m_LookAndFeelBox.setSelectedItem(name.equals("") ? SYSTEM_LAF : name);
		int r = super.showDialog(parent);
		// Only OK makes the application reconfigure itself; the look-and-feel choice still waits
		// for the next start.
		if (r == OK_OPTION)
			m_Application.reconfigureAll();
		return r;
	}
}
