package com.lorridor.example;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import com.lorridor.core.ide.wizard.internal.IValidationContributor;
import com.lorridor.core.ide.wizard.internal.ImportFileDialog;

/**
 * Imports a wizard XML file: an empty file is refused, a file that is not .xml is warned about.
 */
public class ExampleImportDialog extends ImportFileDialog {

	public ExampleImportDialog(Shell shell) {
		super(shell, System.getProperty("user.home"), new String[] { "*.xml", "*.*" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Import", "Import a wizard XML file", "The file's pages are added to the example wizard.");
	}

	@Override
	protected String isValid(String path) {
		if (new File(path).length() == 0)
			return IValidationContributor.ERROR + "The file is empty";
		if (!path.endsWith(".xml")) //$NON-NLS-1$
			return IValidationContributor.WARNING + "This is not an .xml file";
		return null;
	}

	@Override
	protected void performAction(String fileName) {
		System.out.println("import: " + fileName); //$NON-NLS-1$
	}
}
