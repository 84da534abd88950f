/*
 * Opens a page whose selections carry post actions and checks that they set an edit field, combo
 * texts and items, radios and check boxes. Three combos are found by their order on the page, and
 * changing one of them must rebuild another's items only when its value matches a choice that has
 * one. The log is recorded from the start, so the status logged while the page is built can be
 * checked.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/**
 * Job 10: post actions of a selection set texts, combos, radios and check boxes.
 */
public class PostActionsTest {

	@Test
	public void aSelectionRunsItsPostActions() {
		// Declared outside the try so finally can close it; it stays null if opening fails.
		WizardHost host = null;
		try (LogRecorder log = new LogRecorder()) {
			host = new WizardHost("com.lorridor.test.post").open();
			WizardUI ui = host.ui;
			List<Combo> combos = host.find("pa", Combo.class);
			Combo speed = combos.get(0), period = combos.get(1), board = combos.get(2);

			// Choosing FRDM must set the name, choose speed 120 and rebuild the period choices.
			WizardHost.select(board, "FRDM");
			assertEquals("frdm_app", ui.getEditFieldText("name"));
			assertEquals("120", speed.getText());
			assertEquals("[16.66 ns, 33.33 ns]", Arrays.toString(period.getItems()));
			assertEquals("33.33 ns", period.getText());

			WizardHost.select(speed, "100");
			assertEquals("[20.0 ns, 40.0 ns]", Arrays.toString(period.getItems()));
			// With no speed selected, choosing board "none" must leave the periods at [1, 2].
			speed.deselectAll();
			WizardHost.select(board, "none");
			assertEquals("a speed that matches no choice rebuilds no periods", "[1, 2]", Arrays.toString(period.getItems()));
			WizardHost.select(speed, "auto");
			assertEquals("a speed without a value rebuilds no periods", "[1, 2]", Arrays.toString(period.getItems()));

			// The Trigger box's post actions must choose Safe over Fast, set the name through
			// Safe's own post action and check Option.
			WizardHost.click(host.button("pa", "Trigger"), true);
			assertTrue(host.button("pa", "Safe").getSelection());
			assertFalse(host.button("pa", "Fast").getSelection());
			assertTrue(ui.evaluateConditionID("m2"));
			assertEquals("the chosen radio's own post action", "safe_app", ui.getEditFieldText("name"));
			assertTrue(host.button("pa", "Option").getSelection());
			assertTrue(ui.evaluateConditionID("opt"));
			// The first logged status must carry a ClassNotFoundException.
			assertTrue("the speed combo's synchronizer skips the periods before they exist: " + log.messages(),
					log.statuses.get(0).getException() instanceof ClassNotFoundException);

			// setCheckBox must change both the widget and the "opt" condition.
			ui.setCheckBox("opt", false);
			assertFalse(host.button("pa", "Option").getSelection());
			assertFalse(ui.evaluateConditionID("opt"));
		} finally {
			if (host != null)
				host.close();
		}
	}
}
