/*
 * Builds a wizard's model from an extension XML element. loadAdditional sends each child section
 * to a parser: pages go into an ordered list, conditions into a map keyed by ID, and dynamic
 * variables into a static list. It then checks that there is exactly one pages section and at most
 * one conditions and one external-locations section. Last, it passes the external XML files to
 * WizardUtils, whose callback merges their pages and conditions into this same model. Dynamic and
 * runtime variables are static, so every instance shares them.
 */
package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.VariablesGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * Wizard metadata interpreter.
 */
public class WizardInfo  
{
	private static final String TAG_EXTERNAL_ELEMENT_LOCATIONS = "externalElementsLocations";
	
	static final String TAG_EXTERNAL_ELEMENT_LOCATION = "externalElementsLocation";
	
	static final String TAG_EXTERNAL_FILE_LOCATION = "externalFileLocation";
	
	static final String ATTR_PATH = "path";
	
	private static final String TAG_PAGES = "pages";
	
	private static final String TAG_CONDITIONS = "conditions";
	
	private static final String TAG_WIZARD_EXTENSION = "wizardExtension";
	
	private static final String TAG_UI_EXTENSION = "uiExtension";
	
	private static final String ATTR_ID = "id";
	
	static final String ATTR_LOAD_ORDER = "loadOrder";
	
	private static final String TAG_DYNAMIC_VARIABLES = "dynamicVariables";
	
	private static final String TAG_DYNAMIC_VARIABLE = "dynamicVariable";
	
	static final String ATTR_CLASS = "class";
	
	private static final String ATTR_VAR_NAME = "name";	
	
	private ArrayList<PageInfo> wizardPages = new ArrayList<PageInfo>();
	
	private TreeMap<String, Condition> conditions = new TreeMap<String, Condition>();
	
	/**
	 * Static and only ever appended to, so declarations from every WizardInfo build up here;
	 * loading the same extension twice adds its variables again, and getDVClasses then returns one
	 * resolver per copy.
	 */
	private static Vector<DynamicVariable> dynamicVariables = new Vector<DynamicVariable>();
	
	/**
	 * Static, so runtime variables added through any instance are seen by all instances.
	 */
	private static VariablesGroup runtimeVariables = new VariablesGroup();
	
	public static class DynamicVariable 
	{
		private String name; 
		
		private String classId;
				
		private IDynamicVariable dvClass;
		
		private Bundle bundle;

		/**
		 * The resolver is created here, so getDVClass never loads a class for this object. Its
		 * null name also means getDVClasses never matches it.
		 */
		public DynamicVariable() 
		{
			name = null; 
			classId = null;
			dvClass = new IDynamicVariable() 
			{
				public String resolveDynamicVariable(String name, IResource res, WizardUI wizardUI) 
				{
					return null;
				}
			};
		}
		
		/**
		 * dvClass stays null, so the class is loaded lazily from the declaring bundle on the first
		 * getDVClass call.
		 */
		public DynamicVariable(WizardXMLElement element) throws WizardException
		{
			name = element.getRequiredAttribute(ATTR_VAR_NAME);
			classId = element.getRequiredAttribute(ATTR_CLASS);
			bundle = element.getBundle();
		}
		
		public String getName() 
		{
			return name;
		}
		
