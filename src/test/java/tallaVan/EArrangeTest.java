/*
 * Drives the arrange, group, join/explode, layer and line-style commands through the running
 * window's right-click menu, toolbars, pen buttons and Properties tab, then checks the resulting
 * shapes. Every test shares one ToolDriver class rule and its document, and the @Before method
 * resets that document through ETransformTest.clear. The select helper replaces the document
 * selection on the event thread and fires one change event, so panels and menus that follow the
 * selection are current before the next click. The penPopup and property helpers find widgets by
 * tooltip or label text rather than by field, so changing those texts breaks the lookups.
 */
package tallaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tallaVan.ETransformTest.add;
import static tallaVan.ETransformTest.line;

import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.PopupButton;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;

/** Align, arrange, group and edit inside a group, explode/join, layer, line style, Properties panel. */
public class EArrangeTest {
    @ClassRule
    public static final ToolDriver d = new ToolDriver();

    @Before
    public void clear() throws Exception {
        // Uses the same reset as ETransformTest, so each test starts from the state those tests
        // use.
        ETransformTest.clear(d);
    }

    static void select(DraftShape... shapes) throws Exception {
        AppFixture.onEdt(() -> {
            // Clearing first makes this a replacement, not an addition; with no arguments the
            // selection ends empty.
            d.doc.getSelection().clear();
            for (DraftShape s : shapes)
                d.doc.getSelection().add(s);
            // The change event is fired once after all adds, so listeners such as the Properties
            // tab see the complete selection rather than each step.
            d.doc.getSelection().fireSelectionChangedEvent();
            return null;
        });
    }

    @Test
    public void alignLeftAndSendToBackFromTheRightClickMenu() throws Exception {
        LineShape a = line(d, 100, 100, 150, 100, true);
        LineShape b = line(d, 200, 200, 260, 200, false);
        select(a, b);
        // b spans x 200 to 260 and a spans x 100 to 150, so aligning left moves b by -100 to
        // 100..160, keeping its 60-unit length.
        d.rightClick(new Point2d(120, 100), "Left");
        assertEquals(100, b.getPoint(0).x, 1e-6);
        assertEquals(160, b.getPoint(1).x, 1e-6);
        select(b);
        // Index 0 of d.shapes() is the back of the drawing order, which is why the assertion
        // checks that slot.
        d.rightClick(new Point2d(130, 200), "Send To Back");
        assertSame(b, d.shapes().get(0));
    }

    @Test
    public void groupEditInsideThenUngroup() throws Exception {
        LineShape a = line(d, 100, 100, 150, 100, false);
        LineShape b = line(d, 100, 200, 150, 200, false);
        select(a, b);
        // Grouping through the right-click menu at a point on a; afterwards the top level holds
        // only the group.
        d.rightClick(new Point2d(120, 100), "Group Selected Items");
        List<DraftShape> top = d.shapes();
        assertEquals(1, top.size());
        ShapeGroup group = (ShapeGroup) top.get(0);
        assertTrue(group.contains(a) && group.contains(b));

        // Edit Group makes this group the active one; the Exit Group step below must hand the root
        // back as active.
        d.rightClick(new Point2d(120, 100), "Edit Group");
        assertSame(group, d.doc.getShapeSpace().getActiveGroup());
        d.activate("delete");                    // picks inside the group
        // The click at (120, 200) lands on b, which is why the group no longer contains b once it
        // is left.
        d.click(120, 200);
        d.perform(d.solver().m_SelectAction);
        d.rightClick(new Point2d(300, 300), "Exit Group");
        assertSame(d.doc.getShapeSpace().getRootGroup(), d.doc.getShapeSpace().getActiveGroup());
        assertFalse(group.contains(b));

        select(group);
        // Ungroup puts the remaining member back at the top level, so a alone is left.
        d.rightClick(new Point2d(120, 100), "Ungroup");
        assertEquals(1, d.shapes().size());
        assertSame(a, d.shapes().get(0));

        // two groups deep, the Tools tab's exit-all button leaves both
        select(a, line(d, 100, 300, 150, 300, false));
        // a plus a new line become the inner group, which is then grouped with one more line;
        // editing the outer group and then the inner one leaves the active group two levels below
        // the root.
        d.perform(d.solver().m_GroupItemsAction);
        ShapeGroup inner = (ShapeGroup) d.shapes().get(0);
        select(inner, line(d, 200, 300, 250, 300, false));
        d.perform(d.solver().m_GroupItemsAction);
        select(d.shapes().get(0));
        d.perform(d.solver().m_EditGroupAction);
        select(inner);
        d.perform(d.solver().m_EditGroupAction);
        assertSame(inner, d.doc.getShapeSpace().getActiveGroup());
        AppFixture.onEdt(() -> {
            // The exit-all button is found by its tooltip text; every button with that tooltip is
            // clicked.
            for (JButton button : AppFixture.findAll(d.doc.getWindows().getFirst(), JButton.class))
                if (ToolTips.getToolTip("popgroupall").equals(button.getToolTipText()))
                    button.doClick();
            return null;
        });
        // A single click brings the active group back to the root from two levels down.
        assertSame(d.doc.getShapeSpace().getRootGroup(), d.doc.getShapeSpace().getActiveGroup());
    }

