/*
 * Contributor callback that performs a link's action using the wizard UI.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

public interface ILinkContributor extends IValidationContributor {

	void performLinkAction(WizardUI ui);
	
}
