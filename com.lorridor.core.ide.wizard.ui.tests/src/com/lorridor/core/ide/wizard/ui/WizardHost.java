package com.lorridor.core.ide.wizard.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A caller's wizard, as a client plug-in writes it, opened without blocking on the workbench window.
 */
public class WizardHost extends Wizard {
	public final WizardUI ui;
	public WizardDialog dialog;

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
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), this);
		dialog.setBlockOnOpen(false);
		dialog.open();
		flush();
		return this;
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
