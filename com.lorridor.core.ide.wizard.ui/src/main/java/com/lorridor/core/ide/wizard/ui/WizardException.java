package com.lorridor.core.ide.wizard.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Being a CoreException, it carries its message and cause inside an IStatus.
 */
public class WizardException extends CoreException {

	private static final long serialVersionUID = 2075967033036996046L;

	/**
	 * Constructor with an error message.
	 * @param msg is the error message
	 */
	public WizardException( String msg) {
		this(msg, null);
	}

	/**
	 * Construct that stores an internal status message
	 * @param msg is the error message
	 * @param cause is the cause of the error
	 */
	public WizardException(String msg, Throwable cause) {
		// Always ERROR severity under the plugin ID; the cause is null when the one-argument
		// constructor is used.
		super(new Status(IStatus.ERROR,  WizardUIPlugin.PLUGIN_ID, msg, cause));
	}
}
