/*
 * Contributor hook that validates an imported file, returning a message string.
 */
package com.lorridor.core.ide.wizard.internal;

import java.io.File;

public interface IBrowseValidationContributor extends IValidationContributor {

	String validateImportedFile(File importedFile, Object[] params);
	
}
