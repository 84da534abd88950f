/*
 * Loads wizard definitions by id and checks the pages shown, the step count in the title, an edit
 * field's value and a condition. It also checks that the parsed definition is shared between
 * WizardUI objects for the same id. Broken or unknown definitions must give null and log a message
 * naming the defect.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.wizard.IWizardPage;
import org.junit.Test;

/**
 * Job 2: a client loads a wizard definition by id and shows its pages.
 */
public class LoadWizardTest {

	@Test
	public void pagesOfTheExtensionAndItsFragmentAreShown() {
		WizardHost host = new WizardHost("com.lorridor.test.basic").open();
		try {
			// Three pages must be shown, the third being p3.
			IWizardPage[] pages = host.getPages();
			assertEquals(3, pages.length);
			assertEquals("p3", ((Page) pages[2]).getPageInfo().getPageID());
			// The title of the first page carries the step count.
			assertEquals("Project (step 1 of 2)", host.dialog.getCurrentPage().getTitle());
			assertEquals("demo", host.ui.getEditFieldText("name"));
			assertTrue(host.ui.evaluateConditionID("c"));
		} finally {
			host.close();
		}
	}

	@Test
	public void theDefinitionIsCachedPerId() {
		// Two calls must give distinct WizardUI objects that share one WizardInfo.
		WizardUI first = WizardUIPlugin.createWizardUI("com.lorridor.test.basic");
		WizardUI second = WizardUIPlugin.createWizardUI("com.lorridor.test.basic");
		assertNotSame(first, second);
		assertSame(first.getWizardInfo(), second.getWizardInfo());
	}

	/**
	 * Records the log only while createWizardUI runs, so the message must come from this call.
	 */
	private static void assertRefused(String id, String message) {
		try (LogRecorder log = new LogRecorder()) {
			assertNull(WizardUIPlugin.createWizardUI(id));
			assertTrue(log.messages(), log.messages().contains(message));
		}
	}

	@Test
	public void anUnknownOrMalformedDefinitionIsLoggedAndGivesNull() {
		// Each id names a definition with one defect, paired with the message it must log.
		assertRefused("com.lorridor.test.none", "Could not find wizard.ui extension with id 'com.lorridor.test.none'");
		assertRefused("com.lorridor.test.nopages", "Missing element <pages> in <extension>");
		assertRefused("com.lorridor.test.twopages", "Element <pages> must occur 1 time(s) in <extension>, found 2");
		assertRefused("com.lorridor.test.unknowntag", "Unexpected element <steps> in <extension>");
		assertRefused("com.lorridor.test.missingattr", "Missing required attribute 'title' in element <page> with id 'a'");
		assertRefused("com.lorridor.test.missingattrnoid", "Missing required attribute 'id' in element <page>");
		assertRefused("com.lorridor.test.badtype", "Unknown itemType 'slider'");
		assertRefused("com.lorridor.test.twochildren", "A condition must have exactly one child element");
	}
}
