package com.tallavan.uikit;

import java.text.Format;
import java.text.ParseException;

/**
 * class; binds a text field to a variable: the field shows the variable's value in the
 * formatter's format, and text typed in (on Enter or focus loss) is parsed into the variable
 */
class UIKitInstanceClosure14 implements VariableObserver, FocusListener {
	/** the format the field shows the value in; set by UIKitInstanceClosure14x1 */
	Format format;

	private final TextField m_TextField;
	private final Variable m_Variable;
	private final Format m_Parser;

	UIKitInstanceClosure14(Variable formatter, TextField textField, Variable variable, Format parser) {
		m_TextField = textField;
		m_Variable = variable;
		m_Parser = parser;
		formatter.addObserver(new UIKitInstanceClosure14x1(this, formatter));
		variable.addObserver(this);
		textField.addActionListener(new UIKitInstanceClosure14x2(this));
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
		String text = m_TextField.getFieldText();
		if (text.equals(formatValue()))
			return;
		Object value = text;
		try {
			Format p = m_Parser != null ? m_Parser : format != null ? format : UIKitInstance.getFormatter(m_Variable.getValue());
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
		m_TextField.selectAll();
	}

	public void focusLost() {
		updateValue();
	}
}
