package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
			IWizardPage[] pages = host.getPages();
			assertEquals(3, pages.length);
			assertEquals("p3", ((Page) pages[2]).getPageInfo().getPageID());
			assertEquals("Project (step 1 of 2)", host.dialog.getCurrentPage().getTitle());
			assertEquals("demo", host.ui.getEditFieldText("name"));
			assertTrue(host.ui.evaluateConditionID("c"));
		} finally {
			host.close();
		}
	}

	@Test
	public void aDefinitionWithoutPagesIsLoggedAndGivesNull() {
		try (LogRecorder log = new LogRecorder()) {
			assertNull(WizardUIPlugin.createWizardUI("com.lorridor.test.nopages"));
			assertTrue(log.messages(), log.messages().contains("Missing element <pages> in <extension>"));
			assertNotNull(log.statuses.get(0).getException());
		}
	}
}
