/*
 * Builds combo choices from a two-level folder tree. The "directory" argument, after variable
 * expansion, holds subfolders, and each subfolder holds template entries. Each template becomes a
 * choice whose description is the text of its desc.txt, and it is registered as a runtime variable
 * under the "variable" argument. Fewer than two arguments, or an empty directory or variable name,
 * raises a WizardException.
 */
package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.VariablesScope;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ValidationArgument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Element choice loader for templates at run-time.
 * The choices are the template folders found in each subfolder of the specified path,
 * described by their desc.txt file.
 */
public class TemplatesListLoader implements IElementChoiceLoader {


	public ArrayList<ElementChoice> getElementChoices(WizardUI wizardUI,
			ArrayList<ValidationArgument> arglist) throws WizardException {
		
		// Two arguments are not enough by themselves; if neither is named "directory" or
		// "variable", the emptiness check below throws.
		if( arglist.size() < 2 ) /* Zero length path default */
			throw new WizardException("Runtime element argument list should at least of size 2!");
		String directoryVar = "";
		String variableVar = "";
		
		/* Reads Directory  */
		for(int i = 0; i < arglist.size(); i++) {
			// A repeated name overwrites the earlier value, so the last occurrence wins.
			if( arglist.get(i).name.equals("directory") )
				directoryVar = arglist.get(i).value;
			if( arglist.get(i).name.equals("variable") )
				variableVar = arglist.get(i).value;
		}
		if( (variableVar.length() == 0) || (directoryVar.length() == 0) )
			throw new WizardException("Directory and variable name should not be emtpy for the directory Runtime Element!");
		
		/* Gets file listing of a directory */
		ArrayList<UIElement.ElementChoice> userDefinedPresetChoices = new ArrayList<UIElement.ElementChoice>();
		VariablesScope variables = new VariablesScope(wizardUI);
		String sDir = variables.evaluateString(directoryVar);
		File fDir = new File(sDir);
		String[] sSoCDirs = fDir.list();
		File fSubdir;
		// list() gives null when the path is not a readable directory, and an empty list is then
		// returned.
		if (sSoCDirs != null) {
			for (int i=0; i<sSoCDirs.length; i++) {
				fSubdir = new File(sDir + "/" + sSoCDirs[i]);
				// Plain files at the first level are skipped.
				if (fSubdir.isDirectory()) {
					String[] sTemplates = fSubdir.list();
					if (sTemplates != null) {
						for (int j=0; j<sTemplates.length; j++) {
							StringBuffer sbAux = new StringBuffer();
							sbAux.append(sDir).append("/").append(sSoCDirs[i]).append("/").append(sTemplates[j]).append("/desc.txt");
							StringBuffer sDesc = new StringBuffer();
							try {
								BufferedReader reader = new BufferedReader(new FileReader(sbAux.toString()));
								String sLine = reader.readLine();
								// Lines are joined with no separator, so a two-line desc.txt reads
								// as one run of text.
								while (sLine != null) {
									sDesc.append(sLine);
									sLine = reader.readLine();
								}
								reader.close();
							} catch (IOException ioe)
							{
								// Any I/O failure, including a missing desc.txt, appends this
								// fallback, possibly after text that was already read.
								sDesc.append("No description available!");
							}
							// Example: subfolder "K64" and template "Bare_Metal" give the id
							// "com.lorridor.projectWizard.processor.K64.selected_Bare_Metal"
							// and the name "Bare Metal".
							sbAux = new StringBuffer("com.lorridor.projectWizard.processor."	);
							sbAux.append(sSoCDirs[i]);
							sbAux.append(".selected");
							// Underscores become spaces only in the display name; the id keeps the
							// folder name as is.
							String sChoice = sTemplates[j].replace("_", " ");
							ElementChoice choice = new ElementChoice(sbAux.toString()+"_"+sTemplates[j], sChoice, sbAux.toString(), null, sDesc.toString());
							userDefinedPresetChoices.add(choice);
							if (wizardUI != null) {
								// The raw template folder name is registered together with the
								// full choice id.
								wizardUI.getWizardInfo().addRuntimeVariables(variableVar, sTemplates[j], sbAux.toString()+"_"+sTemplates[j]);
							}
						}
					}
				}
			}
		}
		return userDefinedPresetChoices;
	}

}
