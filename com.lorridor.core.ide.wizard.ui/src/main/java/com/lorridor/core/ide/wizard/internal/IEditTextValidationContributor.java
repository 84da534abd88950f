/*
 * Contributor hook given edit text, a string list and the wizard UI, returning a message.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import java.util.ArrayList;

public interface IEditTextValidationContributor extends IValidationContributor {
	
	String validateEditText(String text, ArrayList<String> matches, WizardUI ui);
	
}
