/*
 * A static toolkit that builds widgets through a replaceable factory and binds each widget to
 * Variable objects with observers, so a user action writes the variable and a variable change
 * redraws the widget. All state is static and shared: the factory, the default number and text
 * formats, the error handler and the undo stack. Call dialogOpened before a dialog edits variables
 * and dialogClosed when it ends; in between, setVariableValue records each old value so a cancel
 * can restore it. Derived variables (concat, multiply, divide) compute their value on each read
 * and forward their inputs' change events.
 */
package com.tallavan.uikit;

import tallaVan.TallaVanApplication;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class UIKitInstance {
	
    /**
     * Defaults consulted by getFormatter; while one is null, getFormatter builds a fresh built-in
     * format on each call instead.
     */
    private static Format m_DefaultFloatFormat,m_DefaultIntegerFormat;
	private static Format m_DefaultFormat;
	public static void setDefaultFloatFormat(Format floatFormat) {
		m_DefaultFloatFormat = floatFormat;
	}
	
	public static void setDefaultInteger(Format integerFormat) {
		m_DefaultIntegerFormat = integerFormat;
	}
	
	public static void setDefaultFormat(Format format) {
		m_DefaultFormat = format;
	}
	
	/**
	 * Every widget creation goes through this factory, so it must be set before any widgets are
	 * built; main reassigns it.
	 */
	public static WidgetFactory m_Factory = new SwingWidgetFactory();
	/**
	 * undo support
	 */
	private static class VariableValue {
		/**
		 * One undo record: a variable and the value it held just before a change made while a
		 * dialog was open.
		 */
		Variable m_Variable;
		Object m_Value;
		VariableValue(Variable variable,Object value) {
			m_Variable = variable;
			m_Value = value;
		}
	}
	
	/**
	 * Saved undo lists of the enclosing dialogs; the outermost dialogOpened pushes null, because
	 * no list is active before it.
	 */
	private static LinkedList<LinkedList<VariableValue>> m_UndoStack = new LinkedList<>();
	/**
	 * Undo list of the innermost open dialog, newest change first; while null, setVariableValue
	 * records nothing.
	 */
	private static LinkedList<VariableValue> m_UndoList;
	
	/**
	 * Null-safe equality: two nulls are equal, one null is unequal, and two non-null values of
	 * different classes throw instead of comparing, so Integer 2 against Double 2.0 is an error
	 * rather than false.
	 */
	private static boolean isEqual(Object a,Object b) {
		if (a != null && b != null) {
			if (a.getClass() != b.getClass()) {
				throw new IllegalArgumentException("Uncompareble object types "+a.getClass().getSimpleName()+"("+a+")"+","+b.getClass().getSimpleName()+"("+b+")");
			}
		}
		if (a != null && a.equals(b) || a == b) {
			return true;
		}
		return false;
	}
	
	/**
	 * Although this is an instance method, it writes the static handler, so it changes error
	 * handling for all widgets.
	 */
	public void setErrorHandler(ErrorHandler errorHandler) {
		m_ErrorHandler = errorHandler;
	}
	
	public ErrorHandler getErrorHandler() {
		return m_ErrorHandler;
	}

	/**
	 * Default handler: beeps, then shows a plain dialog over the field; for anything other than
	 * InvalidValueException it prefixes the exception's class and the file and line of its top
	 * stack frame.
	 */
	static public ErrorHandler m_ErrorHandler = new ErrorHandler() {

		public void handleException(TextField c,Exception e,Variable var,Object val) {
			Toolkit.getDefaultToolkit().beep();
			String message = "";
			if (!(e instanceof Variable.InvalidValueException)) {
				StackTraceElement se = e.getStackTrace() [0];
				message = "Exception: "+e.getClass().getSimpleName()+" at "+se.getFileName()+":"+se.getLineNumber()+"\n";
			}
			message +=e.getMessage();
			JOptionPane.showMessageDialog((Component) c, message, "",
					JOptionPane.PLAIN_MESSAGE);
			
		}
	};

	/**
	 * addFirst keeps the list newest-first, so a cancel restores in reverse order: x going 1→2→3
	 * records [(x,2),(x,1)], and the restore sets 2 and then 1, leaving the original value.
	 */
	static public void setVariableValue(Variable variable, Object value) {
		if (m_UndoList != null) {
			m_UndoList.addFirst(new VariableValue(variable,variable.getValue()));
		}
		variable.setValue(value);
	}
	
	/**
	 * Must be paired with dialogClosed; nested dialogs each get their own list while the outer
	 * list waits on the stack.
	 */
	public static void dialogOpened() {
		m_UndoStack.add(m_UndoList);
	    m_UndoList = new LinkedList<>();
	}
	
	/**
	 * Restoring calls setValue directly rather than setVariableValue, so the restore itself is not
	 * recorded; the pop then reactivates the enclosing dialog's list, which needs a matching
	 * earlier dialogOpened.
	 */
	public static void dialogClosed(boolean cancel) {
		if (cancel) {
			for (VariableValue t : m_UndoList) {
				t.m_Variable.setValue( t.m_Value);
			}
		}
		m_UndoList = m_UndoStack.removeLast();
	}

	
	static public Label newLabel(String text) {
		return newLabel(new SimpleVariable(text));
	}
	
	static public Label newLabel(Variable text) {
		// The label starts empty; its text comes only from the observer when the text variable
		// reports a change.
		final Label label = m_Factory.createLabel("");
		connect(label,text);
		return label;
	}
	
	
	static public void connect(final Label label, final Variable text) {
		text.addObserver(new VariableObserver() {
			public void valueChanged(Variable var) {
				label.setText(text.getValue().toString());
			}
		});
	}

	/**
	 * Arguments alternate shown item and stored value: ("A",1,"B",2,"C",3) gives items [A,B,C] and
	 * values [1,2,3]; an odd count throws.
	 */
	static public ComboBox newComboBox(Variable variable, Object... itemsvalues) {
		int n = (itemsvalues.length / 2);
		if (itemsvalues.length != n * 2)
			throw new IllegalArgumentException("Uneven number of items and values");
		Object[] items = new Object[n];
		Object[] values = new Object[n];
		for (int i = 0; i < n; i = i + 1) {
			items[i] = itemsvalues[i * 2 + 0];
			values[i] = itemsvalues[i * 2 + 1];
		}
		return newComboBox(variable, items, values);
	}
	
	static public ComboBox newComboBox(Variable variable, Object[] items,
			Object[] values) {
		final
		ComboBox comboBox = m_Factory.craeteComboBox( items);
		connect(comboBox, variable, items, values);
		return comboBox;
	}

	public static void connect(final ComboBox comboBox, final Variable variable,
			final Object[] items, Object[] values) {
		// With values null, each item is its own value.
		final Object[] fvalues = values == null ? items : values;
		// Selects the first entry whose value equals the variable; when no entry matches, the
		// selection stays as it was.
		variable.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				Object value = variable.getValue();
				for (int i = 0; i < items.length; i = i + 1) {
					if (isEqual(value, fvalues[i])) {
						comboBox.setSelectedIndex(i);
						break;
					}
				}
			}
		});

		// validate runs before setVariableValue, so a rejected value throws before it is recorded
		// for undo or stored.
		comboBox.addActionListener(new ActionListener() {
			public void onAction() {
				Object value = fvalues[comboBox.getSelectedIndex()];
				variable.validate(value);
				setVariableValue(variable, value);
			}
		});
	}


	/**
	 * The variable holds Boolean true when checked and false when unchecked.
	 */
	static public CheckBox newCheckBox(Variable variable, String text) {
		return newCheckBox(variable, text, Boolean.valueOf(true), Boolean
				.valueOf(false));
	}

	static public CheckBox newCheckBox(Variable variable, Variable text) {
		return newCheckBox(variable, text, Boolean.valueOf(true), Boolean
				.valueOf(false));
	}

	static public CheckBox newCheckBox(Variable variable, String text,
			Object onValue, Object offValue) {
		return newCheckBox(variable,new SimpleVariable(text), onValue, offValue);
	}
	
	static public CheckBox newCheckBox(Variable variable, Variable text,
			Object onValue, Object offValue) {
		final CheckBox checkBox = m_Factory.createCheckBox( "");
		connect(checkBox, variable, text, onValue, offValue);
		return checkBox;
	}

	public static void connect(CheckBox checkBox, final Variable variable,
			final Variable text, final Object onValue, final Object offValue) {
		final CheckBox fcheckBox = checkBox;
		fcheckBox.addActionListener(new ActionListener() {
			public void onAction() {
				// Any current value other than onValue, null included, counts as off, so a click
				// moves it to onValue.
				Object value = isEqual(variable.getValue(), onValue) ? offValue
						: onValue;
				variable.validate(value);
				setVariableValue(variable, value);
			}
		});

		variable.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				fcheckBox.setSelected(isEqual(variable.getValue(), onValue));
			}
		});

		text.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				fcheckBox.setText(text.getValue().toString());
			}
		});
	}

	static public RadioButton newRadioButton(Variable variable, String text, Object setValue) {
		return newRadioButton(variable,new SimpleVariable(text), setValue);
	}
	
	static public RadioButton newRadioButton(Variable variable, Variable text, Object setValue) {
		final RadioButton radioButton = m_Factory.createRadioButton("");
		connect(radioButton, variable, text,setValue);
		return radioButton;
	}

	/**
	 * A radio button only ever writes setValue and shows itself selected when the variable equals
	 * it, so several buttons bound to one variable behave as one exclusive group.
	 */
	public static void connect(RadioButton radioButton, final Variable variable,
			final Variable text,final Object setValue) {
		final RadioButton fRadioButton = radioButton;
		fRadioButton.addActionListener(new ActionListener() {
			public void onAction() {
				setVariableValue(variable, setValue);
			}
		});

		variable.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				fRadioButton.setSelected(isEqual(variable.getValue(), setValue));
			}
		});

		text.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				fRadioButton.setText(text.getValue().toString());
			}
		});
	}
	
	/**
	 * Identity sentinel meaning no unset value was given; a separate object rather than null, so
	 * null stays usable as a real unset value.
	 */
	final static Object NO_UNSET = new Object();

	static public ToggleButton newToggleButton(Variable variable,  
			String text, Object setValue) {
		return newToggleButton(variable, text,setValue,NO_UNSET);
	}
	
	static public ToggleButton newToggleButton(Variable variable, String text, Object setValue, Object unsetValue) {
		return newToggleButton(variable,new SimpleVariable(text),setValue,unsetValue);
	}

	static public ToggleButton newToggleButton(Variable variable, Variable text, Object setValue) {
		return newToggleButton(null,0,0,0,0,variable,text,setValue,NO_UNSET);
	}
	
	static public ToggleButton newToggleButton(Variable variable, Variable text, Object setValue, Object unsetValue) {
		return newToggleButton(null,0,0,0,0,variable,text,setValue,unsetValue);
	}

	static public ToggleButton newToggleButton(String look, int left,int top,int right,int bottom,Variable variable, String text, Object setValue) {
		return newToggleButton(look,left,top,right,bottom,variable,new SimpleVariable(text),setValue,NO_UNSET);
	}
	
	static public ToggleButton newToggleButton(String look, int left,int top,int right,int bottom,Variable variable, String text, Object setValue, Object unsetValue) {
		return newToggleButton(look,left,top,right,bottom,variable,new SimpleVariable(text),setValue,unsetValue);
	}

	static public ToggleButton newToggleButton(String look, int left,int top, int right, int bottom, Variable variable, Variable text,Object setValue, Object unsetValue) {
		// The button's initial text is read from the text variable here; later changes arrive
		// through the text observer.
		ToggleButton toggleButton = m_Factory.createToggleButton(look,left,top,right,bottom, text.getValue().toString());
		connect(toggleButton,variable,text,setValue,unsetValue);
		return toggleButton;
	}
	
	public static void connect(ToggleButton toggleButton,
			final Variable variable,final Variable text,final Object setValue,final Object unsetValue) {
		final ToggleButton ftoggleButton = toggleButton;
		// A click on an unselected button writes setValue; a click on the selected one writes
		// unsetValue if given, else only fires a change event so the selected-state observer sets
		// the button selected again.
		toggleButton.addActionListener(new ActionListener() {
			public void onAction() {
				if (!isEqual(variable.getValue() ,setValue)) {
					setVariableValue(variable,setValue);
				}
				else
				if (unsetValue != NO_UNSET) {
					setVariableValue(variable,unsetValue);
				}else {
					variable.fireChangeEvent();
				}
			}
		});

		variable.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
				ftoggleButton.setSelected( isEqual(variable.getValue(), setValue));
			}
		});

		text.addObserver(new VariableObserver() {
			public void valueChanged(Variable ce) {
					ftoggleButton.setText(text.getValue().toString());
			}
		});
	}

	static public TextField newTextField(Variable varible,float fontSize,int chars,int lines) {
		Object value = varible.getValue();
		// The display format is chosen once from the current value's runtime type and used for
		// both showing and parsing.
		return newTextField(varible, fontSize, chars, lines, new SimpleVariable(getFormatter(value)), getFormatter(value));
	}

	static public TextField newTextField(Variable varible,float fontSize,int chars, String format) {
		varible.getValue();
		// The pattern becomes a DecimalFormat for both display and parsing, e.g. "0.00" shows 2.5
		// as "2.50".
		return newTextField(varible, fontSize, chars, new DecimalFormat(format),new DecimalFormat(format));
	}

	static public TextField newTextField(Variable varible,float fontSize,int chars) {
		Object value = varible.getValue();
		return newTextField(varible, fontSize, chars, getFormatter(value),getFormatter(value));
	}

	static public TextField newTextField(Variable variable, float fontSize,int chars, Format formatter, Format parser) {
		return newTextField(variable, fontSize, chars, 1, new SimpleVariable(formatter), parser);
	}

	static public TextField newTextField(Variable variable, float fontSize,
			int chars, int lines, Variable formatter, Format parser) {
				
		// Numbers are right-aligned; the type is judged from the value the variable holds now.
		boolean alignRight = false;
		if (variable != null) {
			if (variable.getValue() instanceof Number) {
				alignRight = true;
			}
		}
		TextField textField = m_Factory.createTextField("",fontSize, chars, lines, alignRight);
		if (variable != null) {
			// The initial text is set once here; if formatting fails, the trace is printed and the
			// field is still bound and returned, left empty.
			try {
				Format format = (Format) formatter.getValue();
				textField.setFieldText( format.format(variable.getValue()) );
			}
			catch (Exception ignore) {
				ignore.printStackTrace();
			}
			connect(textField, variable, formatter, parser);
		}
		return textField;
	}

	public static void connect(TextField textField, Variable variable,
			Variable formatter, Format parser) {
		// The binding registers itself with the variable and with the field's listeners in its
		// constructor, so the returned object need not be kept.
		new TextFieldBinding(formatter,textField,variable,parser);
	}
	
	
	/**
	 * Picks a format by the value's runtime type: Double or Float use the float default or
	 * "0.0000" (3.14159 shows "3.1416"); other Numbers, such as Long or BigDecimal, use the
	 * integer default or "0"; anything else uses the default format or a pass-through.
	 */
	static public Format getFormatter(Object forValue) {
					
		Format format;
		if (forValue instanceof Number) {
			if (forValue instanceof Double || forValue instanceof Float) {
				if (m_DefaultFloatFormat != null) {
					format = m_DefaultFloatFormat;
				}
				else {
					format = new DecimalFormat("0.0000");
				}
			}
			else {
				if (m_DefaultIntegerFormat != null) {
					format = m_DefaultIntegerFormat;
				}
				else {
					format = new DecimalFormat("0");
				}
			}
		}
		else  {
			if (m_DefaultFormat != null) {
				format = m_DefaultFormat;
			}
			else {
				// Pass-through format: shows toString and parses to the source text unchanged; the
				// one-argument parseObject is overridden so it returns the text directly.
				format = new Format() {
					@Override
					public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
						toAppendTo.append(obj.toString());
						return toAppendTo;
					}
					@Override
					public Object parseObject(String source, ParsePosition pos) {
						return source;
					}
					
					@Override
					public Object parseObject(String source) throws ParseException {
						return source;
					}
				};
			}
		}
		return format;
	}
	
	/**
	 * converts a number to the numeric type of toType
	 */
	static Object castToType(Object toType,Object value) {
		// Only Number targets convert; for any other target the value passes through, and for a
		// Number target the value must itself be a Number.
		if (toType instanceof Number ) {
			Number num = (Number) value;
			Number val;
			if (toType instanceof Double) {
				val = new Double(num.doubleValue());
			}
			else
			if (toType instanceof Integer) {
				val = num.intValue();
			}
			else
			if (toType instanceof Float) {
				val = new Float(num.floatValue());
			}
			else
			if (toType instanceof Byte) {
				val = num.byteValue();
			}
			else
			if (toType instanceof Short) {
				val = num.shortValue();
			}
			else
			if (toType instanceof Long) {
				val = num.longValue();
			}
			else{
				throw new IllegalArgumentException("Unsupported Number type: "+toType.getClass().getSimpleName());
			}
			// Rejects lossy conversions by comparing as double: 2.5 into an Integer becomes 2, and
			// 2.0 ≠ 2.5 throws, while 3.0 becomes 3 and passes.
			if (num.doubleValue() != val.doubleValue()) {
				throw new IllegalArgumentException("Value entered "+value+" cannot be represented as "+toType.getClass().getSimpleName());
			}
			return val;
		}
		return value;
	}
	
	static public NumericVariable divide(Variable v,Number scale) {
		// Wraps the constant as a read-only variable; setting the quotient still works because it
		// writes into v, e.g. scale 1000 and a set of 2 stores 2000 in v.
		return divide(v,new NumericVariable(scale) {
			public Object getValue() {
				return scale;
			}
			public void setValue(Object x) {
				throw new IllegalArgumentException("should never be called");
			}
		});
	}

	
	static public Variable concat(Object ... args) {
		// Each String argument is replaced in the caller's array by a SimpleVariable; other
		// arguments must already be SimpleVariables, or the cast in the helper throws.
		if (args == null || args.length < 1) {
			throw new IllegalArgumentException("atleast two arguments required");
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String) {
				args[i] = new SimpleVariable(args[i]);
			}
			
		}
		return concat(0,args);
	}

	/**
	 * Right-folds from index len: [a,b,c] becomes concat(a, concat(b, c)), and a single remaining
	 * argument is returned as it is.
	 */
	private static Variable concat(int len,Object ... args) {
	
		if (args.length-len < 1) {
			throw new IllegalArgumentException("atleast one arguments required");
		}
		
		if (args.length-len == 1) {
			return (SimpleVariable) args[len];
		}
		else {
			return concat((SimpleVariable)args[len], concat(len+1,args));
		}
	}
	
	
	static public Variable concat(final Variable v,final Variable uv) {
		
		// Read-only derived text: each read joins both inputs' current toString, so the "" given
		// to the constructor is never seen, and writing throws.
		final SimpleVariable nv = new SimpleVariable("") {
			public Object getValue() {
				return v.getValue().toString()+uv.getValue().toString();
			}
			public void setValue(Object x) {
				throw new IllegalArgumentException("should never be called");
			}
		};
		// Forwarding both inputs' events lets observers of the result, such as a bound label,
		// redraw when either part changes.
		uv.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		v.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		return nv;
	}

	static public NumericVariable divide(final Variable v,final Variable uv) {
		
		// The quotient is computed in double on each read, so 7 and 2 give 3.5 and a zero divisor
		// gives Infinity or NaN rather than an exception.
		final NumericVariable nv = new NumericVariable(Double.valueOf(0.0)) {
			public Object getValue() {
				return (((Number)v.getValue()).doubleValue() / ((Number)uv.getValue()).doubleValue());
			}
			public void setValue(Object x) {
				// Setting the quotient writes x times the divisor into v, so reading back gives x
				// again up to rounding.
				v.setValue(((Number)x).doubleValue()* ((Number)uv.getValue()).doubleValue());
			}
		};
		uv.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		v.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		return nv;
	}

	
	
	static public NumericVariable multiply(final double x,final Variable v) {
		// Multiplication commutes, so the swapped argument order gives the same product.
		return multiply(v, x);
	}
	
	static public NumericVariable multiply(final Variable v,final double x) {
		// The constant wraps in its own variable that never changes, so only v's events ever
		// refresh the product.
		return multiply(v,new NumericVariable(Double.valueOf(x)));
	}
	
	static public NumericVariable multiply(final Variable v,final Variable uv) {
		
		final NumericVariable nv = new NumericVariable(Double.valueOf(0.0)) {
			public Object getValue() {
				return (((Number)v.getValue()).doubleValue() * ((Number)uv.getValue()).doubleValue());
			}
			public void setValue(Object x) {
				// Setting the product divides by uv and writes into v: with uv = 2, setting 10
				// stores 5.0 in v.
				v.setValue(((Number)x).doubleValue()/ ((Number)uv.getValue()).doubleValue());
			}
		};
		uv.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		v.addObserver(new VariableObserver() {
			public void valueChanged(Variable source) {
				nv.fireChangeEvent();
			}
		});
		return nv;
	}

	static public Layout newLayout() {
		return newLayout(false,null,"");
	}

	

	static public Layout newTitledLayout(String title) {
		return newLayout(true,title,"");
	}

	static public Layout newLayout(String constraints) {
		return newLayout(false,null,constraints);
	}

	static public Layout newLayout(boolean border) {
		return newLayout(border,null,"");
	}


	static public Layout newTitledLayout(String title,String constraints) {
		return newLayout(true,title,constraints);
	}


	static public Layout newLayout(boolean border,String constraints) {
		return newLayout(border,null,constraints);
	}

	/**
	 * A null constraint string counts as empty; the fixed prefix always comes first, so "wrap 2"
	 * becomes "insets 0,novisualpadding,wrap 2".
	 */
	static public Layout newLayout(boolean border,String title,String constraints) {        	
		if (constraints == null)
			constraints = "";
		String t = "insets 0,novisualpadding";
        if (constraints.length() > 0) {
			constraints = t+","+constraints;
		} else {
			constraints = t;
		}
	    
        return m_Factory.createLayout(border,title,constraints);
	}
	
	/**
	 * Demo panel: the text field, both toggle buttons and the combo box share mynum, so using one
	 * redraws the others, and the Test button is enabled only while the check boxes are on.
	 */
	static public void test() {
		Variable mynum = new NumericVariable(1,0,4);
		final Variable mybool = new SimpleVariable(false,false,true);
		final Variable mytext = new SimpleVariable("DING");
                mynum.setValue(1);
                mynum.setValue(2);
                mynum.setValue(3);
                Layout panel = newLayout();
		
                panel.add(newLabel(mytext));
                panel.add(newTextField(mynum, 12, 10));
		
                
		panel.add(newToggleButton(mynum, "Set 2",2));
		panel.add(newToggleButton(mynum, "Set 3",3));
		panel.add(newCheckBox(mybool, "Check"));
		panel.add(newCheckBox(mybool, "Check"));
                panel.add(newComboBox(mynum,"A",1,"B",2,"C",3));
                
                final Button button = newButton("Test");
		
                button.addActionListener(new ActionListener() {
			public void onAction(){
				mytext.setValue("DONG");
			}
		});
                panel.add(button);
        
		mybool.addObserver(new VariableObserver() {
			public void valueChanged(Variable e) {
				button.setEnabled(  mybool.getValue().equals(true));
			}
		});
		
                m_Factory.setRootWidget(panel);
	}
	
    /**
     * Same demo in a frame; the cast requires the Swing factory's layout object to be a
     * JComponent.
     */
    public static void main(String[] args) {
	    
		m_Factory = new SwingWidgetFactory();
		
		Variable mynum = new NumericVariable(1,0,4);
		final Variable mybool = new SimpleVariable(false,false,true);
		final Variable mytext = new SimpleVariable("DING");
                mynum.setValue(1);
                mynum.setValue(2);
                mynum.setValue(3);
		JFrame frame = new JFrame();
		Layout panel = newLayout();
                
                panel.add(newLabel(mytext));
		panel.add(newTextField(mynum, 12, 10));
		
		panel.add(newToggleButton(mynum, "Set 2",2));
		panel.add(newToggleButton(mynum, "Set 3",3));
		panel.add(newCheckBox(mybool, "Check"));
		panel.add(newCheckBox(mybool, "Check"));
                panel.add(newComboBox(mynum,"A",1,"B",2,"C",3));
		
                final Button button = newButton("Test");
		button.addActionListener(new ActionListener() {
			public void onAction(){
				mytext.setValue("DONG");
			}
		});
		panel.add(button);
                
		mybool.addObserver(new VariableObserver() {
			public void valueChanged(Variable e) {
				button.setEnabled(  mybool.getValue().equals(true));
			}
		});

		frame.add((JComponent)panel);
		frame.pack();
		frame.setVisible(true);
	}
    
    static public Button newButton(String text) {
	// Passes the same null look and zero insets that the shorter toggle-button overloads use.
	Button b = m_Factory.createButton(null,0,0,0,0, text);
	return b;
    }

	static public Button newButton(String look, int left,int top,int right,int bottom,String text) {
    	Button b = m_Factory.createButton(look,left,top,right,bottom,text);
    	return b;
        }
    
    static public TabbedLayout newTabbedLayout() {
            return m_Factory.createTabbedLayout();
    }
	
    static public CardLayout newCardLayout() {
        return m_Factory.createCardLayout();
    }

	/**
	 * Each positive size replaces that dimension in the preferred, minimum and maximum sizes; zero
	 * or less keeps the current one, e.g. (100, 0) fixes width at 100 and leaves heights as they
	 * were. Each size is copied into a new Dimension before it is changed.
	 */
	static public void setCompSize(JComponent c, int width, int height) {
		Dimension d = new Dimension(c.getPreferredSize());
		if (width > 0)
			d.width = width;
		if (height > 0)
			d.height = height;
		c.setPreferredSize(d);
		d = new Dimension(c.getMinimumSize());
		if (width > 0)
			d.width = width;
		if (height > 0)
			d.height = height;
		c.setMinimumSize(d);
		d = new Dimension(c.getMaximumSize());
		if (width > 0)
			d.width = width;
		if (height > 0)
			d.height = height;
		c.setMaximumSize(d);
	}

	public static String getFileForWriting(String oldFile) {
		int i = oldFile.lastIndexOf(".");
		// The extension keeps its dot: "data.csv" gives ".csv", and a name with no dot gives "".
		String ext = i < 0 ? "" : oldFile.substring(i);
		File f = TallaVanApplication.getApplication().getFileForWriting(null,oldFile,ext);
		return f != null ? f.getAbsolutePath() : null;
	}
	
	public static String getFileForReading(String oldFile,String ... exts) {
		int i = oldFile.lastIndexOf(".");
		String ext = i < 0 ? "" : oldFile.substring(i+1);
		// An empty extension list is passed on as null.
		if (exts.length == 0) exts = null;
		File f = TallaVanApplication.getApplication().getFileForReading(null,oldFile,"",exts);
		return f != null ? f.getAbsolutePath() : null;
	}
	
	public static void schedule(boolean repeats, int initialDelay, int period, final Runnable task) {
		m_Factory.schedule(repeats, initialDelay, period, task);
	}
	
	public static void scheduleInEDT(Runnable task) {
		m_Factory.scheduleInEDT(task);
	}
	
	public static void beep() {		
		m_Factory.beep();
	}

	public static void getFile(GetFileCallback callback) {
		m_Factory.getFile(callback);	
	}

	public static Dialog newDialog(String title) {
		// Dialogs are built directly here rather than through the factory.
		return new DialogImpl(title);
	}
	
	/**
	 * Forwards to the application as an information message with no parent component.
	 */
	public static void showInfoMessage(String title, String message) {
		TallaVanApplication.getApplication().showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);

	}
	

	/**
	 * class; binds a text field to a variable: the field shows the variable's value in the
	 * formatter's format, and text typed in (on Enter or focus loss) is parsed into the variable
	 */
	static class TextFieldBinding implements VariableObserver, FocusListener {
		/** the format the field shows the value in; set by FieldFormatObserver */
		Format format;

		/**
		 * The field, variable and parser stay fixed for the binding's life; only format changes,
		 * through FieldFormatObserver.
		 */
		private final TextField m_TextField;
		private final Variable m_Variable;
		private final Format m_Parser;

		/**
		 * Until the formatter variable fires a change, format stays null and every display and
		 * parse falls back to getFormatter for the current value.
		 */
		TextFieldBinding(Variable formatter, TextField textField, Variable variable, Format parser) {
			m_TextField = textField;
			m_Variable = variable;
			m_Parser = parser;
			formatter.addObserver(new FieldFormatObserver(this, formatter));
			variable.addObserver(this);
			textField.addActionListener(new FieldEnterListener(this));
			textField.addFocusListener(this);
		}

		private String formatValue() {
			Object value = m_Variable.getValue();
			Format f = format != null ? format : UIKitInstance.getFormatter(value);
			return f.format(value);
		}

		/** shows the variable's value */
		void updateField() {
			m_TextField.setFieldText(formatValue());
		}

		/** parses the field's text into the variable; on failure reports it and shows the old value */
		void updateValue() {
			// Leaving unedited text alone prevents rounding: 3.14159 shown as "3.1416" is not
			// written back as 3.1416 when focus leaves.
			String text = m_TextField.getFieldText();
			if (text.equals(formatValue()))
				return;
			Object value = text;
			try {
				// Parser precedence: an explicit parser, then the field's format, then the default
				// for the variable's current type.
				Format p = m_Parser != null ? m_Parser : format != null ? format : UIKitInstance.getFormatter(m_Variable.getValue());
				// DecimalFormat yields Long for whole numbers and Double otherwise, so castToType
				// matches the variable's type, e.g. "4" becomes Long 4 and then Integer 4.
				value = UIKitInstance.castToType(m_Variable.getValue(), p.parseObject(text));
				m_Variable.validate(value);
				UIKitInstance.setVariableValue(m_Variable, value);
			} catch (ParseException | RuntimeException e) {
				updateField();
				UIKitInstance.m_ErrorHandler.handleException(m_TextField, e, m_Variable, value);
			}
		}

		public void valueChanged(Variable variable) {
			updateField();
		}

		public void focusGained() {
			// Selecting all on focus lets typing replace the whole value.
			m_TextField.selectAll();
		}

		public void focusLost() {
			updateValue();
		}
	}

	/**
	 * Turns the formatter variable's value into the owner's format, treating a String as a
	 * DecimalFormat pattern and anything else as a Format, then redraws the field; the pattern
	 * "0.00" shows 3.14159 as "3.14".
	 */
	static class FieldFormatObserver implements VariableObserver {
	
		final
		TextFieldBinding owner;
		private final Variable formatter;
		FieldFormatObserver(TextFieldBinding o,Variable variable) {
			owner = o;
			formatter = variable;
		}
		   public void valueChanged(Variable ce) {
			   Object fv = formatter.getValue();
			   if (fv instanceof String) {
				   owner.format = new DecimalFormat(fv.toString());
			   }
			   else {
				   owner.format = (Format)fv;
			   }
		   	   owner.updateField();
		   }
		}

	/**
	 * Enter commits the text the same way focus loss does.
	 */
	static class FieldEnterListener implements ActionListener {
		final
		TextFieldBinding owner;
		FieldEnterListener(TextFieldBinding o) {
			owner = o;
		}
		public void onAction() {
			owner.updateValue();
		}
	}
}
