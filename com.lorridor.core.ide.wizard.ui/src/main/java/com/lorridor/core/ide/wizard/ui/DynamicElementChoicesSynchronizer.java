package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;

/**
 * 
 * Dynamic value loader that rebuilds combo box lists from the value of a speed combo box.
 * 
 * XML Argument list:
 * 	0: UI Element name (list of values to read)
 * 	1..*: UI Element name (list to update); default value
 *
 */
public class DynamicElementChoicesSynchronizer implements IElementDynamicValueLoader {

	/** Implements the dynamic Element loader  */
	public String getActiveValue(WizardUI wizardUI, Page page,
			ArrayList<UIElement.ValidationArgument> arglist,
			String uiId,
			String defaultValue,
			String condition) throws WizardException {
		
		if( wizardUI == null )
			return "";  /* Called by Validator */
		
		// Stays 0.0 when no choice of the first element with a doubleValue matches its current
		// text; the update then stops too.
		double speedRating = 0.0;
		
		/* Gets arguments  */
		String name = "", value = "";
		boolean enabled = wizardUI.evaluateConditionID(condition);
		if (!enabled)   return "";			

		/* --- 1st list contains the 'speed choices'; verifies that it exists! */
		if( arglist.size() >= 1 ) {
			name = arglist.get(0).name;
			
			/* Reads the value */
			Combo comboBox = wizardUI.getComboBoxById(name);
			// A missing or disabled speed combo stops the whole update, so every other list keeps
			// its current contents.
			if( comboBox == null ) return "";
			if( !comboBox.isEnabled() ) return "";
			value = comboBox.getText();
			
			/* Reads the speed multiplication factor  */
			UIElement uielem = wizardUI.getControlWithDynamicChoices(name);
			for (UIElement.ElementChoice choice : uielem.getElementChoices()) {
					if( value.equals(choice.name) && choice.doubleValue != null)
						speedRating = choice.doubleValue;
			}
			if( speedRating == 0.0 ) return "";
		}

		/* --- Updates all other elements  */
		for(int i = 1; i < arglist.size(); i++) {
			name = arglist.get(i).name;
			value = arglist.get(i).value;
	
			/* Changes choices */
			int defaultIndex = 0;			
			ArrayList<ElementChoice> oldChoices; 
			UIElement currentElement;

			/* Initialize elements choice */
			oldChoices = wizardUI.getStoreDymanicElementChoices(name);
			currentElement = wizardUI.getControlWithDynamicChoices(name);
			// A list declared after the speed combo does not exist yet while that combo is built.
			if(currentElement == null) continue;
			
			/* Stores all choices in the first pass */
			if(oldChoices == null) {
				oldChoices = new ArrayList<ElementChoice> ();
				
				/* Stores elements choice */				
				for (UIElement.ElementChoice choice : currentElement.getElementChoices()) {					
					ElementChoice storeChoice = new ElementChoice(choice.id,choice.name,choice.displayConditionID,choice.isDefaultValueID, choice.excludeIfOnlyOne);					
					oldChoices.add(storeChoice);
					wizardUI.removeSimpleUISelection(choice.id); // Remove selection
				}
				wizardUI.registerStoreDymanicElementChoices(name, oldChoices);				
			}
			
			/* Updates list */
			Combo comboBox = wizardUI.getComboBoxById(name);
			String selectedId = null;
			if(comboBox != null) {
				// The combo is refilled only with choices whose display condition is true;
				// itemIndex counts added items so it matches combo indices.
				comboBox.removeAll();
				int itemIndex = 0;					
				for (UIElement.ElementChoice choice : oldChoices ) {
					boolean enabledChoice = wizardUI.evaluateConditionID(choice.displayConditionID);
					wizardUI.removeSimpleUISelection(choice.id);
					
					/* Selects Default value the condition is true */
					if( enabledChoice && (itemIndex == 0) ) selectedId = choice.id;
					if( enabledChoice && value.equals(choice.name)) {
						defaultIndex = itemIndex;																	
						selectedId = choice.id;
					}					
					
					/* Adds an element if the choice is enabled; */
					if( enabledChoice ) {
						/* Period in ns, truncated to two decimals */
						double finalVal = 1000.0 * Double.parseDouble(choice.name) / (speedRating / 2);	
						finalVal = finalVal * 100;
						finalVal = ((int)finalVal);
						finalVal = finalVal / 100;
						comboBox.add(String.valueOf(finalVal) + " ns");
						itemIndex++;
					} 
				}													
				comboBox.select(defaultIndex);				
				wizardUI.addSimpleUISelection(selectedId, page);
			}

		}		
		
		return "";
	}	
}