    @Test
    public void joinTwoLinesThenExplodeThePolyline() throws Exception {
        LineShape a = line(d, 100, 100, 150, 100, false);
        LineShape b = line(d, 150, 100, 150, 150, false);
        select(a, b);
        // a ends at (150, 100), where b starts, so Join yields one polyline of 3 points rather
        // than 4.
        d.rightClick(new Point2d(120, 100), "Join");
        List<DraftShape> shapes = d.shapes();
        assertEquals(1, shapes.size());
        LineShape joined = (LineShape) shapes.get(0);
        assertEquals(3, joined.getPointCount());

        select(joined);
        d.rightClick(new Point2d(120, 100), "Explode");
        // Counted against the snapshot taken before Explode: the 3-point polyline gives 2 new
        // LineShapes.
        assertEquals(2, d.added(shapes, LineShape.class).size());
        assertFalse(d.shapes().contains(joined));

        // a ReferenceMark in the selection has nothing to explode; the circle beside it is still exploded
        CircleShape c = add(d, new CircleShape(d.doc.getLineStyle(), new Point2d(300, 300), 20), false);
        select(add(d, new ReferenceMark(new Point2d(400, 300), false), false), c);
        d.rightClick(new Point2d(320, 300), "Explode");
        assertFalse(d.shapes().contains(c));
    }

    @Test
    public void closedLineTickedInThePropertiesPanelIsUndone() throws Exception {
        LineShape a = line(d, 100, 100, 150, 100, true);
        line(d, 100, 200, 150, 200, false);     // the step before the tick is another one
        AppFixture.onEdt(() -> {
            AppFixture.findAll(d.doc.getWindows().getFirst(), JCheckBox.class).stream()
                .filter(b -> "Closed line".equals(b.getText())).findFirst().get().doClick();
            return null;
        });
        assertTrue(a.isClosedPath());
        AppFixture.onEdt(() -> {
            // Undo through the Edit menu has to take back the tick alone, not the second line
            // added before it.
            AppFixture.menuItem(d.doc, "Edit", "Undo").doClick();
            return null;
        });
        assertFalse("Undo reopens the line", a.isClosedPath());
    }

    @Test
    public void moveToTheCurrentLayerAndRestyleWithTheLineStyleCombo() throws Exception {
        LineShape a = line(d, 100, 100, 150, 100, true);
        Layer first = a.getLayer();
        Layer second = AppFixture.onEdt(() -> {
            // The new layer LAYER-E becomes current, so Move To Current Layer has a target other
            // than a's own layer.
            Layer l = new Layer("LAYER-E", d.doc.getShapeSpace());
            d.doc.setCurrentLayer(l);
            return l;
        });
        d.rightClick(new Point2d(120, 100), "Move To Current Layer");
        assertSame(second, a.getLayer());
        AppFixture.onEdt(() -> {
            // With the current layer set back to first, LAYER-E in the Properties combo can only
            // come from the selected line's layer.
            d.doc.setCurrentLayer(first);
            return null;
        });

        select(a);
        DocumentWindow w = d.doc.getWindows().getFirst();
        // the Properties tab names the layer (added after the first) and the line style of the selection
        assertEquals("LAYER-E", AppFixture.onEdt(() -> AppFixture.first(w, PropertiesPanel.LayerComboBox.class).getSelectedItem()));
        assertEquals(a.getLineStyle().getName(), AppFixture.onEdt(() -> AppFixture.first(w, PropertiesPanel.LineComboBox.class).getSelectedItem()));
        LineStyle old = a.getLineStyle();
        LineStyle picked = AppFixture.onEdt(() -> {
            // The combo is found by its tooltip; switching between index 2 and 3 always picks a
            // different entry, e.g. 2 goes to 3 and anything else goes to 2.
            for (JComboBox<?> c : AppFixture.findAll(d.doc.getWindows().getFirst(), JComboBox.class))
                if (ToolTips.getToolTip("selectlinestyle").equals(c.getToolTipText())) {
                    c.setSelectedIndex(c.getSelectedIndex() == 2 ? 3 : 2);
                    // Returns the document's line style after the change; the assertions below
                    // expect it to differ from the old one and to be on a as well.
                    return d.doc.getLineStyle();
                }
            // Reached only when no combo carries the tooltip, which fails the test here.
            throw new IllegalStateException("no line style combo");
        });
        assertNotEquals(old, picked);
        assertSame(picked, a.getLineStyle());

        // a west pen button restyles the selection as the combo does
        LineStyle thin = d.doc.getLineStyle("Thin Object Line");
        AppFixture.onEdt(() -> {
            // Pen buttons are found by a tooltip equal to the style name.
            for (PopupButton b : AppFixture.findAll(w, PopupButton.class))
                if (thin.getName().equals(b.getToolTipText()))
                    b.doClick();
            return null;
        });
        assertSame(thin, a.getLineStyle());

        // that pen's popup ticks its style; another chosen there restyles the selection, and the pen draws in it
        assertTrue(penPopup(w, thin.getName(), thin.getName()).isSelected());
        JCheckBoxMenuItem other = penPopup(w, thin.getName(), "Section Line");
        AppFixture.onEdt(() -> {
            // After Section Line is chosen in the thin pen's popup, that button's tooltip reads
            // Section Line, which is how the loop below finds and clicks it.
            other.doClick();
            for (PopupButton b : AppFixture.findAll(w, PopupButton.class))
                if ("Section Line".equals(b.getToolTipText()))
                    b.doClick();
            return null;
        });
        assertTrue(penPopup(w, "Section Line", "Section Line").isSelected());
        LineStyle section = d.doc.getLineStyle("Section Line");
        assertSame(section, a.getLineStyle());
        // Snapshot before drawing, so d.one can pick out the single new line and show that the
        // pen's style is used for drawing.
        List<DraftShape> before = d.shapes();
        d.activate("line");
        d.click(100, 300);
        d.click(200, 300);
        assertSame(section, d.one(before, LineShape.class).getLineStyle());
    }

