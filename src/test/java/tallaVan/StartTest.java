package tallaVan;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void mainOpensADrawingWindowWithAView() throws Exception {
        DraftDocument doc = AppFixture.document();
        jApp.DocumentWindow window = doc.getWindows().getFirst();
        assertTrue(AppFixture.onEdt(() -> window.isShowing()));
        assertTrue(window.getViews().getFirst() instanceof DraftView);
    }
}
