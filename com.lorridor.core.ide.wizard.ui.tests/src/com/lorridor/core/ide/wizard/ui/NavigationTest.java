/*
 * Drives Next and Back in an opened wizard and checks the current page title, whose step count
 * must include only pages shown now. A C++ page appears only once C++ is clicked, and a default on
 * the last page must be chosen only when that page is reached. A second test sets a device id
 * before opening and checks the page description.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: Next and Back through the caller's wizard skip hidden pages; delayed defaults; steps.
 */
public class NavigationTest {

	/**
	 * The title includes the step count, so comparing it checks both the page and the count.
	 */
	private static String current(WizardHost host) {
		return host.dialog.getCurrentPage().getTitle();
	}

	@Test
	public void hiddenPagesAreSkippedBothWaysAndStepsAreCounted() {
		WizardHost host = new WizardHost("com.lorridor.test.nav").open();
		try {
			assertEquals("Language (step 1 of 2)", current(host));
			host.dialog.next();
			assertEquals("Standard (step 2 of 2)", current(host));
			// "cpp17" is false while C++ is not chosen.
			assertFalse(host.ui.evaluateConditionID("cpp17"));
			host.dialog.back();
			assertEquals("Language (step 1 of 2)", current(host));

			// Clicking C++ shows its page, so the count goes from 2 to 3.
			WizardHost.click(host.button("n1", "C++"), true);
			assertEquals("Language (step 1 of 3)", current(host));
			host.dialog.next();
			assertEquals("C++ (step 2 of 3)", current(host));
			host.dialog.next();
			assertEquals("Standard (step 3 of 3)", current(host));
			assertTrue("the delayed default is chosen on arrival", host.ui.evaluateConditionID("cpp17"));
			host.dialog.back();
			host.dialog.back();
			assertEquals("Language (step 1 of 3)", current(host));
		} finally {
			host.close();
		}
	}

	@Test
	public void theProcessorFillsTheDescription() {
		// setDeviceId is called before open, so the page must show it in its description when it
		// is first built.
		WizardHost host = new WizardHost("com.lorridor.test.nav");
		host.ui.setDeviceId("MK64FN1M0");
		host.open();
		try {
			assertEquals("Target MK64FN1M0", host.dialog.getCurrentPage().getDescription());
		} finally {
			host.close();
		}
	}
}
