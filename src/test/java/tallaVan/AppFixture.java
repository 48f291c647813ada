package tallaVan;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts TallaVan once per test JVM the way its main does (-noconsole), with user.home set
 * by the pom to target/test-home, and runs test code on the event thread.
 */
public final class AppFixture {
    private static TallaVanApplication s_App;

    private AppFixture() {
    }

    /** The running application; starts it on first use. */
    public static synchronized TallaVanApplication app() throws Exception {
        if (s_App == null) {
            TallaVanApplication.main(new String[] {"-noconsole"});
            s_App = TallaVanApplication.getApplication();
            if (s_App == null || s_App.getActiveDocument() == null)
                throw new IllegalStateException("TallaVan did not open its first drawing");
            EventQueue.invokeAndWait(() -> { });
        }
        return s_App;
    }

    /** The active drawing of the running application. */
    public static DraftDocument document() throws Exception {
        return (DraftDocument) app().getActiveDocument();
    }

    /** Runs code on the event thread, waits for it and hands back its result or its exception. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }
}
