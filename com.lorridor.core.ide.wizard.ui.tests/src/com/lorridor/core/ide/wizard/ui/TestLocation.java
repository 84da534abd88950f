package com.lorridor.core.ide.wizard.ui;

/**
 * A caller's IExternalElementsLocation: maps a name to a folder under the test folder.
 */
public class TestLocation implements IExternalElementsLocation {
	@Override
	public String[] getExternalPaths(String name) {
		return new String[] { System.getenv("LORRIDOR_TEST_DIR") + "/" + name };
	}
}
