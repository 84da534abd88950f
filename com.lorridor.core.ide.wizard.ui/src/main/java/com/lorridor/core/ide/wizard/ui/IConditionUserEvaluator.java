package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.ui.Condition.IConditionUIElementHandler;

/**
 * Evaluator for user defined conditions.
 */
public interface IConditionUserEvaluator {
	/**
	 * Returns boolean value of the user defined condition
	 * @param iCondUI is the UI handler for the condition.
	 * @param id is the identifier of the condition to get
	 */
	public boolean evaluate(IConditionUIElementHandler iCondUI, String id);
}
