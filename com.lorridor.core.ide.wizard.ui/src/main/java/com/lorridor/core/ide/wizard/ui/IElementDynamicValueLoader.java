package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;

/**
 * The loader updates UI Elements and returns their active value.
 */
public interface IElementDynamicValueLoader {

	/**
	 * Gets the active value to use in the UI Element.
	 * It updates the values of the elements given in the argument list.
	 */
	public String getActiveValue(WizardUI wizardUI, Page page,
			ArrayList<UIElement.ValidationArgument> arglist, 
			String uiId,
			String defaultValue,
			String conditionID) throws WizardException; 
	
}
