/*
 * Validation contributor for the example's pages. Each validator returns null when the input
 * passes, or a message starting with ERROR or WARNING. The combo, check box and link callbacks
 * only print to standard output, and setContext keeps nothing. So no instance holds state between
 * calls.
 */
package com.lorridor.example;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

import com.lorridor.core.ide.wizard.internal.IBrowseValidationContributor;
import com.lorridor.core.ide.wizard.internal.ICheckBoxContributor;
import com.lorridor.core.ide.wizard.internal.IComboBoxContributor;
import com.lorridor.core.ide.wizard.internal.IEditTextValidationContributor;
import com.lorridor.core.ide.wizard.internal.ILinkContributor;
import com.lorridor.core.ide.wizard.internal.IRadioValidationContributor;
import com.lorridor.core.ide.wizard.ui.WizardUI;

/**
 * The example's validation contributor for its project and device pages.
 */
public class ExampleContributor implements IEditTextValidationContributor, IRadioValidationContributor,
		IBrowseValidationContributor, IComboBoxContributor, ICheckBoxContributor, ILinkContributor {

	/**
	 * No state is stored, so the order of calls to this and the other methods does not matter.
	 */
	@Override
	public void setContext(WizardUI ui, Object[] args) {
	}

	@Override
	public String validateEditText(String text, ArrayList<String> matches, WizardUI ui) {
		// Spaces are checked first, so a long name with a space gets the error rather than the
		// warning. For example, "my project" is an error, a 25-character name without spaces is a
		// warning, and exactly 20 characters passes.
		if (text.contains(" ")) //$NON-NLS-1$
			return ERROR + "A project name must not contain spaces";
		if (text.length() > 20)
			return WARNING + "A long project name makes long paths";
		return null;
	}

	/** C++ is not offered for the TWR-K60 board (the first argument is the board's text). */
	@Override
	public String validateRadioGroupChoice(Button selectedRadio, Object[] params) {
		// The length check makes an empty argument array pass instead of failing. Only the C++
		// choice with board text "TWR-K60" is an error; any other language or board gives null.
		if ("C++".equals(selectedRadio.getText()) && params.length > 0 && "TWR-K60".equals(params[0])) //$NON-NLS-1$ //$NON-NLS-2$
			return ERROR + "C++ is not supported on TWR-K60";
		return null;
	}

	@Override
	public String validateImportedFile(File importedFile, Object[] params) {
		// File.canWrite also gives false for a path that does not exist, so such a path gets the
		// warning too.
		return importedFile.canWrite() ? null : WARNING + "The folder is read-only";
	}

	@Override
	public void performSelectionChangedAction(Combo comboBox, String fieldID, WizardUI ui) {
		// Prints the field id and the chosen item, for example "board selected: TWR-K60".
		System.out.println(fieldID + " selected: " + comboBox.getText()); //$NON-NLS-1$
	}

	@Override
	public void performCheckSelectionChangedAction(Button checkBox, String fieldID, WizardUI ui) {
		// Prints the field id and whether the box is now checked.
		System.out.println(fieldID + " checked: " + checkBox.getSelection()); //$NON-NLS-1$
	}

	@Override
	public void performLinkAction(WizardUI ui) {
		// The link only prints a naming hint; the UI is not touched.
		System.out.println("A project name is made of letters, digits and underscores");
	}
}
