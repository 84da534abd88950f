package com.lorridor.core.ide.wizard.ui;

import org.eclipse.core.resources.IResource;

/**
 * A caller's IDynamicVariable: "probe" is "jlink"; with an original project, its name.
 */
public class TestDynamicVariable implements IDynamicVariable {
	@Override
	public String resolveDynamicVariable(String name, IResource resource, WizardUI ui) {
		if (!"probe".equals(name))
			return null;
		return resource != null ? resource.getName() : "jlink";
	}
}
