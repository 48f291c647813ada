/*
 * Tests plugins end to end: loading from a user's plugins folder in a separate JVM, a plugin menu
 * action and its undo, a plugin variable saved with a drawing, and the G-code generator dialog
 * writing a file. Each test builds its files under a TemporaryFolder and, where it opens a
 * drawing, closes it in finally. Swing work runs through AppFixture.onEdt, or is queued with
 * EventQueue.invokeLater when the test must keep polling; waitFor runs a Probe on the event thread
 * every 50 ms. The helpers at the end write files, build plugin sources that print lifecycle
 * lines, and map inches to drawing points.
 */
package tallaVan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tallaVan.AppFixture.close;
import static tallaVan.AppFixture.findAll;
import static tallaVan.AppFixture.menuItem;
import static tallaVan.AppFixture.newDrawing;
import static tallaVan.AppFixture.shapes;

import com.tallavan.plugin.Plugin;

import jApp.Point2d;

import tallaVan.AppFixture;
import tallaVan.DraftDocument;
import tallaVan.TallaVanApplication;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plugins in the user's plugins folder, the plugin API, the bundled plugins and the G-code generator. */
public class JPluginsTest {
    /**
     * A fresh folder for each test, deleted afterwards; every test creates its files below it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A start in a JVM of its own, with a home of its own. */
    @Test
    public void pluginsOfTheUsersFolderAreCompiledOrLoadedAtStartAndABrokenSourceIsReported() throws Exception {
        File home = tmp.newFolder("home");
        File plugins = new File(home, ".tallaVan/plugins");
        // Three ways in: a source in src, a compiled class in cls and a jar in jar, plus a source
        // in bad that cannot compile because it assigns a String to an int.
        write(new File(plugins, "src/SrcPlugin.java"), plugin("SrcPlugin"));
        File bad = write(new File(plugins, "bad/Bad.java"), "public class Bad extends com.tallavan.plugin.Plugin { int x = \"no\"; }");
        File classes = tmp.newFolder("classes");
        // Compiles the class and jar plugins against the test classpath, so the Plugin base class
        // resolves; run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                "-d", classes.getPath(), write(new File(tmp.getRoot(), "ClassPlugin.java"), plugin("ClassPlugin")).getPath(),
                write(new File(tmp.getRoot(), "JarPlugin.java"), plugin("JarPlugin")).getPath()));
        new File(plugins, "cls").mkdirs();
        // Only the class file is copied into the plugins folder; the jar gets the other compiled
        // class as its single entry.
        Files.copy(new File(classes, "ClassPlugin.class").toPath(), new File(plugins, "cls/ClassPlugin.class").toPath());
        new File(plugins, "jar").mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "jar/jp.jar")))) {
            jar.putNextEntry(new ZipEntry("JarPlugin.class"));
            jar.write(Files.readAllBytes(new File(classes, "JarPlugin.class").toPath()));
        }

        // user.home points at the temporary home so the started app looks for .tallaVan/plugins
        // there; stderr is merged so error reports reach the same log.
        Process p = AppFixture.java("-Duser.home=" + home, TallaVanApplication.class.getName(), "-noconsole")
                .redirectErrorStream(true).start();
        // StringBuffer because the reader thread appends while the test thread reads.
        StringBuffer out = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                // Reads until the stream ends, which happens once the process is killed.
                for (String line; (line = in.readLine()) != null;)
                    out.append(line).append('\n');
            } catch (Exception e) {
                out.append(e);
            }
        });
        reader.start();
        try {
            // Polls up to 1200 × 50 ms, about 60 s, for the line expected last, and stops early
            // once it appears.
            for (int i = 0; i < 1200 && !out.toString().contains("JarPlugin onCreateWindow"); i++)
                Thread.sleep(50);
        } finally {
            // Killing and waiting before join lets the reader see the end of the stream and
            // finish, even if the polling loop timed out.
            p.destroyForcibly().waitFor();
            reader.join();
        }
        String log = out.toString();
        assertTrue(log, log.contains("fail '" + bad.getPath() + "' failed"));
        for (String name : new String[] {"SrcPlugin", "ClassPlugin", "JarPlugin"}) {
            // Each plugin's onLoad line, with the printed document beginning with the proxy class
            // name, must be present and come before its onCreateWindow line.
            int load = log.indexOf(name + " onLoad com.tallavan.plugin.proxies.DocumentProxy");
            assertTrue(log, load >= 0 && load < log.indexOf(name + " onCreateWindow"));
        }
    }

    /** The plugin's Tools item runs onAct, which adds a line to the current layer; Edit > Undo takes it away. */
    @Test
    public void aPluginsToolsItemAddsALineToTheCurrentLayerAsOneUndoStep() throws Exception {
        File home = tmp.newFolder("home");
        // onAct draws from (0, 0) to (100, 50 × cross((1, 0), (0, 1))); the 2D cross product of
        // the two unit axes is 1, giving (100, 50).
        write(new File(home, ".tallaVan/plugins/line/LinePlugin.java"), "import com.tallavan.math2d.Math2d;\n"
                + "public class LinePlugin extends com.tallavan.plugin.Plugin {\n"
                + "  public void onCreateWindow() { addMenuAction(\"Plugin Line\", \"Adds a line\"); }\n"
                + "  public void onAct() {\n"
                + "    addElement(newLineElement(newLineStyle(\"\", 1.0, null, java.awt.Color.red), Math2d.point2d(0, 0),\n"
                + "        Math2d.point2d(100, 50 * Math2d.cross(Math2d.vector2d(1, 0), Math2d.vector2d(0, 1)))));\n"
                + "    markDirty(\"Plugin Line\");\n  }\n}\n");
        String userHome = System.getProperty("user.home");
        // The temporary home is in effect only while the manager is constructed, and the old value
        // is put back in finally even if construction throws.
        System.setProperty("user.home", home.getPath());
        PluginManager manager;
        try {
            manager = new PluginManager();
        } finally {
            System.setProperty("user.home", userHome);
        }
        manager.loadPluginClasses();
        DraftDocument doc = newDrawing();
        try {
            AppFixture.onEdt(() -> {
                manager.instantiatePlugins(doc).getFirst().onCreateWindow();    // as the drawing's openWindows does
                menuItem(doc, "Tools", "Plugin Line").doClick();
                return null;
            });
            List<DraftShape> shapes = shapes(doc);
            assertEquals(1, shapes.size());
            LineShape line = (LineShape) shapes.get(0);
            assertEquals(doc.getCurrentLayer(), line.getLayer());
            // The end point equals the plugin's (100, 50) exactly.
            assertEquals(new Point2d(100, 50), line.getPoint(1));
            assertTrue(doc.isDirty());
            AppFixture.onEdt(() -> {
                menuItem(doc, "Edit", "Undo").doClick();
                return null;
            });
            // One Undo removes the line, so adding it and marking the drawing dirty formed a
            // single step.
            assertEquals(0, shapes(doc).size());
        } finally {
            close(doc);
        }
    }

    /** Example1's variable (made in its onLoad) marks the drawing changed, is saved and comes back on open. */
    @Test
    public void aPluginVariableIsSavedWithTheDrawing() throws Exception {
        DraftDocument doc = newDrawing();
        File file = new File(tmp.getRoot(), "vars.jdwg");
        try {
            AppFixture.onEdt(() -> {
                // Clearing the undo history first, so the dirty flag checked below comes from
                // setting the variable.
                doc.getUndoer().clear();
                example1(doc).getVariable("test_var").setValue(3.14);
                return null;
            });
            assertTrue(doc.isDirty());
            AppFixture.onEdt(() -> {
                doc.saveToFile(file);
                return null;
            });
        } finally {
            close(doc);
        }
        // Opened by the application from the saved file, so the value checked next must have been
        // read back from it.
        DraftDocument reopened = AppFixture.onEdt(() -> (DraftDocument) AppFixture.app().openOldDocument(file.getPath(), false));
        try {
            assertEquals(3.14, example1(reopened).getVariable("test_var").getValue());
            assertNotNull(reopened.getPluginByClassName("com.tallavan.plugins.gcodeplugin.HullCarverPlugin"));
        } finally {
            close(reopened);
        }
    }

    /**
     * J3/J4: Tools > Generate G-Code, the output file typed into its dialog and inch chosen: a rectangle of
     * four lines with a hole, an arc, and a circle under the minimum diameter.
     */
    @Test
    public void generateGCodeCutsTheDrawingInInches() throws Exception {
        DraftDocument doc = newDrawing();
        Frame dialog = null;
        try {
            AppFixture.onEdt(() -> {
                LineStyle ls = doc.getShapeSpace().getLineStyle(doc.getLineStyle());
                // Four lines make the rectangle from (1, 1) to (3, 2) inches; two are stored end
                // to start, yet the expected output cuts one closed path
                // (1,1)→(3,1)→(3,2)→(1,2)→(1,1).
                add(doc, new LineShape(ls, at(doc, 1, 1), at(doc, 3, 1)));
                add(doc, new LineShape(ls, at(doc, 3, 2), at(doc, 3, 1)));
                add(doc, new LineShape(ls, at(doc, 3, 2), at(doc, 1, 2)));
                add(doc, new LineShape(ls, at(doc, 1, 1), at(doc, 1, 2)));
                // Radius 0.25 × 72 points is a quarter inch, so the hole's cut starts at (2.25,
                // 1.5) with centre offset I -0.250.
                add(doc, new CircleShape(ls, at(doc, 2, 1.5), 0.25 * 72));
                add(doc, new CircleShape(ls, at(doc, 5, 5), 1 * 72 / 25.4));    // 2 mm across, under the 3 mm minimum
                // Radius 72 points is one inch around (2, 4); the expected cut runs from (3, 4) to
                // (2, 5), with I -1.000 pointing back to the centre.
                add(doc, new ArcShape(ls, at(doc, 2, 4), 0, -Math.PI / 2, 72, null, null)); // y is down in the drawing
                return null;
            });
            File out = new File(tmp.getRoot(), "cut.ngc");
            // Queued instead of run through onEdt, so the test thread goes on to poll for the
            // dialog frame.
            EventQueue.invokeLater(() -> menuItem(doc, "Tools", "Generate G-Code").doClick());
            // dialog keeps the frame for disposal in finally; frame is the copy the lambdas below
            // can capture, since dialog is assigned twice.
            Frame frame = dialog = waitFor(() -> {
                for (Frame f : Frame.getFrames())
                    if (f.isShowing() && "G-Code Generation".equals(f.getTitle()))
                        return f;
                return null;
            });
            AppFixture.onEdt(() -> {
                // The first text field is taken as the output file, and postActionEvent applies it
                // as Enter would.
                JTextField outputFile = findAll(frame, JTextField.class).get(0);
                outputFile.setText(out.getPath());
                outputFile.postActionEvent();
                // The units box is the combo whose first item is mm; choosing inch gives G20 and
                // inch figures in the file.
                for (JComboBox box : findAll(frame, JComboBox.class))
                    if ("mm".equals(box.getItemAt(0)))
                        box.setSelectedItem("inch");
                return null;
            });
            Runnable generate = () -> {
                for (AbstractButton b : findAll(frame, AbstractButton.class))
                    if ("Generate".equals(b.getText()))
                        b.doClick();
            };
            // Queued for the same reason: the message box it raises is found by polling.
            EventQueue.invokeLater(generate);
            Probe<String> box = () -> {      // the message box that says it is done (closed)
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !findAll((JDialog) w, JOptionPane.class).isEmpty()) {
                        String text = String.valueOf(findAll((JDialog) w, JOptionPane.class).get(0).getMessage());
                        w.dispose();
                        return text;
                    }
                return null;
            };
            assertEquals("G-Code Generated Succesfully", waitFor(box));
            // Three parts: the rectangle, the hole and the arc; the 2 mm circle gives none.
            String[] expected = {
                "(TallaVan 2D G-code, 3 parts)", "G20", "(units inch)", "G90", "G64 P0.039", "G40", "T1 M6", "G0 Z0.118",
                "(part 1, closed)", "G0 X1.000 Y1.000", "M3", "G4 P1.25", "G1 Z0.059 F3.937", "G42 D1",
                "G1 X3.000 Y1.000 F188.976", "G1 X3.000 Y2.000", "G1 X1.000 Y2.000", "G1 X1.000 Y1.000",
                "G40", "G1 Z0.118 F3.937", "M5", "M0",
                "(part 2, closed)", "G0 X2.250 Y1.500", "M3", "G4 P1.25", "G1 Z0.059 F3.937", "G41 D1",
                "G3 X2.250 Y1.500 I-0.250 J0.000 F188.976", "G40", "G1 Z0.118 F3.937", "M5", "M0",
                "(part 3, open)", "G0 X3.000 Y4.000", "M3", "G4 P1.25", "G1 Z0.059 F3.937", "G41 D1",
                "G3 X2.000 Y5.000 I-1.000 J0.000 F188.976", "G40", "G1 Z0.118 F3.937", "M5", "M0",
                "G0 Z0.118", "M2"};
            // Compared as US-ASCII, with a newline after every line including the last.
            assertEquals(String.join("\n", expected) + "\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));
            AppFixture.onEdt(() -> {      // a folder that doesn't exist: only the error shows
                findAll(frame, JTextField.class).get(0).setText(new File(tmp.getRoot(), "missing/cut.ngc").getPath());
                findAll(frame, JTextField.class).get(0).postActionEvent();
                return null;
            });
            EventQueue.invokeLater(generate);
            // Writing into a folder that does not exist gives a box starting with Could not write.
            assertTrue(waitFor(box).startsWith("Could not write"));
            Thread.sleep(200);
            // 200 ms later no further box may be showing, so the error was the only message.
            assertEquals(null, AppFixture.onEdt(box::get));
        } finally {
            // Disposed only if the frame was found before a failure.
            if (dialog != null)
                dialog.dispose();
            close(doc);
        }
    }

    // ---- helpers

    private interface Probe<T> {
        T get() throws Exception;
    }

    private static <T> T waitFor(Probe<T> probe) throws Exception {
        // Up to 300 tries 50 ms apart, about 15 s; the first non-null result is returned.
        for (int i = 0; i < 300; i++) {
            T t = AppFixture.onEdt(() -> probe.get());
            if (t != null)
                return t;
            Thread.sleep(50);
        }
        // A timeout fails the test as an assertion error.
        throw new AssertionError("timed out");
    }

    private static String plugin(String name) {
        // The generated plugin prints its name with onLoad and the document it sees, and its name
        // with onCreateWindow; the first test looks for both lines in the child's output.
        return "public class " + name + " extends com.tallavan.plugin.Plugin {\n"
                + "  public void onLoad() { System.out.println(\"" + name + " onLoad \" + getDocument()); }\n"
                + "  public void onCreateWindow() { System.out.println(\"" + name + " onCreateWindow\"); }\n}\n";
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders and returns the file, so calls can be nested inside the
        // compile arguments.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Plugin example1(DraftDocument doc) {
        return doc.getPluginByClassName("com.tallavan.plugins.example1.Example1");
    }

    /** The drawing point at (x, y) inches in the drawing's coordinate system. */
    private static Point2d at(DraftDocument doc, double x, double y) {
        // Inches times 72 give points in the drawing's own coordinate system, which its to-WCS
        // transform maps to world coordinates.
        return doc.getCoordinateSystem().getToWCSTransform().transform(new Point2d(x * 72, y * 72));
    }

    private static void add(DraftDocument doc, DraftShape shape) {
        doc.insertNewShape("Add", null, shape, false, false);
    }
}
