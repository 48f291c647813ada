/*
 * Tests the document settings dialogs by opening each one from the menu of a new drawing, editing
 * its table or fields, and checking the document, application or stored preferences afterwards.
 * Each test gets its own drawing from open and gives it back in close. Modal dialogs block the
 * thread that shows them, so the menu and press helpers click on the event thread and then wait
 * for the dialog by title. Some tests change application-wide state (shortcuts, the first-start
 * time) and put it back in a finally block.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.AppFixture.dialog;
import static tallaVan.AppFixture.first;

import jApp.Application;
import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.Variable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;

/** Document settings and resources, driven through their menu items and dialogs in a drawing opened by File > New. */
public class ISettingsTest {
	private DraftDocument doc;
	private DocumentWindow window;

	@Before
	public void open() throws Exception {
		doc = AppFixture.newDrawing();
		window = doc.getWindows().getFirst();
	}

	@After
	public void close() throws Exception {
		AppFixture.close(doc);
	}

	// ------------------------------------------------------------ driving modal dialogs

	/** Chooses the menu item later (its dialog is modal and blocks) and waits for the dialog titled title. */
	private JDialog menu(String item, String title) throws Exception {
		AbstractButton b = AppFixture.item(window.getJMenuBar(), item);
		assertNotNull("no menu item " + item, b);
		// invokeLater is needed because doClick shows a modal dialog, which would block this
		// thread until the dialog closed; dialog(title) then waits for it to appear.
		SwingUtilities.invokeLater(b::doClick);
		return dialog(title);
	}

	/** Presses the button with this text and lets the code after the dialog run. */
	static void press(Component c, String text) throws Exception {
		AppFixture.onEdt(() -> {
			for (JButton b : AppFixture.findAll(c, JButton.class))
				if (text.equals(b.getText())) {
					b.doClick();
					return null;
				}
			throw new AssertionError("no button " + text);
		});
		// This second, empty pass through the event thread runs only after any events the click
		// itself posted, such as work queued once a modal dialog closes.
		AppFixture.onEdt(() -> null);
	}

