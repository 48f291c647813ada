/*
 * Copies a bundled R2000 drawing to a temporary file and reads it in a separate JVM, where the
 * reader's main prints the version string; in this JVM the same file must make the constructor
 * throw an IOException, and a plain text file must be refused with a RuntimeException quoting its
 * first bytes.
 */
package pellalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tallaVan.AppFixture;

public class DwgInputStreamTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheVersionOfAnR2000Drawing() throws Exception {
        File dwg = tmp.newFile("testDWG2000.dwg");
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            Files.copy(in, dwg.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // DwgInputStream's main prints what it reads, so it runs in a JVM of its own
        Process p = AppFixture.java(DwgInputStream.class.getName(), dwg.getPath())
                .redirectErrorStream(true).start();
        // ISO-8859-1 maps each byte to one character, so any output decodes without loss; with
        // stderr merged in, the assertion message shows everything the process printed.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("DWG-VERSION STRING: AC1015"));
        // read in this JVM it stops with an error, leaving the JVM running
        try (RandomAccessFile in = new RandomAccessFile(dwg, "r")) {
            assertThrows(IOException.class, () -> new DwgInputStream(in));
        }
    }

    @Test
    public void refusesAFileThatIsNotADrawing() throws Exception {
        File txt = tmp.newFile("notes.dwg");
        Files.write(txt.toPath(), "Hello, this is plain text.\n".getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile in = new RandomAccessFile(txt, "r")) {
            // The catch takes only RuntimeException, and the AssertionError from fail is an Error,
            // so it escapes the catch and fails the test if the constructor returns.
            new DwgInputStream(in);
            fail("a text file was read as a drawing");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unsupported DWG format, file begins with Hello,"));
        }
    }
}
