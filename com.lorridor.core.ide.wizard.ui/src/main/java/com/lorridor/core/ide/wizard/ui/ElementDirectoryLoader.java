package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.VariablesScope;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;

import java.io.File;
import java.util.ArrayList;

/**
 * Element choice loader for a combo box. The choices are the names, without extension,
 * of the entries of the folder given by the "directory" argument; each choice is also
 * registered as a runtime variable named by the "variable" argument.
 */
public class ElementDirectoryLoader implements IElementChoiceLoader {
	/**
	 * Builds the element choices from the directory listing.
	 */
	public ArrayList<UIElement.ElementChoice> getElementChoices(WizardUI wizardUI,
			ArrayList<UIElement.ValidationArgument> arglist) throws WizardException {
		// At least two arguments are required, but only those named "directory" and "variable" are
		// used; a later duplicate overrides an earlier one.
		if( arglist.size() < 2 ) /* Zero length path default */
			throw new WizardException("Runtime element argument list should at least of size 2!");
		
		String directoryName = "";
		String variableName = "";
		
		/* Reads Directory  */
		for(int i = 0; i < arglist.size(); i++) {
			if( arglist.get(i).name.equals("directory") )
				directoryName = arglist.get(i).value;
			if( arglist.get(i).name.equals("variable") )
				variableName = arglist.get(i).value;
		}
		
		
		if( (variableName.length() == 0) || (directoryName.length() == 0) )
			throw new WizardException("Directory and variable name should not be emtpy for the directory Runtime Element!");
		
		/* Gets file listing of a directory */
		ArrayList<UIElement.ElementChoice> userDefinedPresetChoices = new ArrayList<UIElement.ElementChoice>();
		VariablesScope variables = new VariablesScope(wizardUI);
		// Variables in the directory string are resolved before listing.
		File dir = new File(variables.evaluateString(directoryName));
		
		/* Make element choices */
		String[] children = dir.list();
		// File.list returns null when the path is not a readable directory; the choice list is
		// then empty.
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				String filename = children[i];
				// Only the last extension is removed: "a.b.xml" gives "a.b", and ".cfg" gives an
				// empty name. "x.c" and "x.h" give two identical choices.
				int dotIndex = filename.lastIndexOf(".");
				String filenames = dotIndex >= 0 ? filename.substring(0,dotIndex) : filename;	
				// The choice id and its name are the same stem.
				UIElement.ElementChoice choice = new ElementChoice(filenames,filenames,true);
				choice.subItems = new ArrayList<UIElement.ElementChoice>();
				userDefinedPresetChoices.add(choice);
				if( wizardUI != null )
					wizardUI.getWizardInfo().addRuntimeVariables(variableName, filenames, filenames);
			}
		}
		return userDefinedPresetChoices;
	}
}
