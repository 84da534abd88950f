/*
 * Checks choices that are listed from files and folders when the page is built, and listed again
 * when the combo is pressed. The test writes presets and template folders, opens the page and
 * compares sorted combo items, choice ids, content help and the runtime variables made for each
 * choice. It then changes the folders and sends MouseDown, then reopens the wizard, to check that
 * vanished entries disappear and new ones appear.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

import com.lorridor.core.ide.wizard.internal.VariablesGroup;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;

/**
 * Job 9: choices listed from folders when the page is built, and refreshed when the combo is
 * pressed.
 */
public class RuntimeChoicesTest {

	/**
	 * Sorts a copy of the items so the order of the folder listing does not matter.
	 */
	private static String items(Combo combo) {
		String[] items = combo.getItems();
		Arrays.sort(items);
		return Arrays.toString(items);
	}

	@Test
	public void foldersGiveChoicesAndVariables() throws Exception {
		// Expected names: "b.cfg.txt" shows as "b.cfg", the folder "Bare_Metal" as "Bare Metal",
		// and the file readme.txt adds no template.
		File a = WizardHost.writeFile("presets/a.cfg", "");
		WizardHost.writeFile("presets/b.cfg.txt", "");
		WizardHost.writeFile("templates/K64/Bare_Metal/desc.txt", "Bare metal\napplication");
		// RTOS gets a folder but no description, which must give "No description available!".
		new File(System.getenv("LORRIDOR_TEST_DIR"), "templates/K64/RTOS").mkdirs();
		WizardHost.writeFile("templates/readme.txt", "");

		WizardHost host = null;
		try (LogRecorder log = new LogRecorder()) {
			host = new WizardHost("com.lorridor.test.runtime").open();
			List<Combo> combos = host.find("r1", Combo.class);
			Combo preset = combos.get(0);
			assertEquals("[a, b.cfg, none]", items(preset));
			assertEquals("[Bare Metal, RTOS, blank]", items(combos.get(1)));
			// The replace puts the two list items in one order whichever way they were listed.
			assertEquals("[a, b.cfg]", Arrays.toString(host.find("r1", org.eclipse.swt.widgets.List.class).get(0).getItems()).replace("b.cfg, a", "a, b.cfg"));
			assertTrue(log.messages(), log.messages().contains("Exception while creating controls for wizard page"));
			// A runtime element with too few arguments logs this exception, but the rest of the
			// page is still built.
			assertEquals("Runtime element argument list should at least of size 2!", log.statuses.get(0).getException().getMessage());

			String tpl = "com.lorridor.projectWizard.processor.K64.selected";
			for (ElementChoice choice : host.ui.getWizardInfo().getPage("r1").getUIElements().get(1).getElementChoices())
				if (choice.name.equals("RTOS")) {
					// A template choice's id is the processor prefix joined with "_" and the
					// folder name.
					assertEquals(tpl + "_RTOS", choice.id);
					assertEquals("No description available!", choice.contentHelp);
				} else if (choice.name.equals("Bare Metal"))
					assertEquals("Bare metalapplication", choice.contentHelp);
			StringBuilder variables = new StringBuilder();
			VariablesGroup runtime = host.ui.getWizardInfo().getRuntimeVariables();
			// The variable made for the presets must map choice a to the value a.
			for (int i = 0; i < runtime.getSize(); i++)
				if (runtime.getElement(i).getName().equals("presetVar"))
					runtime.getElement(i).forEachCondition((condition, value) -> variables.append(condition + "=" + value + ";"));
			assertTrue(variables.toString(), variables.toString().contains("a=a;"));

			// a is selected, c.x is added and a.cfg is deleted; MouseDown must then list the
			// folder again.
			WizardHost.select(preset, "a");
			WizardHost.writeFile("presets/c.x", "");
			a.delete();
			preset.notifyListeners(SWT.MouseDown, null);
			assertEquals("[b.cfg, c, none]", items(preset));
			WizardHost.select(preset, "c");
			// The deleted a must not stay selected.
			assertFalse("the vanished choice is no longer selected", host.ui.evaluateConditionID("a"));
			assertTrue(host.ui.evaluateConditionID("c"));
		} finally {
			if (host != null)
				host.close();
		}
		// c.x is deleted while the page is open; only the rebuilt page must stop offering it.
		host = new WizardHost("com.lorridor.test.runtime").open();
		try {
			new File(System.getenv("LORRIDOR_TEST_DIR"), "presets/c.x").delete();
			host.close();
			host = new WizardHost("com.lorridor.test.runtime").open();
			assertEquals("a vanished choice is gone when the page is built again", "[b.cfg, none]", items(host.find("r1", Combo.class).get(0)));
		} finally {
			host.close();
		}
	}

	@Test
	public void refreshedTemplatesFollowTheFoldersAndTheProcessor() throws Exception {
		// Templates exist for K66 and K64, but only K66's USB Host is expected at first.
		File usb = WizardHost.writeFile("refreshed/K66/USB_Host/desc.txt", "USB host");
		WizardHost.writeFile("refreshed/K64/Bare_Metal/desc.txt", "Bare metal");
		WizardHost host = new WizardHost("com.lorridor.test.templates").open();
		try {
			Combo tpl = host.find("t1", Combo.class).get(0);
			assertEquals("[USB Host, blank]", items(tpl));
			usb.delete();
			usb.getParentFile().delete();
			// After the USB_Host folder is deleted, MouseDown must leave only "blank".
			tpl.notifyListeners(SWT.MouseDown, null);
			assertEquals("[blank]", items(tpl));
			// The K64 template added and then removed after a refresh never shows up, because
			// K64's templates are not offered here.
			File extra = WizardHost.writeFile("refreshed/K64/Extra/desc.txt", "Extra");
			tpl.notifyListeners(SWT.MouseDown, null);
			extra.delete();
			extra.getParentFile().delete();
			assertEquals("another processor's template is not offered", "[blank]", items(tpl));
		} finally {
			host.close();
		}
	}
}
