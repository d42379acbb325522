/*
 * Callback base with failure and success hooks, each taking an untyped message.
 */
package com.midenix.theme.util;

public abstract class RequestCallback {
	
	public abstract void onFailure(Object msg);
	
	public abstract void onSuccess(Object msg);
}
