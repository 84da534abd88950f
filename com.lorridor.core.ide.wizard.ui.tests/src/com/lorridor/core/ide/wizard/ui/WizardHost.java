package com.lorridor.core.ide.wizard.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A caller's wizard, as a client plug-in writes it, opened without blocking on the workbench
 * window, with the user's gestures.
 */
public class WizardHost extends Wizard {
	public final WizardUI ui;
	public Dialog dialog;

	public static class Dialog extends WizardDialog {
		Dialog(Shell shell, Wizard wizard) {
			super(shell, wizard);
		}

		public void next() {
			nextPressed();
			flush();
		}

		public void back() {
			backPressed();
			flush();
		}

		public Button finishButton() {
			return getButton(IDialogConstants.FINISH_ID);
		}

		public Button nextButton() {
			return getButton(IDialogConstants.NEXT_ID);
		}
	}

	public WizardHost(String id) {
		ui = WizardUIPlugin.createWizardUI(id);
		ui.setShowSteps(true);
	}

	@Override
	public void addPages() {
		ui.addPages(this);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return ui.adjustNextPage(super.getNextPage(page));
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return ui.adjustPreviousPage(super.getPreviousPage(page));
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	public WizardHost open() {
		dialog = new Dialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), this);
		dialog.setBlockOnOpen(false);
		dialog.open();
		flush();
		return this;
	}

	public Page page(String id) {
		return (Page) getPage(id);
	}

	/** Every control of the given type on the page, in creation order. */
	public <T> List<T> find(String pageId, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(page(pageId).getControl(), type, found);
		return found;
	}

	private static <T> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, found);
	}

	/** The button of the page with that text. */
	public Button button(String pageId, String text) {
		for (Button button : find(pageId, Button.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	/** Selects (or for a check box toggles to the given state) a button as a user click does. */
	public static void click(Button button, boolean selected) {
		if ((button.getStyle() & SWT.RADIO) != 0)
			for (Control sibling : button.getParent().getChildren())
				if (sibling != button && sibling instanceof Button && ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, null);
				}
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, null);
		flush();
	}

	/** Selects the combo's item as a user does. */
	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, null);
		flush();
	}

	/** Writes a file under the tests' folder, LORRIDOR_TEST_DIR, with its parent folders. */
	public static File writeFile(String path, String text) throws IOException {
		File file = new File(System.getenv("LORRIDOR_TEST_DIR"), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	public static void flush() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
	}

	public void close() {
		if (dialog != null)
			dialog.close();
	}
}
