/*
 * Returns localized strings by key from a resource bundle loaded once when the class initializes,
 * formatting them with MessageFormat when arguments are given.
 */
package com.lorridor.core.ide.wizard.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.lorridor.core.ide.wizard.ui.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);


    /**
     * Retrieves a message from the resource bundle
     */
    public static String getString( String key,Object[] args ) {
        try {
            String str = RESOURCE_BUNDLE.getString(key);
            MessageFormat formatter = new MessageFormat(str);
            
            // With null arguments the raw pattern is returned unformatted, so its placeholders
            // stay as written.
            if(args==null) return str;
            return formatter.format(args);
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in exclamation marks, e.g. "!title!", instead
            // of an exception.
            return '!' + key + '!';
        }
    }


    /**
     * Do not instantiate, 
     * a Utility Class
     */
    private Messages() {
    }

}