	/** Sets a table cell as its cell editor does when editing stops. */
	static void edit(Component c, Object value, int row, int col) throws Exception {
		AppFixture.onEdt(() -> {
			JTable t = first(c, JTable.class);
			// setValueAt stands in for a finished cell edit, so the table model's own checks
			// (blank names, bad dash lists) still apply. Selecting the row matches what a click on
			// the cell would leave behind.
			t.setValueAt(value, row, col);
			t.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** The message of the JOptionPane titled title; closes it. */
	static String message(String title) throws Exception {
		JDialog d = dialog(title);
		return AppFixture.onEdt(() -> {
			JOptionPane pane = first(d, JOptionPane.class);
			// Hiding the dialog ends its modal loop, so the code that showed it can go on.
			d.setVisible(false);
			return String.valueOf(pane.getMessage());
		});
	}

	private void onEdt(Runnable r) throws Exception {
		AppFixture.onEdt(() -> {
			r.run();
			return null;
		});
	}

	// ------------------------------------------------------------ layers

	@Test
	public void layersAddRenameHideLockReorderCurrentRemove() throws Exception {
		// The panel acts on the live layer list, so the counts below read the document directly.
		LayersPanel panel = first(window.getContentPane(), LayersPanel.class);
		LinkedList<Layer> layers = doc.getShapeSpace().getLayers();
		assertEquals(1, layers.size());
		press(panel, "Add");
		assertEquals(2, layers.size());
		Layer added = layers.get(1);
		assertSame(added, doc.getCurrentLayer());

		// The column numbers follow the panel's table as the assertions show: 0 is the current
		// layer, 1 visible, 2 locked, 5 the name.
		edit(panel, "Walls", 1, 5);
		assertEquals("Walls", added.getName());
		edit(panel, "  ", 1, 5);
		assertEquals("an empty name is not taken", "Walls", added.getName());
		edit(panel, false, 1, 1);
		edit(panel, true, 1, 2);
		assertFalse(added.isVisible());
		assertTrue(added.isLocked());
		edit(panel, true, 0, 0);
		assertSame(layers.get(0), doc.getCurrentLayer());

		// Settings > Layers...: move "Walls" up
		JDialog d = menu("Layers...", "Layers");
		// In the Layers dialog the name is column 0, unlike in the panel.
		edit(d, "Walls", 1, 0);
		edit(d, "", 1, 0);
		assertEquals("an empty name is not taken", "Walls", added.getName());
		// The move-up button has no text, so it is found by the string form of its icon.
		onEdt(() -> AppFixture.findAll(d, JButton.class).stream().filter(b -> String.valueOf(b.getIcon()).endsWith("moveuparrow.gif"))
			.findFirst().get().doClick());
		press(d, "OK");
		// Moving up row 1 makes "Walls" the first layer, index 0.
		assertSame(added, layers.get(0));

		// Remove acts on the selected row, so row 0 (now "Walls") is selected first.
		onEdt(() -> first(panel, JTable.class).setRowSelectionInterval(0, 0));
		press(panel, "Remove");
		assertEquals(1, layers.size());
		assertFalse(layers.contains(added));
		// After a removal some layer must still be current.
		assertNotNull(doc.getCurrentLayer());
	}

	// ------------------------------------------------------------ line styles

	@Test
	public void lineStyleWidthAndDashesCancelRestores() throws Exception {
		LineStyle style = doc.getShapeSpace().getLineStyles().get(0);
		double[] dashes = style.getDashes();
		JDialog d = menu("Line Styles...", "Line Styles");
		// The width is typed in the document's preferred unit and stored converted, so the check
		// below converts 1.0 the same way.
		edit(d, 1.0, 0, 1);
		// "6 x" is not a list of numbers, so the dashes must stay as read before.
		edit(d, "6 x", 0, 3);
		press(d, "OK");
		assertEquals(doc.getPreferredUnit().convertFrom(1.0), style.getWidth(), 1e-9);
		assertTrue("bad dashes are not taken", java.util.Arrays.equals(dashes, style.getDashes()));

		d = menu("Line Styles...", "Line Styles");
		edit(d, 2.0, 0, 1);
		edit(d, "Changed", 0, 0);
		// Cancel drops both the width of 2.0 and the new name, and the style object itself stays
		// in place.
		press(d, "Cancel");
		assertEquals(doc.getPreferredUnit().convertFrom(1.0), style.getWidth(), 1e-9);
		assertSame(style, doc.getShapeSpace().getLineStyles().get(0));
		assertFalse("Changed".equals(style.getName()));

		// an added style reaches the north line-style combo
		int n = doc.getShapeSpace().getLineStyles().size();
		d = menu("Line Styles...", "Line Styles");
		press(d, "Add");
		press(d, "OK");
		assertEquals(n + 1, doc.getShapeSpace().getLineStyles().size());
		// The combo is found by its tooltip, and its item count must follow the list of line
		// styles.
		assertEquals(n + 1, (int) AppFixture.onEdt(() -> AppFixture.findAll(window, jApp.ComboBox.class).stream()
			.filter(c -> ToolTips.getToolTip("selectlinestyle").equals(c.getToolTipText())).findFirst().get().getItemCount()));

		// a colour cell asks once: the chooser's OK sets the colour and ends the editing
		JDialog styles = menu("Line Styles...", "Line Styles");
		JButton cell = AppFixture.onEdt(() -> {
			JTable t = first(styles, JTable.class);
			// Starting an edit on column 2 gives the colour cell's button editor, which opens the
			// chooser when clicked.
			t.editCellAt(0, 2);
			return (JButton) t.getEditorComponent();
		});
		// The click opens a modal chooser, so it is queued rather than run here.
		SwingUtilities.invokeLater(cell::doClick);
		JDialog picker = dialog("Pick a Color");
		onEdt(() -> first(picker, JColorChooser.class).setColor(Color.red));
		press(picker, "OK");
		JDialog second = AppFixture.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isVisible() && w instanceof JDialog && "Choose a Color".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
		// The stray second dialog is cancelled before the assertion fails, so it does not block
		// the tests that follow.
		if (second != null)
			press(second, "Cancel");
		assertNull("one colour dialog", second);
		press(styles, "OK");
		assertEquals(Color.red, doc.getShapeSpace().getLineStyles().get(0).getColor());
	}

	// ------------------------------------------------------------ fill patterns

	@Test
	public void fillPatternAddedIsSavedAndCancelKeepsIt() throws Exception {
		// The patterns live in a static list shared by every drawing, so n is taken before
		// anything changes.
		int n = FillPatternsDialog.getFillPatterns().getSize();
		JDialog d = menu("Fill Patterns...", "Fill Patterns...");
		press(d, "Add Solid");
		press(d, "OK");
		// Reading the patterns back from the application shows that OK stored them and did not
		// only change the list in memory.
		FillPatternsDialog.readPatterns(doc.getApplication());
		assertEquals(n + 1, FillPatternsDialog.getFillPatterns().getSize());
		Object added = FillPatternsDialog.getFillPatterns().get(n);
		assertTrue(added instanceof SolidFill);
		assertEquals("Green", ((SolidFill) added).getName());

		d = menu("Fill Patterns...", "Fill Patterns...");
		selectPattern(d, n);
		press(d, "Remove");
		// Cancel puts back the removed pattern, so the count stays n + 1.
		press(d, "Cancel");
		assertEquals(n + 1, FillPatternsDialog.getFillPatterns().getSize());

		d = menu("Fill Patterns...", "Fill Patterns...");
		selectPattern(d, n);
		press(d, "Remove");
		press(d, "OK");
		FillPatternsDialog.readPatterns(doc.getApplication());
		assertEquals(n, FillPatternsDialog.getFillPatterns().getSize());

		// an image file that cannot be read (as Edit > Import... may hand one) gives an empty pattern, no exception
		new PatternFill("Missing", new File("no-such-pattern.png"));

		// a drawing opened while there are no patterns: Remove has nothing to remove; Cancel reads the patterns back
		onEdt(() -> FillPatternsDialog.getFillPatterns().clear());
		// Closing and opening again gives a new drawing while the shared list is empty.
		close();
		open();
		d = menu("Fill Patterns...", "Fill Patterns...");
		press(d, "Remove");
		press(d, "Cancel");
		// With no patterns Remove does nothing, and Cancel reads the stored n patterns back.
		assertEquals(n, FillPatternsDialog.getFillPatterns().getSize());
	}

	private void selectPattern(JDialog d, int i) throws Exception {
		onEdt(() -> first(d, javax.swing.JList.class).setSelectedIndex(i));
	}

	// ------------------------------------------------------------ grids

	@Test
	public void gridAddedWithSpacingBecomesTheCurrentGrid() throws Exception {
		JDialog d = menu("Grids...", "Snap Grid Editor");
		int rows = AppFixture.onEdt(() -> first(d, JTable.class).getRowCount());
		// The last row is selected so that Add puts the new grid at index rows, which the edits
		// below address. Column 4 is the spacing.
		onEdt(() -> first(d, JTable.class).setRowSelectionInterval(rows - 1, rows - 1));
		press(d, "Add");
		edit(d, "Fine", rows, 0);
		edit(d, 7.0, rows, 4);
		press(d, "OK");
		assertEquals("Fine", doc.getGrid().getName());
		// m_Spacing holds 7.0 converted from the preferred unit.
		assertEquals(doc.getPreferredUnit().convertFrom(7.0), doc.getGrid().m_Spacing, 1e-9);
		assertNotNull(doc.getGrid("Fine"));

		// spacing 0: the view still paints (the window is hidden first, so a paint loop would not hold the event thread)
		onEdt(() -> window.setVisible(false));
		JDialog zero = menu("Grids...", "Snap Grid Editor");
		edit(zero, 0.0, rows, 4);
		press(zero, "OK");
		Component view = window.getViews().getFirst();
		// The paint runs on a thread of its own so the test thread can give up on it. It is a
		// daemon thread, so if it is stuck it does not keep the JVM alive.
		Thread paint = new Thread(() -> view.paint(new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
		paint.setDaemon(true);
		paint.start();
		// The wait is at most 10 s; a thread still alive after that means the paint did not
		// return.
		paint.join(10000);
		assertFalse("the view paint does not return", paint.isAlive());
	}

	// ------------------------------------------------------------ coordinate systems

	@Test
	public void coordinateSystemAddedWithOriginBecomesCurrent() throws Exception {
		int n = ((List) doc.getCoordinateSystemsVariable().getValue()).size();
		JDialog d = menu("Coordinate Systems...", "Coordinate Systems");
		onEdt(() -> first(d, JTable.class).setRowSelectionInterval(0, 0));
		press(d, "Add");
		// Add puts the new system at row 0, the selected row. Column 1 is the x of the origin in
		// the preferred unit.
		edit(d, "Site", 0, 0);
		edit(d, 10.0, 0, 1);
		press(d, "OK");
		assertEquals(n + 1, ((List) doc.getCoordinateSystemsVariable().getValue()).size());
		assertEquals("Site", doc.getCoordinateSystem().getName());
		assertEquals(doc.getPreferredUnit().convertFrom(10.0), doc.getCoordinateSystem().getOrigin().x, 1e-9);
	}

	// ------------------------------------------------------------ background images

	@Test
	public void backgroundImageAddedAndRepositioned() throws Exception {
		File png = File.createTempFile("background", ".png");
		png.deleteOnExit();
		// A readable 20 by 10 PNG is written so the dialog has a real image to load.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);

		JDialog d = menu("Background Images...", "Background Images");
		// Add... opens a modal file chooser, so the click is queued.
		SwingUtilities.invokeLater(() -> AppFixture.findAll(d, JButton.class).stream()
			.filter(b -> "Add...".equals(b.getText())).findFirst().get().doClick());
		JDialog chooser = dialog("Open");
		onEdt(() -> {
			JFileChooser fc = first(chooser, JFileChooser.class);
			fc.setSelectedFile(png);
			fc.approveSelection();
		});
		LinkedList<BackGroundImage> images = (LinkedList<BackGroundImage>) doc.m_BackgroundImagesDialog.backGroundImages.getValue();
		// The image may be added after the chooser closes, so this polls up to 50 times 100 ms,
		// that is 5 s.
		for (int i = 0; i < 50 && images.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, images.size());
		assertEquals(png.getAbsolutePath(), images.get(0).getFileName());

		// Reposition: image points (0,0), (10,0) onto drawing points (50,50), (70,50)
		onEdt(() -> first(d, JTable.class).setRowSelectionInterval(0, 0));
		press(d, "Reposition");
		DraftView view = (DraftView) window.getViews().getFirst();
		for (Point2d p : new Point2d[] { new Point2d(0, 0), new Point2d(10, 0), new Point2d(50, 50), new Point2d(70, 50) })
			onEdt(() -> {
				java.awt.Point v = view.worldToView(p);
				// Each point gets the full move, press, release and click sequence a user would
				// make. The click count is 1 only for MOUSE_CLICKED, and MOUSE_MOVED has no
				// button.
				for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, v.x, v.y,
						id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1));
			});
		// The image point (10,0) was the second image point given, so it must land on the second
		// drawing point (70,50). The tolerance of 1.5 allows for rounding to whole view pixels.
		Point2d moved = images.get(0).getTransform().transform(new Point2d(10, 0));
		assertEquals(70, moved.x, 1.5);
		assertEquals(50, moved.y, 1.5);
	}

	// ------------------------------------------------------------ keyboard shortcuts

	@Test
	public void changedShortcutWorksAndSurvivesARestart() throws Exception {
		TallaVanApplication app = AppFixture.app();
		try {
			setShortcut("Zoom In", KeyStroke.getKeyStroke("F5"));
			DraftView view = (DraftView) window.getViews().getFirst();
			double z = view.getZoom();
			HViewTest.key(view, "F5");
			// Zoom In multiplies the zoom by the square root of 2, for example 1.0 becomes about
			// 1.414.
			assertEquals(z * Math.sqrt(2), view.getZoom(), 1e-9);

			// a restart: a new Application reads the same preferences, and ShortcutsDialog.load takes them
			Application restarted = new Application(new String[0]) {
				public String getApplicationID() {
					return app.getApplicationID();
				}
			};
			ShortcutsDialog.load(restarted);
			// The shortcut list is read through the variable named KEYBOARD_SHORTCUTS on the
			// restarted application.
			List<ShortcutDefinition> stored = (List<ShortcutDefinition>) restarted.addVariable("KEYBOARD_SHORTCUTS", new Variable()).getValue();
			ShortcutDefinition zoomIn = stored.stream().filter(s -> "Zoom In".equals(s.m_Name)).findFirst().get();
			// getShortCut with the default PAGE_DOWN must still give F5, the stored key.
			assertEquals(KeyStroke.getKeyStroke("F5"),
				app.m_ShortcutsDialog.getShortCut(zoomIn.m_Reference, "Zoom In", "PAGE_DOWN", false).m_KeyStroke);
		} finally {
			// Loading the stored shortcuts again and setting PAGE_DOWN back leaves Zoom In as the
			// later tests expect it.
			ShortcutsDialog.load(app);
			setShortcut("Zoom In", KeyStroke.getKeyStroke("PAGE_DOWN"));
		}
	}

	private void setShortcut(String name, KeyStroke key) throws Exception {
		JDialog d = menu("Shortcuts...", "Keyboard Shortcuts...");
		AppFixture.onEdt(() -> {
			JTable t = first(d, JTable.class);
			for (int row = 0; row < t.getRowCount(); row++)
				if (name.equals(t.getValueAt(row, 0)))
					t.setValueAt(key, row, 1);
			return null;
		});
		press(d, "OK");
	}

	// ------------------------------------------------------------ statistics

	@Test
	public void saveLogsTheEditTimeInTheDrawing() throws Exception {
		File file = File.createTempFile("statistics", ".jdwg");
		// Only the unused name is kept, so Save As writes a new file. deleteOnExit removes it when
		// the JVM ends.
		file.delete();
		file.deleteOnExit();
		// Save As shows a modal chooser, so the action is queued.
		SwingUtilities.invokeLater(() -> doc.getSaveAsAction().actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "")));
		JDialog chooser = dialog("Save");
		onEdt(() -> {
			JFileChooser fc = first(chooser, JFileChooser.class);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		// Polls up to 100 times 100 ms until the file exists and the document is no longer dirty.
		for (int i = 0; i < 100 && !(file.exists() && !doc.isDirty()); i++)
			Thread.sleep(100);
		assertTrue(file.exists());

		JDialog d = menu("Statistics...", "Edit-Log Entries");
		String log = AppFixture.onEdt(() -> AppFixture.findAll(d, JTextArea.class).get(0).getText());
		String summary = AppFixture.onEdt(() -> AppFixture.findAll(d, JTextArea.class).get(1).getText());
		press(d, "Close");
		// Each log line begins with the user name and a tab.
		assertTrue(log, log.startsWith(System.getProperty("user.name") + "\t"));
		assertTrue(summary, summary.startsWith("Total edit time: "));

		// the log is stored in the drawing
		AppFixture.onEdt(() -> doc.tryCloseDocument());
		// Opening the saved file again shows that the single edit-log entry was written into it.
		doc = AppFixture.onEdt(() -> (DraftDocument) AppFixture.app().openOldDocument(file.getPath(), false));
		assertEquals(1, ((List) doc.m_StatisticsDialog.m_EditLogs.getValue()).size());
	}

	// ------------------------------------------------------------ register

	@Test
	public void unknownRegistrationCodeIsRefused() throws Exception {
		JDialog d = menu("Register...", "Register");
		onEdt(() -> {
			List<JTextField> fields = AppFixture.findAll(d, JTextField.class);
			fields.get(0).setText("Somebody");
			// postActionEvent commits each field as Enter would, before OK reads it.
			fields.get(0).postActionEvent();
			fields.get(1).setText("1234-5678-ABCD");
			fields.get(1).postActionEvent();
		});
		// OK shows a modal message, so the click is queued and message reads and closes that
		// message.
		SwingUtilities.invokeLater(() -> AppFixture.findAll(d, JButton.class).stream()
			.filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
		assertTrue(message("Register").contains("not valid"));
		TallaVanApplication app = AppFixture.app();
		assertFalse(app.m_Registration.checkRegistration());
		// A refused code leaves the stored "whom" value empty.
		assertEquals("", RegistrationDialog.getRegisrationValue("whom"));
	}

	@Test
	public void anExpiredEvaluationCopyRefusesToSave() throws Exception {
		// The first-start time is a private static field, reached by reflection.
		java.lang.reflect.Field field = RegistrationDialog.class.getDeclaredField("m_FirstStart");
		field.setAccessible(true);
		Variable firstStart = (Variable) field.get(null);
		Object started = firstStart.getValue();
		// 31L keeps the product in long arithmetic: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms,
		// which is more than the int maximum of 2,147,483,647.
		firstStart.setValue(Long.valueOf(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
		try {
			assertTrue(RegistrationDialog.hasExpired());
			// Save As shows a modal message, so the click is queued.
			SwingUtilities.invokeLater(AppFixture.item(window.getJMenuBar(), "Save As...")::doClick);
			assertTrue(message("Registration Expired").contains("Saving documents is not allowed"));
			// Refusing to save leaves the document without a file.
			assertEquals(null, doc.getFile());
		} finally {
			// The start time is put back in finally, so a failed assertion does not leave the copy
			// expired for later tests.
			firstStart.setValue(started);
		}
		assertFalse(RegistrationDialog.hasExpired());
	}

	// ------------------------------------------------------------ tutorial

	@Test
	public void tutorialHandsTheUrlOnOrSaysWhyNot() throws Exception {
		// with a browser the page simply opens; this machine has none, so the reason is printed
		org.junit.Assume.assumeFalse(java.awt.Desktop.isDesktopSupported()
			&& java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
		// stderr is swapped for a buffer to catch the printed reason, and put back in finally.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			// The click runs on the event thread, so what it prints is in the buffer by the time
			// the call returns.
			onEdt(AppFixture.item(window.getJMenuBar(), "Tutorial...")::doClick);
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("http://www.draftdocs.example/tallavan/tutorial/tallaVanTutorial.html"));
	}
}