    /** Opens the popup of the pen button showing style pen, as the popup trigger does; its item for style item. */
    static JCheckBoxMenuItem penPopup(DocumentWindow w, String pen, String item) throws Exception {
        return AppFixture.onEdt(() -> {
            for (PopupButton b : AppFixture.findAll(w, PopupButton.class))
                if (pen.equals(b.getToolTipText()))
                    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            JCheckBoxMenuItem found = null;
            // All windows are searched because a popup can sit in a window of its own; every
            // visible popup is hidden after the scan, so the next call starts with none open.
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu menu : AppFixture.findAll(win, JPopupMenu.class))
                    if (menu.isVisible()) {
                        for (JCheckBoxMenuItem i : AppFixture.findAll(menu, JCheckBoxMenuItem.class))
                            if (item.equals(i.getToolTipText()))
                                found = i;
                        menu.setVisible(false);
                    }
            return found;
        });
    }

    /** The Properties tab's field labelled label (the tab is brought to the front). */
    static JTextField property(String label) throws Exception {
        return AppFixture.onEdt(() -> {
            for (JTabbedPane t : AppFixture.findAll(d.doc.getWindows().getFirst(), JTabbedPane.class))
                if (t.indexOfTab("Properties") >= 0) {
                    // The Properties tab is brought to the front before its labels are searched.
                    t.setSelectedIndex(t.indexOfTab("Properties"));
                    for (JLabel l : AppFixture.findAll(t.getComponentAt(t.indexOfTab("Properties")), JLabel.class))
                        if (label.equals(l.getText())) {
                            java.awt.Container p = l.getParent();
                            // The field is taken to be the component right after the label in the
                            // same container; a label followed by anything else is skipped and the
                            // search goes on.
                            for (int i = 0; i < p.getComponentCount() - 1; i++)
                                if (p.getComponent(i) == l && p.getComponent(i + 1) instanceof JTextField)
                                    return (JTextField) p.getComponent(i + 1);
                        }
                }
            // Thrown when no label with that text is followed by a text field.
            throw new IllegalStateException("no property " + label);
        });
    }

    @Test
    public void propertiesPanelEvaluatesATypedExpressionAndRefusesOneThatDoesNotParse() throws Exception {
        // mm holds one preference unit in drawing units; the test names it mm, and every radius
        // here is scaled by it.
        double mm = d.doc.fromPrefUnits(1);
        CircleShape c = add(d, new CircleShape(d.doc.getLineStyle(), new Point2d(300, 300), 10 * mm), true);
        JTextField r = property("R");
        AppFixture.onEdt(() -> {
            // 2*(3+4.5) = 2*7.5 = 15, so the radius becomes 15 preference units.
            r.setText("2*(3+4.5)");
            // postActionEvent fires as Enter would, which is what makes the field apply its text.
            r.postActionEvent();
            return null;
        });
        assertEquals(15 * mm, c.getRadius(), 1e-6);

        // a wrong expression beeps, shows a message and leaves the radius
        ECutTest.dialog(() -> {
            // "2*(3+" leaves a bracket open and does not parse; the dialog helper runs this step
            // and handles the message box it raises.
            r.setText("2*(3+");
            r.postActionEvent();
        }, "", dlg -> { });
        assertEquals(15 * mm, c.getRadius(), 1e-6);
        // The field shows 15 again, the current radius, and not the rejected input.
        assertEquals(15, Double.parseDouble(AppFixture.onEdt(() -> r.getText())), 1e-9);
    }
}
