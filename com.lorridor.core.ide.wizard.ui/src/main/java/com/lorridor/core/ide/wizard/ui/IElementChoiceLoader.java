package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;

/**
 * The loader returns a list of element choices.
 */
public interface IElementChoiceLoader {

	/**
	 * Gets the choices for use in the UI Element.
	 */
	public ArrayList<UIElement.ElementChoice> getElementChoices(WizardUI wizardUI, 
			ArrayList<UIElement.ValidationArgument> arglist) throws WizardException; 
	
}
