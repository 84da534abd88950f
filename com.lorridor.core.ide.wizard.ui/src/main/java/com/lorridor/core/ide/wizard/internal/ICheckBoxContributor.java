/*
 * Contributor callback given a check box, its field ID and the wizard UI.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import org.eclipse.swt.widgets.Button;

public interface ICheckBoxContributor extends IValidationContributor {

	void performCheckSelectionChangedAction(Button checkBox, String fieldID, WizardUI ui);
	
}
