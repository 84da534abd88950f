package com.lorridor.example;

import com.lorridor.core.ide.wizard.ui.Condition.IConditionUIElementHandler;
import com.lorridor.core.ide.wizard.ui.IConditionUserEvaluator;

/**
 * Holds when the edit field named by the argument has more than 12 characters.
 */
public class ExampleCondition implements IConditionUserEvaluator {
	@Override
	public boolean evaluate(IConditionUIElementHandler handler, String fieldId) {
		String text = handler.getTextFieldValue(fieldId);
		return text != null && text.length() > 12;
	}
}
