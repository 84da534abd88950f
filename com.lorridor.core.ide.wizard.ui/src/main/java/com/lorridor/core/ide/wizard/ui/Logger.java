package com.lorridor.core.ide.wizard.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Provides a minimalistic logging service for the project wizard,
 * based on the Platform logging capability.
 */
public class Logger {
	/** Logs enabler  */
	static boolean sEnable = true;
	
	/**
	 * Disables logging; all the log calls will drop
	 */
	public static void disable() {
		// The flag is static, so this silences logging for every caller in the plugin.
		sEnable = false;
	}
	
	/**
	 * Enable logging 
	 */
	public static void enable() {
		sEnable = true;
	}
	
	/**
	 * Logs an error message with its exception
	 */
	public static void logError(String msg, Exception e) {
		if( sEnable )
			log(IStatus.ERROR, IStatus.OK, msg, e);
	}
	
	/**
	 * Logs a status built from the given data
	 */	
	private static void log(int severity, int code, String msg, Throwable t) {
		// Every public entry point checks the flag itself, so the repeated checks along the call
		// chain are harmless.
		if( sEnable )
			log(createStatus(severity, code, msg, t));
	}
	
	/**
	 * Constructs a status with the given data
	 */
	private static IStatus createStatus(int severity, int code,
			String msg, Throwable t) {
		// A null message is logged as the empty string.
		return new Status(severity, WizardUIPlugin.PLUGIN_ID, code, msg != null ? msg
				: "", //$NON-NLS-1$
				t);
	}
	
	/**
	 * This a simplified logging having in background the Platform logging facility
	 */
	public static void log(IStatus status) {
		if( sEnable )
			WizardUIPlugin.getDefault().getLog().log(status);
	}

	/**
	 * Logs warning messages
	 */
	public static void logWarning(String msg) {
		if( sEnable )
			log(createStatus(IStatus.WARNING, IStatus.OK, msg, null));
	}

	/**
	 * Logs generic messages 
	 */
	public static void log(Throwable t) {
		if( sEnable )
			log(createStatus(IStatus.ERROR, 4, "Internal Error", t));
	}	

}
