/*
 * Copies a selected line with a reference point and pastes it with each paste tool, counting the
 * lines each one adds. The Paste Parameters dialog is opened once to set 3 copies, 2 rows and no
 * rotation, and those settings carry over to the later paste tools. A second visit to the dialog
 * switches to distributing the copies between the points.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallaVan.ETransformTest.line;
import static tallaVan.ETransformTest.point;

import jApp.Point2d;
import jApp.PopupButton;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

/** Group E: copy with a reference point, then the paste tools (one, on a line, on an arc, as an array, drop). */
public class EPasteTest {
    @ClassRule
    public static final ToolDriver d = new ToolDriver();

    /**
     * Counts LineShapes added since before.
     */
    int pasted(List<DraftShape> before) throws Exception {
        return d.added(before, LineShape.class).size();
    }

    @Test
    public void copyByReferencePointThenPasteInEachFormation() throws Exception {
        ETransformTest.clear(d);
        line(d, 100, 100, 120, 100, true);
        d.activate("copy_o");
        d.leave();
        // The reference point maps onto the paste point. The copy pasted at (300, 100) therefore
        // starts there.
        point(d, 100, 100);                       // the reference point; paste_o follows
        assertEquals(d.solver().m_PasteOneAction, d.solver().getActiveRuleSet());
        List<DraftShape> before = d.shapes();
        point(d, 300, 100);
        List<LineShape> one = d.added(before, LineShape.class);
        assertEquals(1, one.size());
        assertEquals(0, one.get(0).getPoint(0).distance(new Point2d(300, 100)), 1e-6);

        PopupButton button = AppFixture.onEdt(() -> {
            for (PopupButton b : AppFixture.findAll(d.doc.getWindows().getFirst(), PopupButton.class))
                if (b.getAction() == d.solver().m_PasteOneAction)
                    return b;
            return null;
        });
        // A two-click MOUSE_CLICKED event on the paste-one toolbar button opens Paste Parameters.
        Runnable open = () -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 2, false, MouseEvent.BUTTON1));
        ECutTest.dialog(open, "Paste Parameters", dlg -> {
                ECutTest.set(dlg, "Number of copies", "3");
                ECutTest.set(dlg, "Number of rows (array)", "2");
                for (JCheckBox c : AppFixture.findAll(dlg, JCheckBox.class))
                    if (c.getText().startsWith("Rotate each") && c.isSelected())
                        c.doClick();
            });

        before = d.shapes();
        d.activate("paste_l");
        point(d, 100, 300);
        point(d, 150, 300);
        List<LineShape> onLine = d.added(before, LineShape.class);
        // The three copies step by the picked line's length of 50, to x 100, 150 and 200.
        assertEquals(3, onLine.size());
        boolean third = false;
        for (LineShape l : onLine)
            third |= l.getPoint(0).distance(new Point2d(200, 300)) < 1e-6;
        assertTrue("copies step by the line's length", third);

        before = d.shapes();
        d.activate("paste_c");
        point(d, 500, 500);
        point(d, 550, 500);
        point(d, 500, 550);
        assertEquals(3, pasted(before));
        before = d.shapes();
        d.activate("paste_c");
        point(d, 500, 500);
        point(d, 550, 500);
        d.type("Arc", "90");
        assertEquals(3, pasted(before));

        before = d.shapes();
        d.activate("paste_a");
        point(d, 100, 600);
        point(d, 150, 600);
        point(d, 100, 650);
        // 3 copies in each of 2 rows give 6 lines.
        assertEquals(6, pasted(before));

        before = d.shapes();
        d.activate(d.solver().m_PasteDropAction);
        point(d, 700, 700);
        assertEquals(1, pasted(before));
        // After one drop, the select tool is active again.
        assertEquals(d.solver().m_SelectAction, d.solver().getActiveRuleSet());

        // distributed over a full circle: the 3 copies at 3 places
        ECutTest.dialog(open, "Paste Parameters", dlg -> DialogSteps.button(dlg, "Distribute between the points").doClick());
        before = d.shapes();
        d.activate("paste_c");
        point(d, 500, 500);
        point(d, 550, 500);
        d.type("Arc", "360");
        List<LineShape> round = d.added(before, LineShape.class);
        // Each copy is compared with the next one, wrapping from the last back to the first. This
        // checks that the full 360 degree spread puts no two copies at the same place.
        for (int i = 0; i < 3; i++)
            assertTrue("copies " + i + " and " + (i + 1) % 3 + " apart", round.get(i).getPoint(0).distance(round.get((i + 1) % 3).getPoint(0)) > 1);
    }
}
