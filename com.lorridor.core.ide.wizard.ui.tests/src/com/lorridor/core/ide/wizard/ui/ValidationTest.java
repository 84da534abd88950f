/*
 * Opens the validation test wizard through WizardHost, changes its fields as a user would, and
 * checks each page's error and warning text, field decorations, completeness and Next button. It
 * also checks what TestContributor recorded. Each test opens its own host and closes it in
 * finally, so a failed assertion still closes the dialog.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.junit.Test;

/**
 * Jobs 7 and 8: condition-based messages, the contributors of the wizardValidate extension point,
 * and the browse group's checks.
 */
public class ValidationTest {

	/** An answer without text after a prefix is refused: SWT hands the exception to the workbench's handler, which logs it. */
	private static void assertRefused(WizardUI ui, String answer, String message) {
		// Only statuses logged while the field is being set are looked at. The first
		// IllegalArgumentException found decides the outcome, and the return skips the failure.
		try (LogRecorder log = new LogRecorder()) {
			ui.setEditFieldText("code", answer);
			for (IStatus status : log.statuses)
				if (status.getException() instanceof IllegalArgumentException) {
					assertEquals(message, status.getException().getMessage());
					return;
				}
			// Reached when no logged status carries an IllegalArgumentException; the logged
			// messages are shown to explain what happened instead.
			fail("accepted " + answer + ": " + log.messages());
		}
	}

	/**
	 * assertSame below needs the decorator to hold this very Image from the shared registry.
	 */
	private static Image image(String decoration) {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(decoration).getImage();
	}

	/**
	 * An id that is not among the page's validated elements gives null here, and the test then
	 * stops with a NullPointerException.
	 */
	private static ControlDecoration decorator(Page page, String id) {
		return page.validatedElements.get(id).decorator;
	}

	@Test
	public void messagesComeFromConditionsAndContributors() {
		// Clears calls left over from other tests.
		TestContributor.calls.clear();
		WizardHost host = new WizardHost("com.lorridor.test.validation").open();
		try {
			WizardUI ui = host.ui;
			Page page = host.page("v1");
			assertNull(page.getErrorMessage());
			assertTrue(page.isPageComplete());

			// A blank name trips the condition message "Name required", which blocks both page
			// completion and Next.
			ui.setEditFieldText("name", " ");
			assertEquals("Name required", page.getErrorMessage());
			assertSame(image(FieldDecorationRegistry.DEC_ERROR), decorator(page, "name").getImage());
			assertFalse(page.isPageComplete());
			assertFalse(host.dialog.nextButton().isEnabled());
			ui.setEditFieldText("name", "demo");
			assertNull(page.getErrorMessage());

			ui.setEditFieldText("code", "ERROR__Bad code");
			assertEquals("Bad code", page.getErrorMessage());
			assertFalse(page.isPageComplete());
			// The contributor received the code text and the match list [demo], which holds the
			// name set just before.
			assertTrue(TestContributor.calls.contains("edit ERROR__Bad code [demo]"));
			// A warning answer shows as the page message with WARNING type and leaves the page
			// complete.
			ui.setEditFieldText("code", "WARNING__Odd code");
			assertNull(page.getErrorMessage());
			assertEquals("Odd code", page.getMessage());
			assertEquals(IMessageProvider.WARNING, page.getMessageType());
			assertTrue(page.isPageComplete());
			// With the code warning still in place, a blank name must still show its error, and
			// the code field keeps its warning decoration.
			ui.setEditFieldText("name", " ");
			assertEquals("a warning elsewhere hides no error", "Name required", page.getErrorMessage());
			assertFalse(page.isPageComplete());
			assertTrue(decorator(page, "code").isVisible());
			assertSame(image(FieldDecorationRegistry.DEC_WARNING), decorator(page, "code").getImage());
			ui.setEditFieldText("name", "demo");
			// Both answers come from TestContributor. The wizard refuses them with an
			// IllegalArgumentException: one has no prefix, the other has an empty error.
			assertRefused(ui, "plain", "Validation result requires appropriate prefix");
			assertRefused(ui, "ERROR__", "Cannot provide empty error");
			// The contributor returns null for "ok", which clears the code field's message before
			// the radio checks.
			ui.setEditFieldText("code", "ok");

			assertFalse("an error answer disables the radio", host.button("v1", "Safe start").isEnabled());
			assertTrue(host.button("v1", "Fast start").isEnabled());
			WizardHost.click(host.button("v1", "Safe"), true);
			assertTrue(page.isPageComplete());
			// The page's first combo, whose id is "board" (as the recorded call "combo board TWR"
			// shows).
			Combo board = host.find("v1", Combo.class).get(0);
			WizardHost.select(board, "TWR");
			assertTrue(TestContributor.calls.contains("combo board TWR"));
			// After choosing TWR, the selected "Safe" radio meets the contributor's rule, so its
			// error becomes the page error.
			assertEquals("Safe needs FRDM", page.getErrorMessage());
			assertFalse(page.isPageComplete());

			WizardHost.click(host.button("v1", "Option"), true);
			assertTrue(TestContributor.calls.contains("check opt true"));
			TestContributor.calls.clear();
			// Fires the link as a click would. The contributor first receives its context, whose
			// arguments hold the board selection, and then the link action.
			host.find("v1", Link.class).get(0).notifyListeners(SWT.Selection, null);
			assertEquals("[context[" + ui.getWizardSelection("board") + "], link]", TestContributor.calls.toString());
		} finally {
			host.close();
		}
	}

	@Test
	public void theBrowseGroupChecksThePath() throws Exception {
		// Both files go under LORRIDOR_TEST_DIR/browse, so source and header share the folder used
		// below.
		File source = WizardHost.writeFile("browse/main.c", "int main;");
		File header = WizardHost.writeFile("browse/main.h", "int main;");
		File dir = source.getParentFile();
		TestContributor.calls.clear();
		WizardHost host = new WizardHost("com.lorridor.test.validation").open();
		try {
			WizardUI ui = host.ui;
			Page files = host.page("v2");
			// Before anything is typed, the empty path is already an error.
			assertEquals("File or folder not specified", files.getErrorMessage());
			ui.setEditFieldText("file", dir.getPath());
			assertEquals("This is a folder. Please, choose a file.", files.getErrorMessage());
			// A name in an existing folder that itself does not exist.
			ui.setEditFieldText("file", dir.getPath() + "/none.c");
			assertEquals("File or folder does not exist", files.getErrorMessage());
			ui.setEditFieldText("file", source.getPath());
			assertNull(files.getErrorMessage());
			assertNull(files.getMessage());
			// The contributor got the file and, as its arguments, the typed path.
			assertTrue(TestContributor.calls.contains("file main.c [" + source.getPath() + "]"));
			// The header's warning shows as the page message and decoration, but the page stays
			// complete.
			ui.setEditFieldText("file", header.getPath());
			assertEquals("a header", files.getMessage());
			assertSame(image(FieldDecorationRegistry.DEC_WARNING), decorator(files, "file").getImage());
			assertTrue(files.isPageComplete());

			Page folders = host.page("v3");
			ui.setEditFieldText("dir", source.getPath());
			assertEquals("This is a file. Please, choose a folder.", folders.getErrorMessage());
			// Unchecking the group's check box drops its error; checking it again validates the
			// path anew.
			WizardHost.click(host.button("v3", "Use a folder"), false);
			assertNull("a disabled group is not validated", folders.getErrorMessage());
			WizardHost.click(host.button("v3", "Use a folder"), true);
			assertEquals("This is a file. Please, choose a folder.", folders.getErrorMessage());
		} finally {
			host.close();
		}
	}
}
