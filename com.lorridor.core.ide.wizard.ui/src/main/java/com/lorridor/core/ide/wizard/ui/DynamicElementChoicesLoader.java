/*
 * For each argument pair of element name and value, and only when the condition evaluates true,
 * this moves the simple UI selection of the named element's dynamic choices to the choice whose
 * name equals the value. It then selects the matching item in the combo box of that name and
 * notifies the combo's Selection listeners. It returns an empty string on every path.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;

/**
 * 
 * Dynamic value loader that selects choices of combo box elements.
 * 
 * XML Argument list:
 * 	1..*: UI Element name; default value
 *
 */
public class DynamicElementChoicesLoader implements IElementDynamicValueLoader {

	/** Implements the dynamic Element loader  */
	public String getActiveValue(WizardUI wizardUI, Page page,
			ArrayList<UIElement.ValidationArgument> arglist,
			String uiId,
			String defaultValue,
			String condition) throws WizardException {
		if( wizardUI == null )
			return "";  /* Called by Validator */
		
		/* Gets arguments  */
		String name = "", value = "";
		boolean enabled = wizardUI.evaluateConditionID(condition);
				
		if(!enabled) return "";
		for(int i = 0; i < arglist.size(); i++) {
			name = arglist.get(i).name;
			value = arglist.get(i).value;
	
			/* Changes choices */
			UIElement ui = wizardUI.getControlWithDynamicChoices(name); 
			if ( ui != null ) {										
				for (UIElement.ElementChoice choice : ui.getElementChoices()) {
					wizardUI.removeSimpleUISelection(choice.id);
					// If no choice name equals the value, every selection of the element is
					// removed and none is added back.
					if( value.equals(choice.name)) {
						wizardUI.addSimpleUISelection(choice.id, page);
					}
				}
			}
			
			/* Selects the default value */
			Combo comboBox = wizardUI.getComboBoxById(name);
			
			if( comboBox != null ) {
				// Index 0 is kept when no item matches; if several items match, the last one wins,
				// as the loop does not break.
				int defaultIndex = 0;
				String [] items =   comboBox.getItems();		
				for(int itemIndex = 0; itemIndex < items.length; itemIndex++)
					if (value.equals((items[itemIndex]) ))
						defaultIndex = itemIndex;
				// Combo.select does not fire a Selection event by itself, so listeners are
				// notified explicitly below.
				comboBox.select(defaultIndex);
				Event e = new Event();
				e.data = "WIZARD_WIDGET_CREATED";				
				comboBox.notifyListeners(SWT.Selection, e);
			}
		}
		
		
		return "";
	}	
}
