/*
 * Receives the path that a file request produced.
 */
package com.tallavan.uikit;

public interface GetFileCallback {
	public void onGetFile(String path);
}
