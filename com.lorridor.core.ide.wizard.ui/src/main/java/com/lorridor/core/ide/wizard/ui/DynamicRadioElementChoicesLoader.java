package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.WizardUI.RadioGroupEnablementCondition;

/**
 * 
 * Dynamic value loader that selects buttons of radio group elements.
 * 
 * XML Argument list:
 * 	1..*: UI Element name; default value
 *
 */
public class DynamicRadioElementChoicesLoader implements IElementDynamicValueLoader {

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

			/*  Get Radio Group Element */
			RadioGroupEnablementCondition radioGrp = wizardUI.getRadioElementChoices(name);
			
			// A missing radio group ends the whole call, so later arguments are not processed.
			if( radioGrp == null ) return "";
			UIElement ui = radioGrp.ui;
			Page p = radioGrp.page;
			
			/* Updates all choices (buttons )*/ 
			if ( (ui != null) && (p != null) ) {										
				for (UIElement.ElementChoice choice : ui.getElementChoices()) {
					wizardUI.removeSimpleUISelection(choice.id);
					if( value.equals(choice.name)) {
						// The selection is registered on the group's own page, not on the page
						// argument.
						wizardUI.addUISelection(choice.id, p);
					}
				}
			}
			
			/* Selects the value button */
			Button enabledButton = null; 
			// All buttons are cleared first; only a button whose text equals the value is selected
			// again, so with no match the group has no selection. Non-button children are skipped.
			for (Control c : radioGrp.group.getChildren()) {
				if( !(c instanceof Button ) ) continue;
				((Button)c).setSelection(false);
				if( ((Button)c).getText().equals(value))
					enabledButton =  ((Button)c);
			}

			/* Selects the default value */
			if( enabledButton != null ) {
				enabledButton.setSelection(true);
				Event e = new Event();
				// The data string lets listeners tell this programmatic selection from a user one.
				e.data = "WIZARD_WIDGET_SELECTED";				
				enabledButton.notifyListeners(SWT.Selection, e);
			}

		}
		
		
		return "";
	}	
}
