package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Allows selection of a checkbox to cause selections on other
 * checkboxes.
 *
 */
public class DynamicCheckBoxElementChoicesLoader implements IElementDynamicValueLoader {

	@Override
	public String getActiveValue(final WizardUI wizardUI, final Page page, ArrayList<PageInfo.UIElement.ValidationArgument> arglist, String uiId, String defaultValue, String condition) throws WizardException {
		if (wizardUI == null)
			return ""; //$NON-NLS-1$
		
		//Evaluate the condition for the selection to be applied
		String      enableCondition = condition;
		String      name = ""; //$NON-NLS-1$
		String      value = ""; //$NON-NLS-1$
		boolean enabled = wizardUI.evaluateConditionID(enableCondition);
	
		if (enabled) {
			//name = widget id (Control) and value to apply = value = State (boolean)
			for (int i = 0; i< arglist.size(); i++) {
				name  = arglist.get(i).name;
				value = arglist.get(i).value;
				final Control ctrl = wizardUI.getControlUpdate(name);
				Button b = null;
				boolean selected = false;
				// Only "true" in any case gives true; null or any other text deselects.
				final boolean boolValue = Boolean.parseBoolean(value);
				// An id with no control is skipped, and the remaining arguments are still applied.
				if (ctrl != null) {
					if (ctrl instanceof Button) {
						b = (Button) ctrl;
						selected = true;
						if (boolValue) {
							//Set the selection for the new Group
							wizardUI.addSimpleUISelection(name, page);
						} else {
							//Deselect the check box
							wizardUI.removeSimpleUISelection(name);
						}
					} else
						return ""; //$NON-NLS-1$
				}
				if (b != null && selected ){
					//Simply inform that the selection has changed
					b.setSelection(boolValue);
					//Inform the listeners as well
					Event e = new Event();
					// Marks the event as raised by the wizard, so listeners can tell it from a
					// user click.
					e.data = "WIZARD_WIDGET_SELECTED"; //$NON-NLS-1$
					b.notifyListeners(SWT.Selection, e);
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	
	/**
	 * Called by the host to apply a new state to the check box with id uiId
	 * and notify its listeners.
	 * 
	 * @param wizardUI
	 * @param page
	 * @param uiId
	 * @param newValue
	 * @throws WizardException
	 */
	public void setCheckBoxValue(final WizardUI wizardUI, final Page page, String uiId, boolean newValue) throws WizardException {
		if (wizardUI == null)
			return;
		final Control ctrl = wizardUI.getControlUpdate(uiId);
		Button b = null;
		boolean selected = false;
		//nothing to do here
		if (ctrl == null)
			return;
		if (ctrl instanceof Button) {
			b = (Button) ctrl;
			selected = true;
			if (newValue) {
				// The wizard's selection record is updated before the widget changes, so listeners
				// notified below already see the new state.
				wizardUI.addSimpleUISelection(uiId, page);
			} else {
				wizardUI.removeSimpleUISelection(uiId);
			}
		}
		if (b != null && selected ){
			//Simply inform that the selection has changed to the new State
			b.setSelection(newValue);
			//Inform the listeners as well
			Event e = new Event();
			e.data = "WIZARD_WIDGET_SELECTED";	  //$NON-NLS-1$
			b.notifyListeners(SWT.Selection, e);
		}
	}	

	
} // End class