		/**
		 * Loads and instantiates the class only once and then reuses it. If loading fails, the
		 * exception is printed and null is returned; dvClass stays null, so the next call tries
		 * again.
		 */
		public IDynamicVariable getDVClass()  
		{ 
			if (dvClass == null)
			{
				try
				{
					Class clz = bundle.loadClass(classId);	
					if (clz != null)
					{
						dvClass = (IDynamicVariable) clz.newInstance();
					}				
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			
			return dvClass; 
		}
	}
	
	/**
	 * Creates an empty wizard info.
	 */
	public WizardInfo() 
	{
	}
		
	/**
	 * Constructor.
	 * @param extension configuration element.
	 * @throws WizardException if extension is invalid.
	 * @throws SAXException if external XML extensions are malformed.
	 * @throws IOException if external XML extensions loading/parsing failed.
	 */
	public WizardInfo(WizardXMLElement extension) throws WizardException, SAXException, IOException 
	{
		loadAdditional(extension);
	}


	/**
	 * Uses a different message when the section is missing (actual 0) than when it is repeated.
	 * For example, expected 1 and actual 2 produces the second message.
	 */
	private void checkElementCount(WizardXMLElement element, String childName, int expected, int actual) 
		throws WizardException {
		if (actual == 0)
			throw new WizardException(Messages.getString("WizardInfo_wizardException1", new Object[] {childName, element.getName() }));  //$NON-NLS-1$
		else if (actual != expected)
			throw new WizardException(Messages.getString("WizardInfo_wizardException2", new Object[] {childName, expected, actual, element.getName() }));  //$NON-NLS-1$
	}

	/**
	 * A page that equals one already listed replaces it in place. Otherwise the page goes right
	 * after its preceding page if that page is listed, or at the end. For example, [A, B] plus a
	 * page C that names A as its predecessor gives [A, C, B].
	 */
	private void parsePages(WizardXMLElement wizElement) throws WizardException 
	{
		WizardXMLElement pageElements[] = wizElement.getChildren();
		for (WizardXMLElement page : pageElements)
		{
			PageInfo pageInfo = new PageInfo(page);
			String precedingPageID = pageInfo.getPrecedingPageID();
			
			if (wizardPages.contains(pageInfo))
				wizardPages.set(wizardPages.indexOf(pageInfo), pageInfo);
			else if (precedingPageID != null) {
				PageInfo precedingPage = getPage(precedingPageID);
				if (precedingPage != null && wizardPages.contains(precedingPage))
					wizardPages.add(wizardPages.indexOf(precedingPage)+1, pageInfo);
				else
					wizardPages.add(pageInfo);
			} else
				wizardPages.add(pageInfo);
		}
	}	

	/**
	 * A later condition with the same ID overwrites the earlier one.
	 */
	private void parseConditions(WizardXMLElement wizElement) throws WizardException 
	{
		WizardXMLElement conditionElements[] = wizElement.getChildren();
		for (WizardXMLElement condition : conditionElements)
		{
			Condition c = new Condition(condition);
			conditions.put(c.getID(), c);
		}
	}
	
	/**
	 * Returns all wizard pages. 
	 * @return
	 */
	ArrayList<PageInfo> getPages() 
	{
		return wizardPages;
	}
	
	/**
	 * Returns wizard page with given ID.
	 * @param id
	 * @return
	 */
	PageInfo getPage(String id) 
	{
		// Linear scan that returns the first page whose ID matches, or null.
		for (PageInfo pi : wizardPages) 
		{
			if (pi.getPageID().equals(id))
				return pi;
		}
		return null;
	}

	/**
	 * Returns condition with given ID.
	 * @param conditionID
	 * @return
	 */
	public Condition getCondition(String conditionID) 
	{
		return conditions.get(conditionID);
	}
	
	public void addCondition(String id, Condition condition) 
	{
		conditions.put(id, condition);
	}

	public VariablesGroup getRuntimeVariables()
	{
		return runtimeVariables;
	}

	/**
	 * Gathers the resolvers of every declaration with this name, in declaration order. An entry
	 * can be null if its class failed to load.
	 */
	public static IDynamicVariable[] getDVClasses(String variable) 
	{
		ArrayList<IDynamicVariable> result = new ArrayList<IDynamicVariable>();
		
		for (DynamicVariable dv : dynamicVariables)
		{
			if (dv.getName() != null && dv.getName().equals(variable))
				result.add(dv.getDVClass());
		}
		return result.toArray(new IDynamicVariable[result.size()]);
	}
	
	/**
	 * The count checks run only after every child has been parsed, so a second pages section is
	 * merged into the list before the exception is thrown. Any unknown child tag throws straight
	 * away.
	 */
	public void loadAdditional(WizardXMLElement extension) throws WizardException 
	{
		int extLocations = 0;
		int pagesCount = 0, condCount = 0;

		File[] externalElementDirectories = null;
		File[] externalElementFiles = null;
		
		WizardXMLElement[] children = extension.getChildren();
		for (WizardXMLElement wizElement : children) 
		{
			// If there is no locations section, both arrays stay null; loadExternalElements skips
			// null arrays.
			if (wizElement.getName().equals(TAG_EXTERNAL_ELEMENT_LOCATIONS))
			{
				++extLocations;
				externalElementDirectories = WizardUtils.parseExternalLocations(wizElement);
				externalElementFiles = WizardUtils.parseExternalFiles(wizElement);
			}
			else if (wizElement.getName().equals(TAG_DYNAMIC_VARIABLES))
			{
			   parseDynVariables(wizElement);
			}
			else if (wizElement.getName().equals(TAG_PAGES)) 
			{
				++pagesCount;
				parsePages(wizElement);
			} 
			else if (wizElement.getName().equals(TAG_CONDITIONS)) 
			{
				++condCount;
				parseConditions(wizElement);
			} 
			else
				wizElement.throwIllegalElementException();
		}
		
		checkElementCount(extension, TAG_PAGES, 1, pagesCount);
		
		// optional
		if (condCount>0) 
			checkElementCount(extension, TAG_CONDITIONS, 1, condCount);
		if (extLocations>0) 
			checkElementCount(extension, TAG_EXTERNAL_ELEMENT_LOCATIONS, 1, extLocations);
		
		// External XML is applied last so it can modify pages and conditions parsed above. Files
		// are sorted by loadOrder with the highest first (5 before 0), and a WizardException from
		// one file is logged rather than thrown, so the remaining files still load.
		WizardUtils.loadExternalElements(externalElementDirectories, externalElementFiles, extension.getBundle(), 
				new WizardUtils.IExternalXMLLoader()
				{
					public void loadExternalXML(WizardXMLElement extLocation) throws WizardException
					{
						loadUIExtension(extLocation);  // call wizard extension loader for each external XML file
					}
				});
	}


	/**
	 * Children other than dynamicVariable are skipped silently.
	 */
	private void parseDynVariables(WizardXMLElement element) throws WizardException
	{
		element.checkTag(TAG_DYNAMIC_VARIABLES);
		WizardXMLElement children[] = element.getChildren(); 
		for (WizardXMLElement child : children)
		{
			if (child.getName().equals(TAG_DYNAMIC_VARIABLE))
			{
				 DynamicVariable dv = new DynamicVariable(child);				 
				 dynamicVariables.add(dv);				
			}
		}		
	}
	
	/**
	 * Adds to the static group, so the variable is visible through every WizardInfo.
	 */
	public void addRuntimeVariables(String name, String value, String condition)
	{
		runtimeVariables.addVariable(name, value, condition);
	}
	
	
	/**
	 * A root other than wizardExtension, and root children other than uiExtension, are ignored.
	 * Inside uiExtension, only pages and conditions are allowed.
	 */
	private void loadUIExtension(WizardXMLElement externalWizardData) throws WizardException 
	{		
		if (externalWizardData.getName().equals(TAG_WIZARD_EXTENSION))
		{
			WizardXMLElement[] children = externalWizardData.getChildren();
			
			for (WizardXMLElement elem : children) 
			{
				String tag = elem.getName();
				if (tag.equals(TAG_UI_EXTENSION)) 
				{
					WizardXMLElement[] uiChildren = elem.getChildren();
					
					for(WizardXMLElement uiElem : uiChildren)
					{
						if(uiElem.getName().equals(TAG_PAGES)) 
							loadPageExtensions(uiElem);
						else if (uiElem.getName().equals(TAG_CONDITIONS))
							loadConditionExtensions(uiElem);
						else 
							uiElem.throwIllegalElementException();
					}
				} 
			}
		}
	}
	
	/**
	 * A page whose ID already exists is modified in place. A new page is always appended at the
	 * end; unlike parsePages, it is not placed after a preceding page.
	 */
	private void loadPageExtensions(WizardXMLElement pages) throws WizardException 
	{
		pages.checkTag(TAG_PAGES);
		
		WizardXMLElement[] children = pages.getChildren();

		for (WizardXMLElement elem : children) 
		{
			if(elem.getName().equals(PageInfo.TAG_PAGE)) 
			{
				String id = elem.getRequiredAttribute(ATTR_ID);				
					
				PageInfo p = getPage(id);
					
				if (p != null)
					p.modifyPage(elem);				
				else
				{
					p = new PageInfo(elem);
							
					if (p != null)
						wizardPages.add(p);
				}
			} 
			else 
				elem.throwIllegalElementException();
		}		
	}
	
	/**
	 * An existing condition is merged with the external element. A new one is stored under its own
	 * ID. Any WizardException is rethrown with the condition ID added to the message.
	 */
	private void loadConditionExtensions(WizardXMLElement conditionsData) throws WizardException 
	{
		WizardXMLElement[] children = conditionsData.getChildren();
		
		for (WizardXMLElement elem : children) 
		{
			String id = elem.getRequiredAttribute(ATTR_ID);
			Condition c = getCondition(id);
			
			try {
			if (c != null)			
				c.mergeExternalXml(elem);				
			else
			{				
				c = new Condition(elem);
				conditions.put(c.getID(), c);
			}
			} catch (WizardException exc) {
			throw new WizardException(Messages.getString("WizardInfo_ext_xml_condition", new Object[] {id, exc.getMessage()}));	 //$NON-NLS-1$
			}			
		}
	}	
}
