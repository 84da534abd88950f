package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.ui.Condition.IConditionUIElementHandler;

/**
 * A caller's IConditionUserEvaluator: holds when the field named by the argument reads "abc".
 */
public class TestCondition implements IConditionUserEvaluator {
	@Override
	public boolean evaluate(IConditionUIElementHandler handler, String fieldId) {
		return "abc".equals(handler.getTextFieldValue(fieldId));
	}
}
