package com.lorridor.core.ide.wizard.ui;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.SAXException;

/**
 * Loads wizard extensions.
 * Converts the IExtension type used by the Eclipse extension point reading
 * to a temporary format used then by the wizard UI builder.
 */
class ExtensionLoader {
	/** Name of the extension point defined for the wizard UI plugin */
	private static final String WIZARD_UI_EXTENSION_NAME = "wizardUI"; //$NON-NLS-1$
	/** String for ending extensions ID if it is a fragment definition */
	private static final String DOT_FRAGMENT = ".fragment"; //$NON-NLS-1$
	
	/**
	 * Looks up the extension registry to find the extension with matching ID.
	 * If the extension is found, calls the factory function on the XML input and 
	 * returns the result of the WizardInfo factory.
	 * All the fragment extensions for the same ID are combined with the main wizard info
	 * through the loadAdditional call.
	 * @param requestedUI is the ID of the extension to match.
	 */
	public static WizardInfo loadWizardExtension(String requestedUI) {
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint(WizardUIPlugin.PLUGIN_ID, WIZARD_UI_EXTENSION_NAME)
				.getExtensions();
		/* Main wizard info */
		WizardInfo wiz = null;
		/* Wizard fragments */
		ArrayList<IExtension> fragments = new ArrayList<IExtension>();

		for (IExtension extension : extensions) {
			String id = extension.getUniqueIdentifier();
			// The main wizard ID must equal requestedUI exactly; a fragment uses the same ID plus
			// ".fragment", e.g. "x.wiz.fragment" for "x.wiz".
			if( id.equals(requestedUI) ) {
				/* Parse the wizard info, that is the main wizard */
				WizardXMLElement xmlElems = WizardXMLElement.createFromConfigurationElements(extension);
				// A parse failure is logged and leaves wiz null, so fragments are then not merged.
				try {
					wiz = new WizardInfo(xmlElems);
				} catch (WizardException WE) {
					Logger.logError("Error loading wizard UI " + requestedUI + ": " + WE.getMessage(), WE);
				} catch (SAXException saxe) {
					/* Catches SAX parsing exceptions  */
					Logger.logError("Error loading wizard UI " + requestedUI + ": " + saxe.getMessage(), saxe);
				} catch (IOException ioe) {
					/* Catches IO exceptions  */
					Logger.logError("Error loading wizard UI " + requestedUI + ": " + ioe.getMessage(), ioe);
				}
			} else if( id.endsWith(DOT_FRAGMENT) ) {
				/* Fragment if its ID without the extension is equal to the requested ID */
				id = id.substring(0,id.length()-DOT_FRAGMENT.length());
				if( id.equals(requestedUI)) {
					fragments.add(extension);
				}
			}
		}
		
		/* Merges the fragments  */
		if( wiz != null ) {
			// Fragments are merged only after the scan, so registry order between main and
			// fragment extensions does not matter. A failing fragment is logged and the remaining
			// fragments still load.
			for (IExtension extension : fragments) {
				WizardXMLElement xmlElems = WizardXMLElement.createFromConfigurationElements(extension);
				try {
					wiz.loadAdditional(xmlElems);
				} catch (WizardException WE) {
					Logger.logError("Error loading wizard UI " + requestedUI + ": " + WE.getMessage(), WE);
				}
			}
		}
		// Null when no extension matches or the main wizard failed to parse.
		return wiz;
	}
	
}
