package com.lorridor.core.ide.wizard.ui;

import org.eclipse.core.resources.IResource;

/**
 * Resolver for dynamic variables, that is variables marked with the
 * "dynamic:" prefix and resolved against Eclipse resources.
 */
public interface IDynamicVariable {
	/** All the variables preceded with that will be replaced with a corresponding value  */ 
	public static final String DYNAMIC_VARIABLE_PREFIX = "dynamic:";

	/**
	 * Resolves a dynamic variable using the given Eclipse resource and wizard UI.
	 */
	public String resolveDynamicVariable(
			String name, 
			IResource refToEclipseResource, 
			WizardUI wizUI);
}
