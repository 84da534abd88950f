/*
 * Contributor callback given a combo box, its field ID and the wizard UI.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import org.eclipse.swt.widgets.Combo;

public interface IComboBoxContributor extends IValidationContributor {

	void performSelectionChangedAction(Combo comboBox, String fieldID, WizardUI ui);
	
}
