/*
 * Types text into a field bound to a NumericVariable and presses Enter, checking that good values
 * reach the variable and come back formatted, that bad ones leave it unchanged, and that each
 * error reaches a recording handler, which the After method swaps back out.
 */
package com.tallavan.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A text field bound to a NumericVariable (UIKitInstance.TextFieldBinding). */
public class TextFieldBindingTest {
    /**
     * Captured when the test instance is built, before recordErrors replaces the handler, so
     * restoreHandler can put the earlier handler back.
     */
    private final ErrorHandler m_SavedHandler = UIKitInstance.m_ErrorHandler;
    private final List<Exception> m_Errors = new ArrayList<>();

    @Before
    public void recordErrors() {
        UIKitInstance.m_ErrorHandler = (src, ex, var, val) -> m_Errors.add(ex);
    }

    @After
    public void restoreHandler() {
        UIKitInstance.m_ErrorHandler = m_SavedHandler;
    }

    /**
     * Sets the text and fires the field's action event as pressing Enter would; the cast requires
     * the returned field to be a JTextField.
     */
    private static void type(TextField field, String text) {
        field.setFieldText(text);
        ((JTextField) field).postActionEvent();   // Enter
    }

    @Test
    public void typedTextGoesIntoTheVariableAndBack() {
        NumericVariable v = new NumericVariable(2.0, 0.0, 10.0);
        // The pattern "0.00" formats with two decimals, so 2.0 shows as "2.00" and the typed 3.5
        // is written back as "3.50".
        TextField field = UIKitInstance.newTextField(v, 12f, 6, "0.00");
        assertEquals("2.00", field.getFieldText());

        type(field, "3.5");
        assertEquals(3.5, v.doubleValue(), 0);
        assertEquals("3.50", field.getFieldText());

        v.setValue(7.25);
        assertEquals("7.25", field.getFieldText());
        assertTrue(m_Errors.isEmpty());

        UIKitInstance.dialogOpened();
        type(field, "9");
        UIKitInstance.dialogClosed(true);   // Cancel puts the value back
        assertEquals(7.25, v.doubleValue(), 0);
    }

    @Test
    public void tabListenerAndOneShotTask() throws InterruptedException {
        TabbedLayout tabs = UIKitInstance.newTabbedLayout();
        int[] changes = {0};
        tabs.addTabListener(t -> changes[0]++);
        tabs.addTab("a", UIKitInstance.newLabel("a"));
        assertEquals(1, changes[0]);      // the first tab got selected

        CountDownLatch ran = new CountDownLatch(1);
        // The latch lets this thread wait, for at most five seconds, until the scheduled task has
        // run once.
        UIKitInstance.schedule(false, 0, 0, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void badTextLeavesTheVariableAsItWas() {
        NumericVariable v = new NumericVariable(4, 0, 10);
        TextField field = UIKitInstance.newTextField(v, 12f, 6);
        assertEquals("4", field.getFieldText());

        // Each rejected input adds one error in order: a ParseException for "abc", an
        // InvalidValueException for 12, which is above the maximum 10, and a third for 2.5, while
        // the value stays 4.
        type(field, "abc");
        assertEquals(4, v.intValue());
        assertEquals("4", field.getFieldText());
        assertTrue(m_Errors.get(0) instanceof ParseException);

        type(field, "12");      // above the maximum
        assertEquals(4, v.intValue());
        assertTrue(m_Errors.get(1) instanceof Variable.InvalidValueException);

        type(field, "2.5");     // not an integer
        assertEquals(4, v.intValue());
        assertEquals(3, m_Errors.size());
    }
}
