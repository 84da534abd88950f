/*
 * Base contributor type, set up with the wizard UI and arguments through setContext.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

public interface IValidationContributor {
	
	/**
	 * ImportFileDialog strips these prefixes: ERROR disables Finish, WARNING leaves it enabled.
	 */
	static final String ERROR = "ERROR__";
	static final String WARNING = "WARNING__";
	
	void setContext(WizardUI ui, Object[] args);
}
