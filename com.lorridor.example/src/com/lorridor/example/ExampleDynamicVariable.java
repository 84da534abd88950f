package com.lorridor.example;

import org.eclipse.core.resources.IResource;

import com.lorridor.core.ide.wizard.ui.IDynamicVariable;
import com.lorridor.core.ide.wizard.ui.WizardUI;

/**
 * ${dynamic:user}: the name of the user who runs the wizard.
 */
public class ExampleDynamicVariable implements IDynamicVariable {
	@Override
	public String resolveDynamicVariable(String name, IResource resource, WizardUI ui) {
		return "user".equals(name) ? System.getProperty("user.name") : null; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
