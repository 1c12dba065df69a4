package com.daltara.app.utils;

/**
 * Configs to change app's behavior
 */

public final class AppConfigs {

	/**
	 * Set to <b>true</b> to enable debug mode
	 */
	public static final boolean IS_DEBUG = false;
}
