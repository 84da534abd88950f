package com.lorridor.core.ide.wizard.ui;

import java.util.TreeMap;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

  /**
 * The activator class controls the plug-in life cycle
 */

public class WizardUIPlugin extends AbstractUIPlugin 
{	
	//
	// The plug-in ID
	//
	public static final String PLUGIN_ID = "com.lorridor.core.ide.wizard.ui"; //$NON-NLS-1$
	
	// The shared instance
	private static WizardUIPlugin plugin;
	
	private static TreeMap<String, WizardInfo> sCache = new TreeMap<String, WizardInfo>();
	/**
	 * The constructor
	 */
	public WizardUIPlugin() {
		super();
	}

	 /**
     * Called when this plugin is started
     */
    public void start(BundleContext context) throws Exception { 
        super.start(context); 
        plugin = this;
        // Checked only when assertions are enabled.
        assert (context.getBundle().getSymbolicName().equals(PLUGIN_ID)); 
    }
 
    /**
     * Called when this plugin is stopped
     */
    public void stop(BundleContext context) throws Exception { 
        plugin = null; 
        super.stop(context); 
    } 

    /**
     * Returns the singleton instance of the plugin.
     */ 
    public static WizardUIPlugin getDefault() { 
        return plugin; 
    }

	
	/**
	 * The WizardInfo is cached per ui_id and shared by every WizardUI created for it. A failed
	 * lookup caches null, so the next call loads again. ui_id must not be null, because TreeMap
	 * rejects null keys.
	 */
	public static WizardUI createWizardUI(final String ui_id) 
	{				
		WizardInfo info = sCache.get(ui_id);
		
		if (info == null) 
		{
			info = ExtensionLoader.loadWizardExtension(ui_id);
			sCache.put(ui_id, info);
		}
		
		WizardUI result = null;
		
		if (info != null) 		
			result = new WizardUI(info);		
		else 
		    Logger.logError("Could not find wizard.ui extension with id '" + ui_id + "'", null); //$NON-NLS-1$ //$NON-NLS-2$
		
 		return result;		
	}
		
}
