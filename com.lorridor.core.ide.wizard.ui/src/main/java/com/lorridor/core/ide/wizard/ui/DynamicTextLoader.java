package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;

/**
 * 
 * Dynamic value loader that sets the text of edit fields.
 * 
 * XML Argument list:
 * 	1..*: UI Element name; value
 *
 */
public class DynamicTextLoader implements IElementDynamicValueLoader {

	/**
	 * Gets the active value
	 */
	public String getActiveValue(WizardUI wizardUI, Page page,
			ArrayList<UIElement.ValidationArgument> arglist,
			String uiId,
			String defaultValue,
            String condition) throws WizardException {	
		
		/* --- Get Values to set  */
		String value = "";
		String name = "";
		// Without a wizard UI there is nothing to update.
		if( wizardUI == null ) return "";
		for(int i = 0; i < arglist.size(); i++) {
			value = arglist.get(i).value;
			name = arglist.get(i).name;
			
			/* Updates the component with changes value*/
			boolean enabled = wizardUI.evaluateConditionID(condition);
			// The same condition is evaluated again for every argument.
			if( (enabled) && (wizardUI.getEditFieldById(name) != null) ) {
				if( !(value.equals(wizardUI.getEditFieldById(name).getText())) ) {  // Prevents loop (edit and modify)
					// "REFRESH" rewrites the field with its own current text instead of setting a
					// new value.
					if(value.equals("REFRESH"))
						wizardUI.setEditFieldText(name, wizardUI.getEditFieldById(name).getText());
					else
						wizardUI.setEditFieldText(name, value);
				}
			}
			
		}
		
		/* Returns empty value */
		return "";
	}

}
