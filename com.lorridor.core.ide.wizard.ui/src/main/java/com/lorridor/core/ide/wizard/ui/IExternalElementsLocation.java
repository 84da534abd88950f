package com.lorridor.core.ide.wizard.ui;

/**
 * Provides the locations of the external resources manipulated by the wizards.
 */
public interface IExternalElementsLocation {
	/**
	 * Returns the list of paths for the the wizard file based on the specified resource string.
	 * @param resourcename is the string to identify the resources.
	 */
	public String[] getExternalPaths(String resourcename);
}
