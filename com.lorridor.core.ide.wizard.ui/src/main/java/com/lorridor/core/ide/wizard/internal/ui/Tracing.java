/*
 * Writes prefixed trace lines to a print stream (standard output by default) and sends statuses,
 * messages and throwables to the wizard UI plug-in's log. The log is looked up once, when the
 * class is first loaded, and DEBUG is read once from the platform debug option.
 */
package com.lorridor.core.ide.wizard.internal.ui;

import com.lorridor.core.ide.wizard.ui.WizardUIPlugin;

import java.io.PrintStream;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Tracing and logging helpers for the wizard UI plug-in.
 */
public class Tracing {

	private static ILog log = WizardUIPlugin.getDefault().getLog();
	public static final String PREFIX = "[IDE WIZARD UI] ";  //$NON-NLS-1$
	
	public static boolean DEBUG = false;
	static {
		String sTrue = Boolean.TRUE.toString();
		// DEBUG is true only if the option text is "true" in any case; a missing option gives
		// null, which equalsIgnoreCase treats as false.
		DEBUG = sTrue.equalsIgnoreCase(Platform.getDebugOption("com.lorridor.core.ide.wizard.ui/debug"));
	}

	public static void trace(PrintStream out, String msg) {
		out.println(PREFIX + msg);		
	}
	public static void trace(String msg) {
		trace(System.out, msg);
	}
	
	public static void log(int severity, String message, Throwable t) {
		// A null message becomes an empty string before the Status is built.
		if (message == null)
			message = "";
		log(new Status(severity, WizardUIPlugin.PLUGIN_ID, message, t));
	}
	public static void log(IStatus status) {
		log.log(status);
	}
	public static void log(Throwable t) {
		log(IStatus.ERROR, "Internal Error", t);
	}
}
