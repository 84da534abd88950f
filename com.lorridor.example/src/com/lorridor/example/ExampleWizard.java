/*
 * Lays out its pages through WizardUI and lets the UI adjust Next and Back. At Finish it loads a
 * result XML file into a variable group, puts it into a scope over the same UI and prints each
 * variable as name=value in file order. Because the UI outlives page changes, values reflect the
 * fields as they stand at Finish.
 */
package com.lorridor.example;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.Bundle;

import com.lorridor.core.ide.wizard.internal.VariablesGroup;
import com.lorridor.core.ide.wizard.internal.VariablesScope;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.ide.wizard.ui.WizardUIPlugin;
import com.lorridor.core.ide.wizard.ui.WizardXMLElement;

/**
 * The caller's wizard: its pages come from the wizardUI extension; at Finish it prints the
 * variables of the result file, evaluated in the wizard's final state.
 */
public class ExampleWizard extends Wizard {
	/**
	 * Used here and by ExampleApplication's -possibilities option, so both read the same wizard
	 * definition.
	 */
	public static final String WIZARD_ID = "com.lorridor.example.wizard"; //$NON-NLS-1$

	/**
	 * One UI per wizard instance; the page methods and the Finish evaluation all share it.
	 */
	private final WizardUI ui = WizardUIPlugin.createWizardUI(WIZARD_ID);

	public ExampleWizard() {
		setWindowTitle("New Example Project");
		// Set in the constructor, so it applies before addPages builds the pages.
		ui.setShowSteps(true);
	}

	@Override
	public void addPages() {
		ui.addPages(this);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// The page the base Wizard would pick is handed to the UI, which may substitute another.
		return ui.adjustNextPage(super.getNextPage(page));
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return ui.adjustPreviousPage(super.getPreviousPage(page));
	}

	@Override
	public boolean performFinish() {
		try {
			Bundle bundle = Platform.getBundle("com.lorridor.example"); //$NON-NLS-1$
			// When LORRIDOR_WIZARD_RESULT is set, it names the result file. Otherwise the bundle's
			// result.xml is used, turned into a local file by FileLocator.toFileURL.
			String path = System.getenv("LORRIDOR_WIZARD_RESULT"); //$NON-NLS-1$
			File file = path != null ? new File(path)
					: new File(FileLocator.toFileURL(bundle.getEntry("result.xml")).getPath()); //$NON-NLS-1$
			VariablesGroup variables = new VariablesGroup();
			variables.addVariables(WizardXMLElement.createFromXMLFile(file, bundle));
			VariablesScope scope = new VariablesScope(ui);
			// The group must be entered before evaluating, or ${name} would stay unresolved.
			scope.enterNestedScope(variables);
			for (int i = 0; i < variables.getSize(); i++) {
				String name = variables.getElement(i).getName();
				System.out.println(name + "=" + scope.evaluateString("${" + name + "}")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
