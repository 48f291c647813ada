/*
 * Checks start-up in two ways: within this JVM through the shared fixture, and in a child JVM
 * started through Quit with -open and a drawing file. Quit runs the application's main, then on
 * the event thread prints the opened file, the number of items the document's iterator yields and
 * the class of the first view, and chooses Exit. The test runs Quit, waits for it to end and reads
 * its combined output to check the exit code and the printed line.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainOpensADrawingWindowWithAView() throws Exception {
        DraftDocument doc = AppFixture.document();
        jApp.DocumentWindow window = doc.getWindows().getFirst();
        assertTrue(AppFixture.onEdt(() -> window.isShowing()));
        assertTrue(window.getViews().getFirst() instanceof DraftView);
    }

    /** Started as main is, in a JVM of its own: tells what it opened, then File > Exit. */
    public static class Quit {
        public static void main(String[] args) throws Exception {
            TallaVanApplication.main(args);
            EventQueue.invokeAndWait(() -> {
                DraftDocument doc = (DraftDocument) TallaVanApplication.getApplication().getActiveDocument();
                int n = 0;
                // The loop's update step advances the iterator, so n ends as the number of items
                // in the document.
                for (Iterator i = doc.iterator(); i.hasNext(); i.next())
                    n++;
                System.out.println("opened " + doc.getFile() + " " + n + " " + doc.getWindows().getFirst().getViews().getFirst().getClass().getName());
                // doClick(0) clicks Exit with no press delay, which is enough while already on the
                // event thread.
                AppFixture.item(doc, "Exit").doClick(0);
            });
        }
    }

    @Test
    public void mainOpensTheFileGivenWithOpenAndExitQuitsCleanly() throws Exception {
        File drawing = new File(tmp.getRoot(), "drawing.jdwg");
        Files.copy(getClass().getResourceAsStream("templates/performancetest.jdwg"), drawing.toPath());
        File log = tmp.newFile("log.txt");
        // The child gets an empty home folder of its own, so whatever it reads or writes under
        // user.home starts fresh.
        Process p = AppFixture.java("-Duser.home=" + tmp.newFolder("home"), Quit.class.getName(), "-noconsole", "-open", drawing.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(90, TimeUnit.SECONDS);
        // This ends the child if it has not exited within the 90 s.
        p.destroyForcibly();
        String out = Files.readString(log.toPath());
        assertTrue(out, ended);
        assertEquals(out, 0, p.exitValue());
        // The template yields 560 items and must open in a DraftView.
        assertTrue(out, out.contains("opened " + drawing.getPath() + " 560 " + DraftView.class.getName()));
        assertFalse(out, out.contains("Exception"));
    }
}
