package com.lorridor.core.ide.wizard.ui;

import com.lorridor.derivative.npw.ProjectNamePage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.variables.VariablesPlugin;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * General wizard utilities.
 */
public class WizardUtils  
{	
	/**
	 * External XML elements loader.
	 */
	public interface IExternalXMLLoader 
	{
		/**
		 * Loads external XML element.
		 * @param extensionRoot extension XML root element to load
		 * @throws WizardException
		 */
		void loadExternalXML(WizardXMLElement extensionRoot) throws WizardException;
	}
	
	/**
	 * XML files name filter.
	 */
	public static class XMLFilter implements FilenameFilter 
	{
		public boolean accept(File dir, String name) 
		{
			// dotPos > 0 rejects a name that is only ".xml". The extension test ignores case.
			int dotPos = name.lastIndexOf('.');
			if (dotPos > 0) 
			{
				String ext = name.substring(dotPos);
					return ext.equalsIgnoreCase(".xml"); //$NON-NLS-1$
			}	
			return false;
		}
	}		
	
	/**
	 * Loads external elements (XML files).
	 * @param externalXMLDirectories list of directories with XML files
	 * @param externalXMLFiles list of XML files
	 * @param bundle the source of the extension that needs external XML files for configuration
	 * @param loader the callback to load the XML content 
	 */
	public static void loadExternalElements(
			File[] externalXMLDirectories, 
			File[] externalXMLFiles,
			Bundle bundle,
			IExternalXMLLoader loader) 
	{
		/**
		 * Stores single external element information e.g. XML configuration file.
		 */
		class ExtElementInfo {
			File xmlFile; // source XML file that was loaded
			WizardXMLElement elem; // XML element
			int loadOrder; // extension load order
		}

		//
		// Load extensions from XML files to list. Then sort list. Then perform extensions.
		//
		
		// create list of external XML elements
		ArrayList<ExtElementInfo> extensions = new ArrayList<ExtElementInfo>();	
		
		// load external XML elements
		if (externalXMLDirectories != null) 
		{
			for (File dir : externalXMLDirectories) 
			{
				File[] xmlFiles = dir.listFiles(new XMLFilter());
				// A location that is a regular file lists nothing.
				if (xmlFiles == null)
					continue;
	
				for (File xmlFile : xmlFiles) 
				{	
					try {
						ExtElementInfo newExt = new ExtElementInfo();
						newExt.xmlFile = xmlFile;
						newExt.elem = WizardXMLElement.createFromXMLFile(xmlFile, bundle);
						// A missing loadOrder counts as 0.
						String orderStr = newExt.elem.getOptionalAttribute(WizardInfo.ATTR_LOAD_ORDER, "0"); //$NON-NLS-1$
						newExt.loadOrder = Integer.parseInt(orderStr);
						extensions.add(newExt);
					} catch (IOException e) {
						Logger.logError(Messages.getString("WizardInfo_ext_xml_io", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
					} catch (SAXException e) {
						Logger.logError(Messages.getString("WizardInfo_ext_xml_sax", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
					} catch (NumberFormatException e) {
						Logger.logError(Messages.getString("WizardInfo_ext_xml_wizard", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
					}
				}
			}
		}
		if (externalXMLFiles != null) 
		{
			for (File xmlFile : externalXMLFiles) 
			{
				try {
					ExtElementInfo newExt = new ExtElementInfo();
					newExt.xmlFile = xmlFile;
					newExt.elem = WizardXMLElement.createFromXMLFile(xmlFile, bundle);
					String orderStr = newExt.elem.getOptionalAttribute(WizardInfo.ATTR_LOAD_ORDER, "0"); //$NON-NLS-1$
					newExt.loadOrder = Integer.parseInt(orderStr);
					extensions.add(newExt);
				} catch (IOException e) {
					Logger.logError(Messages.getString("WizardInfo_ext_xml_io", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
				} catch (SAXException e) {
					Logger.logError(Messages.getString("WizardInfo_ext_xml_sax", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
				} catch (NumberFormatException e) {
					Logger.logError(Messages.getString("WizardInfo_ext_xml_wizard", new Object[] {xmlFile.getPath()}), e);  //$NON-NLS-1$
				}
			}
		}
		
		// sort external XML elements
		Collections.sort(extensions, new Comparator<ExtElementInfo>() 
		{
			public int compare(ExtElementInfo o1, ExtElementInfo o2) 
			{
				// Sorts descending, so a higher loadOrder runs first, e.g. 5, then 0, then -2. The
				// sort is stable, so equal values keep discovery order, with directory files
				// before listed files.
				return o2.loadOrder - o1.loadOrder;
			}			
		});
		
		// perform extensions in order
		for (ExtElementInfo ext : extensions)
		{
			try {
				loader.loadExternalXML(ext.elem);				
			} catch (WizardException e) {
				Logger.logError(Messages.getString("WizardInfo_ext_xml_wizard", new Object[] {ext.xmlFile.getPath()}), e);  //$NON-NLS-1$
			}
		}		
	}

	
	/**
	 * Parses external elements location section.
	 * @param wizElement
	 * @return
	 * @throws WizardException
	 */
	public static File[] parseExternalLocations(WizardXMLElement wizElement) throws WizardException
	{
		ArrayList<File> newExtDirs = new ArrayList<File>();
	
		for(WizardXMLElement extLocation : wizElement.getChildren())
		{
			// Children that are not externalElementsLocation must pass checkTag as
			// externalFileLocation. parseExternalFiles reads those.
			if (extLocation.getName().equals(WizardInfo.TAG_EXTERNAL_ELEMENT_LOCATION))
			{
				extLocation.checkTag(WizardInfo.TAG_EXTERNAL_ELEMENT_LOCATION);
				String pathProviderClass = extLocation.getOptionalAttribute(WizardInfo.ATTR_CLASS, null);
				String path = extLocation.getRequiredAttribute(WizardInfo.ATTR_PATH);
				
				if ((pathProviderClass == null) ||
					(pathProviderClass.isEmpty()))
				{
					path = expandEnvironmentVars(path, wizElement.getBundle());
					File f = new File(path);
					if (f.exists())
					{
						newExtDirs.add(f);
					} 
					else 
					{
						Logger.logWarning("External elements location " + path + " does not exist");
					}
				}
				else
				{
					IExternalElementsLocation provider = null;
					
					try 
					{
						// The provider class is loaded from the element's bundle and maps the path
						// attribute to any number of directories, each expanded like a plain path.
						// If the class cannot be loaded, this is logged and the location is
						// skipped.
						Class clz = extLocation.getBundle().loadClass(pathProviderClass);
						
						if (clz != null)
						{
							provider = (IExternalElementsLocation)clz.newInstance();
							
							for(String extPath : provider.getExternalPaths(path))
							{
								String dynPath = expandEnvironmentVars(extPath, wizElement.getBundle());
								File f = new File(dynPath);
								if (f.exists())
								{
									newExtDirs.add(f);
								} 
								else 
								{
									Logger.logWarning("External elements location " + dynPath + " does not exist");
								}
							}
						}
					} 
					catch (ClassNotFoundException e)
					{
						Logger.log(e);
					} 
					catch (InstantiationException e)
					{
						Logger.log(e);
					} 
					catch (IllegalAccessException e)
					{
						Logger.log(e);
					}					
				}
			}
			else
				extLocation.checkTag(WizardInfo.TAG_EXTERNAL_FILE_LOCATION);
		}		

		// Returns null rather than an empty array when no existing directory was found;
		// loadExternalElements accepts null.
		File[] result = null;
		if (newExtDirs.size() > 0)
		{
			result = newExtDirs.toArray(new File[newExtDirs.size()]);
		}
		
		return result;
	}
	
	public static File[] parseExternalFiles(WizardXMLElement wizElement) throws WizardException
	{
		ArrayList<File> newExtFiles = new ArrayList<File>();
	
		for(WizardXMLElement extLocation : wizElement.getChildren())
		{
			if (extLocation.getName().equals(WizardInfo.TAG_EXTERNAL_FILE_LOCATION))
			{
				extLocation.checkTag(WizardInfo.TAG_EXTERNAL_FILE_LOCATION);
				String path = extLocation.getRequiredAttribute(WizardInfo.ATTR_PATH);				
				path = expandEnvironmentVars(path, wizElement.getBundle());
				File f = new File(path);
				if (f.exists())
				{
					newExtFiles.add(f);
				} 
				else 
				{
					Logger.logWarning("External file " + path + " does not exist");
				}
			}
		}		
		
		File[] result = null;
		if (newExtFiles.size() > 0)
		{
			result = newExtFiles.toArray(new File[newExtFiles.size()]);
		}
		
		return result;
	}
	
	/**
	 * Replace ${param} with value
	 * @param string
	 * @param param
	 * @param value
	 * @return
	 */
	public static String replaceVariableWithValue(String string, String param, String value) 
	{
		return ProjectNamePage.replaceVariableWithValue(string, param, value);		
	}
	
	/**
	 * starting after the varStart, finds the first "}" that matches to the starting "${"
	 * @param newValue
	 * @param varStart the position of first "$" in the "${"
	 * @return
	 */
	private static int getMatchingEndBrace(String newValue, int varStart)
	{
		// Only "${" opens a nested scope. The brace at varStart+1 is not counted because previous
		// starts as '\0'. Example: in "${a${b}c}" scanned from 0, the "}" at 6 closes the nested
		// scope and 8 is returned.
		int scopeCount = 0;
		char previous = '\0';
		
		for (int i = varStart+1 ; i < newValue.length(); ++i)
		{
			char c = newValue.charAt(i);
			switch (c)
			{
			case '{':				
				if (previous == '$')
					++scopeCount;
				break;
			case '}':
				{
					if (scopeCount == 0)
						return i;
					--scopeCount;
				}
				break;
			default:
				break;
			}
			previous = c;
		}
		return -1;
	}
	
	private static final String SPECIAL_VAR_NAME_PLUGIN_RELATIVE = "PLUGIN_DIR";
	/**
	 * replace ${eclipse:...}, environment variables and ${PLUGIN_DIR} with proper values
	 * @param originalValue
	 * @param bundle
	 * @return
	 */
	private static String expandEnvironmentVars(String originalValue, Bundle bundle) 
	{
		String newValue = originalValue;
		// Each variable is looked up in order: an eclipse: prefix through the Eclipse string
		// variable manager, then the process environment, then PLUGIN_DIR as the bundle's
		// file-system root. Unresolved and empty ${} references stay verbatim and scanning
		// continues past them. An unmatched ${ ends expansion.
		int varEnd, varStart=newValue.indexOf("${");		
		while (varStart != -1)
		{
			varEnd = getMatchingEndBrace(newValue, varStart);
			if (varEnd == -1)
				return newValue;
			
			if (varStart+2 != varEnd)
			{
				String varName = newValue.substring(varStart+2, varEnd);
				String value = null;
				if (varName.startsWith("eclipse:")) //$NON-NLS-1$
				{
					String envVarName = varName.substring("eclipse:".length()); //$NON-NLS-1$
					try 
					{
						// The text after the prefix is passed whole to string substitution, and
						// the result becomes the value, so references nested inside it, as in
						// ${eclipse:${workspace_loc}}, are what get expanded.
						value = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(envVarName);
					} 
					catch (CoreException e) 
					{
						e.printStackTrace();
					}			
				} 
				else if (varName.indexOf('{') != -1)
					return newValue;
				
				if (value == null)
					value = System.getenv(varName);
				
				// An environment variable named PLUGIN_DIR takes precedence over the bundle
				// location.
				if (bundle != null && value == null && varName.equals(SPECIAL_VAR_NAME_PLUGIN_RELATIVE))
				{
					URL rootURL = bundle.getEntry("/"); //$NON-NLS-1$
					try 
					{
						// If the bundle root cannot be converted to a file URL, the variable stays
						// unexpanded.
						URL url = FileLocator.toFileURL(rootURL);
						value = url.getPath();
						if (value.equals("")) //$NON-NLS-1$
							value = null;
					} 
					catch (IOException e) 
					{
					}
					
				}
				
				if (value != null)
				{
					newValue = replaceVariableWithValue(newValue, "${"+varName+"}", value);
					// Scanning resumes after the inserted value, so text produced by a
					// substitution is never expanded again.
					varEnd = varStart + value.length();
				}
			}			
			varStart = newValue.indexOf("${", varEnd);
		}
		
		return newValue;
	}

	/**
	 * Queries the given target with the given criterion.
	 * 
	 * @param target
	 * @param criterion
	 * @return
	 */
	public static Object query(Object target, String criterion) 
	{
		// A String is returned unchanged as a constant result; any other type is rejected.
		if (target instanceof Page.WizardTreeItem)
			return Page.WizardTreeItem.query((Page.WizardTreeItem) target, criterion);
		else if (target instanceof String)
			return target;
		else
			throw new IllegalArgumentException(String.format("Unsupported %s target type.", target.toString()));
	}
}
