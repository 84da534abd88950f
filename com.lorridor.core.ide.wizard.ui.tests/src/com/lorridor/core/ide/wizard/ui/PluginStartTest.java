/*
 * Checks that the host has started the plug-in, that the plug-in's errors and warnings reach the
 * Eclipse log unless logging is disabled, and that an unknown condition id is traced while the
 * debug option is on. A LogRecorder captures what reaches the log during each test.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.lorridor.core.ide.wizard.internal.ui.Tracing;

/**
 * Job 1: the host starts the plug-in; its logging reaches the Eclipse log; tracing follows the
 * debug option (the tests run with -debug and an options file that sets it).
 */
public class PluginStartTest {

	@Test
	public void theHostStartsThePlugin() {
		WizardUIPlugin plugin = WizardUIPlugin.getDefault();
		assertNotNull(plugin);
		// The bundle must be ACTIVE and have the plug-in id as its symbolic name.
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertEquals(WizardUIPlugin.PLUGIN_ID, plugin.getBundle().getSymbolicName());
	}

	@Test
	public void errorsAndWarningsReachTheLogUnlessDisabled() {
		try (LogRecorder log = new LogRecorder()) {
			Logger.logError("an error", new WizardException("cause"));
			Logger.logWarning("a warning");
			Logger.log(new IllegalStateException("internal"));
			// enable runs in finally, so logging is not left off for later tests if the call
			// throws.
			Logger.disable();
			try {
				Logger.logError("silenced", null);
			} finally {
				Logger.enable();
			}
			// Three messages in order; "silenced" is absent, and a bare exception is logged as
			// "Internal Error" under the plug-in's id.
			assertEquals("an error\na warning\nInternal Error\n", log.messages());
			assertEquals(IStatus.ERROR, log.statuses.get(0).getSeverity());
			assertEquals(IStatus.WARNING, log.statuses.get(1).getSeverity());
			assertEquals(WizardUIPlugin.PLUGIN_ID, log.statuses.get(2).getPlugin());
		}
	}

	@Test
	public void tracingLogsUnknownIdsWhenTheDebugOptionIsOn() {
		// The test run's debug option must have turned tracing on, or the log check below cannot
		// pass.
		assertTrue(Tracing.DEBUG);
		WizardUI ui = WizardUIPlugin.createWizardUI("com.lorridor.test.basic");
		try (LogRecorder log = new LogRecorder()) {
			assertFalse(ui.evaluateConditionID("noSuchCondition"));
			assertTrue(log.messages(), log.messages().contains("Unknown condition id 'noSuchCondition'"));
		}
	}
}
