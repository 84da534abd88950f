/*
 * Subclasses ImportFileDialog with a check based on the file suffix and a list that records
 * performed actions. The dialog is opened without blocking, paths are typed into it, and each step
 * checks the error message, the plain message and whether Finish is enabled. Errors must disable
 * Finish, warnings leave it enabled, and Finish hands the chosen path to performAction once.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.lorridor.core.ide.wizard.internal.IValidationContributor;
import com.lorridor.core.ide.wizard.internal.ImportFileDialog;

/**
 * Job 14: a caller's ImportFileDialog checks the file as it is typed and hands it on at Finish.
 */
public class ImportFileDialogTest {

	/**
	 * isValid returns a message prefixed with IValidationContributor.ERROR or WARNING, or null
	 * when the path passes; performAction only records the name.
	 */
	static class Dialog extends ImportFileDialog {
		final List<String> performed = new ArrayList<String>();

		Dialog() {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "/tmp",
					new String[] { "*.xml" }, "Import", "Import a file", "Choose a file");
		}

		@Override
		protected String isValid(String path) {
			if (path.endsWith(".bad"))
				return IValidationContributor.ERROR + "Bad file";
			if (path.endsWith(".old"))
				return IValidationContributor.WARNING + "Old format";
			return null;
		}

		@Override
		protected void performAction(String fileName) {
			performed.add(fileName);
		}

		/**
		 * Exposes the protected finish button to the test.
		 */
		Button finishButton() {
			return finish;
		}

		/**
		 * Sets the file field, then calls WizardHost.flush before the caller reads the dialog's
		 * messages.
		 */
		void type(String text) {
			fileText.setText(text);
			WizardHost.flush();
		}
	}

	@Test
	public void finishFollowsTheFileChecks() throws Exception {
		File good = WizardHost.writeFile("import/a.xml", "x");
		File bad = WizardHost.writeFile("import/a.bad", "x");
		File old = WizardHost.writeFile("import/a.old", "x");
		File dir = good.getParentFile();
		Dialog dialog = new Dialog();
		// Without this, open() would not return until the dialog closed, and the test could not
		// drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertFalse(dialog.finishButton().isEnabled());
			// The first message has no period; a blank path typed below gives "File not
			// specified." with one.
			assertEquals("File not specified", dialog.getErrorMessage());
			dialog.type(new File(dir, "none.xml").getPath());
			assertEquals("File does not exist.", dialog.getErrorMessage());
			dialog.type(dir.getPath());
			assertEquals("This is a folder, please choose a file.", dialog.getErrorMessage());
			dialog.type(" ");
			assertEquals("File not specified.", dialog.getErrorMessage());
			dialog.type(bad.getPath());
			assertEquals("Bad file", dialog.getErrorMessage());
			assertFalse(dialog.finishButton().isEnabled());
			// A warning must leave no error message, show its text through getMessage and keep
			// Finish enabled.
			dialog.type(old.getPath());
			assertNull(dialog.getErrorMessage());
			assertEquals("Old format", dialog.getMessage());
			assertTrue(dialog.finishButton().isEnabled());
			dialog.type(good.getPath());
			assertEquals("", dialog.getMessage());
			assertTrue(dialog.finishButton().isEnabled());

			// The default button is what Enter activates in the shell.
			assertSame("Enter acts as Finish", dialog.finishButton(), dialog.getShell().getDefaultButton());
			// Firing Selection on Finish must call performAction with the last valid path, once.
			dialog.finishButton().notifyListeners(SWT.Selection, null);
			assertEquals("[" + good.getPath() + "]", dialog.performed.toString());
		} finally {
			dialog.close();
		}
	}
}
