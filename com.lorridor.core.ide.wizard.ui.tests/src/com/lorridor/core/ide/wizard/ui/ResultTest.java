/*
 * Fills in the basic wizard as a user would, steps to the end and checks what a caller can read at
 * Finish: field text, conditions, selected values and element ids. It also checks the added file
 * list, where surrounding quotes are removed, and that the original project set on the WizardUI
 * can be read back.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/**
 * Job 13: what the caller reads at Finish is what the user chose on the pages.
 */
public class ResultTest {

	@Test
	public void theCallerReadsTheUsersChoices() {
		WizardHost host = new WizardHost("com.lorridor.test.basic").open();
		try {
			WizardUI ui = host.ui;
			ui.setEditFieldText("name", "blinky");
			Combo board = host.find("p1", Combo.class).get(0);
			WizardHost.select(board, "FRDM");
			WizardHost.click(host.button("p1", "C++"), true);
			// Two Next presses lead to the last page, where Finish must be enabled.
			host.dialog.next();
			host.dialog.next();
			assertTrue(host.dialog.finishButton().isEnabled());

			assertEquals("blinky", ui.getEditFieldText("name"));
			assertTrue(ui.evaluateConditionID("board.frdm"));
			assertTrue(ui.evaluateConditionID("cpp"));
			assertTrue(ui.evaluateConditionID("exceptions"));
			// Given the prefix "board.", the wizard must answer "frdm".
			assertEquals("frdm", ui.getWizardSelection("board."));
			assertEquals("frdm", ui.getRealStringValueSelected("board"));
			assertEquals(Double.valueOf(120), ui.getRealDoubleValueSelected("board"));
			// The choice id "cpp" belongs to element "lang"; an element id gives null and an
			// unknown id gives "".
			assertEquals("lang", ui.getUIElementID("cpp"));
			assertNull(ui.getUIElementID("lang"));
			assertEquals("", ui.getUIElementID("nothing"));

			// Quotes are removed only when they surround the name, so "\"half.c" keeps its lone
			// quote.
			ui.setAddedFileList(new String[] { "\"src/main.c\"", "\"half.c", "inc/main.h" });
			assertEquals("[src/main.c, \"half.c, inc/main.h]", ui.getAddedFileList().files.toString());
			// Setting null must clear the list.
			ui.setAddedFileList(null);
			assertNull(ui.getAddedFileList());
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky");
			ui.setOriginalProject(project);
			assertSame(project, ui.getOriginalProject());
		} finally {
			host.close();
		}
	}
}
