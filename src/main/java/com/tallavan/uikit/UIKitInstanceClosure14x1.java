package com.tallavan.uikit;

import java.text.DecimalFormat;
import java.text.Format;

class UIKitInstanceClosure14x1 implements VariableObserver {
	
	final
	UIKitInstanceClosure14 owner;
	private final Variable formatter;
	UIKitInstanceClosure14x1(UIKitInstanceClosure14 o,Variable variable) {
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
