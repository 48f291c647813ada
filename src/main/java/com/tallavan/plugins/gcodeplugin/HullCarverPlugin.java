/*
 * Plugin stub whose action only prints a line to standard output; it registers no menu entry.
 */
package com.tallavan.plugins.gcodeplugin;

import com.tallavan.plugin.Plugin;
import com.tallavan.uikit.Dialog;

public class HullCarverPlugin extends Plugin {

	@Override
	public void onCreateWindow() {

	}

	private Dialog m_Dlog;

	@Override
	public void onAct() {
		System.out.println("HERE WE GO");
	}

}
