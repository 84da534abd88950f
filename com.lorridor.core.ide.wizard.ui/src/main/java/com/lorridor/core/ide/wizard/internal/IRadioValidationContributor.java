/*
 * Contributor hook given the selected radio button and parameters, returning a message.
 */
package com.lorridor.core.ide.wizard.internal;

import org.eclipse.swt.widgets.Button;

public interface IRadioValidationContributor extends IValidationContributor {

	String validateRadioGroupChoice(Button selectedRadio, Object[] params);
	
}
