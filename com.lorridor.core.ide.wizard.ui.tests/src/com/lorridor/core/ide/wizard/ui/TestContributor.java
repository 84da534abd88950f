/*
 * Test contributor for the validation extension point. Its validators answer from plain checks on
 * their input, and every callback except the radio check appends a line to the shared calls list.
 * The tests read that list to see what the wizard passed in and in what order.
 */
package com.lorridor.core.ide.wizard.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

import com.lorridor.core.ide.wizard.internal.IBrowseValidationContributor;
import com.lorridor.core.ide.wizard.internal.ICheckBoxContributor;
import com.lorridor.core.ide.wizard.internal.IComboBoxContributor;
import com.lorridor.core.ide.wizard.internal.IEditTextValidationContributor;
import com.lorridor.core.ide.wizard.internal.ILinkContributor;
import com.lorridor.core.ide.wizard.internal.IRadioValidationContributor;

/**
 * A caller's validation contributor: plain checks on its input; records what it is called with.
 */
public class TestContributor implements IEditTextValidationContributor, IRadioValidationContributor,
		IBrowseValidationContributor, IComboBoxContributor, ICheckBoxContributor, ILinkContributor {
	/**
	 * Static, so every instance and every test shares one list; each test clears it before opening
	 * its wizard so it sees only its own calls.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Override
	public void setContext(WizardUI ui, Object[] args) {
		// Recorded before the link action in ValidationTest, which checks this order.
		calls.add("context" + Arrays.toString(args));
	}

	/** The text itself is the answer when it starts with a prefix or reads "plain". */
	@Override
	public String validateEditText(String text, ArrayList<String> matches, WizardUI ui) {
		// The match list is printed in List form, for example "[demo]".
		calls.add("edit " + text + " " + matches);
		// "plain" comes back without a prefix, and an ERROR prefix with no text after it comes
		// back as is. This lets a test check that the wizard refuses such answers. Any other text
		// gives null.
		return text.startsWith(ERROR) || text.startsWith(WARNING) || text.equals("plain") ? text : null;
	}

	@Override
	public String validateRadioGroupChoice(Button radio, Object[] params) {
		// For example, a radio "Safe start" or "Safe" with "TWR" as the first argument gives the
		// error "Safe needs FRDM"; any other pair gives null.
		return radio.getText().startsWith("Safe") && "TWR".equals(params[0]) ? ERROR + "Safe needs FRDM" : null;
	}

	@Override
	public String validateImportedFile(File file, Object[] params) {
		calls.add("file " + file.getName() + " " + Arrays.toString(params));
		// A name ending in ".h" gets a warning; any other file passes.
		return file.getName().endsWith(".h") ? WARNING + "a header" : null;
	}

	@Override
	public void performSelectionChangedAction(Combo combo, String id, WizardUI ui) {
		calls.add("combo " + id + " " + combo.getText());
	}

	@Override
	public void performCheckSelectionChangedAction(Button box, String id, WizardUI ui) {
		calls.add("check " + id + " " + box.getSelection());
	}

	@Override
	public void performLinkAction(WizardUI ui) {
		calls.add("link");
	}
}
