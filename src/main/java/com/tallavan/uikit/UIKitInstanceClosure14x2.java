package com.tallavan.uikit;

class UIKitInstanceClosure14x2 implements ActionListener {
	final
	UIKitInstanceClosure14 owner;
	UIKitInstanceClosure14x2(UIKitInstanceClosure14 o) {
		owner = o;
	}
	public void onAction() {
		owner.updateValue();
	}
}
