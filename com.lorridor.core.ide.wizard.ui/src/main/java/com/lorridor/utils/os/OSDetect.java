package com.lorridor.utils.os;

import org.eclipse.core.runtime.Platform;

/**
 * Tells which kind of operating system the host runs on.
 */
public class OSDetect {

	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	/**
	 * Linux, macOS and the other Unix-like systems.
	 */
	public static boolean isUnix() {
		return !isWindows();
	}
}
