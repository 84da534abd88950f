/*
 * Lists the combinations of values that a definition's conditions allow, without opening a page,
 * and applies chosen ones to a WizardUI. getUIValuePossibilities returns them all at once.
 * getInitialPossibilities instead gives the elements in order: generatePossibility expands one
 * element from a partial combination, and generateRemainingDefaults fills the rest with defaults.
 * apply then sets the values, so conditions and fields can be read back.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

import com.lorridor.core.ide.wizard.ui.WizardUI.Possibility;
import com.lorridor.core.ide.wizard.ui.WizardUI.UIPossibility;

/**
 * Job 12: every combination of values that the wizard's conditions allow, without opening it.
 */
public class PossibilitiesTest {

	@Test
	public void everyAllowedCombinationIsListedAndCanBeApplied() {
		WizardUI ui = WizardUIPlugin.createWizardUI("com.lorridor.test.basic");
		Possibility[] all = ui.getUIValuePossibilities();
		String listed = Arrays.toString(all);
		// The basic definition must give 12 combinations; the first uses board FRDM, language C
		// and exceptions on.
		assertEquals(listed, 12, all.length);
		assertTrue(listed, listed.startsWith("[[Project name: : test, Board: : FRDM, Language : C, Exceptions : true], "));
		assertTrue(listed, listed.contains("[Project name: : test, Board: : TWR, Language : C++, Enable RTTI : false, Exceptions : true]"));
		// No C combination may carry an RTTI entry.
		assertFalse("RTTI is disabled for C", listed.contains("Language : C, Enable RTTI"));

		// Only the combination with TWR, C++, RTTI on and exceptions off is applied.
		for (Possibility possibility : all)
			if (possibility.toString().contains("TWR, Language : C++, Enable RTTI : true, Exceptions : false")) {
				ui.apply(possibility);
				assertTrue(ui.evaluateConditionID("isCpp"));
				assertTrue(ui.evaluateConditionID("rtti"));
				assertFalse(ui.evaluateConditionID("exceptions"));
				assertEquals("test", ui.getEditFieldText("name"));
			}
	}

	@Test
	public void stepByStepWithDefaultsForTheRest() {
		WizardUI ui = WizardUIPlugin.createWizardUI("com.lorridor.test.basic");
		// The elements come back in page order; removeFirst takes the project name first and the
		// board second.
		LinkedList<UIPossibility> rest = ui.getInitialPossibilities();
		ArrayList<Possibility> results = new ArrayList<Possibility>();
		// Expanding the name from an empty combination gives one result, which the board is then
		// expanded from.
		ui.generatePossibility(new Possibility(), results, rest.removeFirst());
		ArrayList<Possibility> boards = new ArrayList<Possibility>();
		ui.generatePossibility(results.get(0), boards, rest.removeFirst());
		// Each board value gives a separate combination built on the name "test".
		assertEquals("[[Project name: : test, Board: : FRDM], [Project name: : test, Board: : TWR]]", boards.toString());

		Possibility first = boards.get(0);
		// generateRemainingDefaults must add language, RTTI and exceptions to the FRDM
		// combination, using each element's default.
		ui.generateRemainingDefaults(first, rest);
		assertEquals("[Project name: : test, Board: : FRDM, Language : C, Enable RTTI : true, Exceptions : true]", first.toString());
		ui.apply(first);
		assertTrue(ui.evaluateConditionID("board.frdm"));
		assertTrue(ui.evaluateConditionID("c"));
	}

	@Test
	public void hiddenChoicesGiveNoCombinations() {
		// M7 is offered only with C++, so there are five combinations instead of six.
		WizardUI ui = WizardUIPlugin.createWizardUI("com.lorridor.test.hidden");
		String listed = Arrays.toString(ui.getUIValuePossibilities());
		assertEquals("[[Language : C, Core : M0], [Language : C, Core : M4], [Language : C++, Core : M0], "
				+ "[Language : C++, Core : M4], [Language : C++, Core : M7]]", listed);
		LinkedList<UIPossibility> rest = ui.getInitialPossibilities();
		ArrayList<Possibility> languages = new ArrayList<Possibility>();
		ui.generatePossibility(new Possibility(), languages, rest.removeFirst());
		ArrayList<Possibility> cores = new ArrayList<Possibility>();
		// Expanding the cores from a combination that holds C must leave out M7.
		ui.generatePossibility(languages.get(0), cores, rest.removeFirst());
		assertEquals("[[Language : C, Core : M0], [Language : C, Core : M4]]", cores.toString());
	}
}
