/*
 * Parses a wizard page description from a tree of WizardXMLElement nodes into a PageInfo: a flat
 * list of UIElement controls plus an optional SWT GridLayout. Each UIElement constructor reads its
 * attributes and its gridData and gridLayout children. For types that take sub items, it also
 * reads choices, runtime loaders, validation, filters, post actions and nested uiElements,
 * recursing into the nested ones. After construction, modifyPage merges a second tree into the
 * same objects: elements are matched by id, existing ones gain choices and post actions, and
 * unknown ones are appended. UIElement and PageInfo compare and hash by id alone, which is how the
 * merge finds an element's nested copy inside its parent's children list.
 */
package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.IValidationContributor;
import com.lorridor.utils.os.OSDetect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.osgi.framework.Bundle;

/*
 * PageInfo -- Wizard ui configuration
 */
public class PageInfo {
	
	/*
	 * Page Tags, Elements & Attributes 
	 */
	static final String TAG_PAGE = "page";
	
	/**
	 * Tag names of the page tree: a page holds uiElement and gridLayout nodes, and a uiElement
	 * holds elementChoice nodes and the other child tags declared further down.
	 */
	private static final String TAG_UI_ELEMENT = "uiElement";	
	private static final String TAG_ELEMENT_CHOICE = "elementChoice";
	
	/**
	 * Attribute names read from page, uiElement and elementChoice nodes. ATTR_ENABLEMENT_CONDITION
	 * and ATTR_ENABLEMENT_CONDITION_ID hold the same text, so both read the same attribute.
	 */
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_ID = "id";
	private static final String ATTR_SYSTEM_TYPE_ID = "systemTypeId";
	private static final String ATTR_ENABLEMENT_CONDITION = "enablementCondition";
	private static final String ATTR_HELP_ID = "helpID";
	private static final String ATTR_PAGE_OK_CONDITION = "pageOkCondition";
	private static final String ATTR_DESCRIPTION = "description";
	private static final String ATTR_ITEMTYPE = "itemType";
	/**
	 * On a gridData node, widthHintWin or widthHintLinux is read according to the running OS, with
	 * widthHint as the fallback. On a uiElement node only widthHint is read.
	 */
	private static final String ATTR_WIDTH_HINT = "widthHint";
	private static final String ATTR_WIDTH_HINT_WIN = "widthHintWin";
	private static final String ATTR_WIDTH_HINT_LINUX = "widthHintLinux";
	private static final String ATTR_TOOLTIP = "tooltip";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_ENABLEMENT_CONDITION_ID = "enablementCondition";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DELAYED_DEFAULT = "delayedDefault";
	private static final String ATTR_CONTENT_HELP = "contentHelp";
	private static final String ATTR_FILTER = "filter";
	private static final String ATTR_FOLDER = "folder";
	private static final String ATTR_HIDE_IF_EMPTY = "hideIfEmpty";
	private static final String ATTR_PRECEDING_PAGE_ID = "precedingPageID";
	private static final String ATTR_DISPLAY_CONDITION = "displayCondition";
	private static final String ATTR_IS_DEFAULT_VALUE = "isDefaultValue";
	private static final String ATTR_STRING_VALUE = "stringValue";
	private static final String ATTR_DOUBLE_VALUE = "doubleValue";
	private static final String ATTR_FILE_FORMAT_UIELEMENT_ID = "fileFormatUIElementId";
	
	/**
	 * Attribute names mapped onto SWT GridData fields. Each one falls back to a default in the
	 * UIElement constructor when absent.
	 */
	private static final String ATTR_VERTICAL_ALIGNMENT = "verticalAlignment";
	private static final String ATTR_HORIZONTAL_ALIGNMENT = "horizontalAlignment";
	private static final String ATTR_HORIZONTAL_INDENT = "horizontalIndent";
	private static final String ATTR_HEIGHT_HINT = "heightHint";	
	private static final String ATTR_HORIZONTAL_SPAN = "horizontalSpan";	
	private static final String ATTR_VERTICAL_SPAN = "verticalSpan";
	private static final String ATTR_HORIZONTAL_GRAB = "grabExcessHorizontalSpace";
	private static final String ATTR_VERTICAL_GRAB = "grabExcessVerticalSpace";
	private static final String ATTR_MINIMUM_HEIGHT = "minimumHeight";
	private static final String ATTR_MINIMUM_WIDTH = "minimumWidth";
	private static final String ATTR_EXCLUDE = "exclude";
	
	/**
	 * Attribute names mapped onto SWT GridLayout fields, read the same way for a page-level and an
	 * element-level gridLayout node.
	 */
	private static final String ATTR_NUM_COLUMNS = "numColumns";
	private static final String ATTR_MAKE_COLUMNS_EQUAL_WIDTH = "makeColumnsEqualWidth";
	private static final String ATTR_MARGIN_WIDTH = "marginWidth";
	private static final String ATTR_MARGIN_HEIGHT = "marginHeight";
	private static final String ATTR_MARGIN_LEFT = "marginLeft";
	private static final String ATTR_MARGIN_TOP = "marginTop";
	private static final String ATTR_MARGIN_RIGHT = "marginRight";
	private static final String ATTR_MARGIN_BOTTOM = "marginBottom";
	private static final String ATTR_HORIZONTAL_SPACING = "horizontalSpacing";
	private static final String ATTR_VERTICAL_SPACING = "verticalSpacing"; 
	
	
	private static final String TAG_GRID_DATA = "gridData";
	private static final String TAG_GRID_LAYOUT = "gridLayout";
	

	/**
	 * Child tags that an elementChoice or uiElement node may carry besides nested uiElement and
	 * elementChoice nodes.
	 */
	private static final String TAG_ELEMENT_RUNTIME_ELEMENT = "runtimeElement";
	private static final String TAG_ELEMENT_VALIDATION_ELEMENT = "validationElement";
	private static final String TAG_ELEMENT_REF_VALIDATION_ELEMENT = "refValidationElement";
	private static final String TAG_ELEMENT_POST_ACTION = "postAction";
	private static final String TAG_ELEMENT_FILTERS = "filters";
	
	private static final String ATTR_CLASS = "class";
	private static final String TAG_ELEMENT_ARGUMENT = "argument";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_UI_ID = "uiId";	
	private static final String ATTR_CONDITION_ID = "condition";	
	
	private static final String ATTR_REF_ID = "refId";

	
	
	/**
	 * Top-level uiElements in document order, each followed by its direct nested uiElements.
	 * modifyPage looks up ids only in this list.
	 */
	private ArrayList<UIElement> uiElements;
	/**
	 * Page-level layout, null until a gridLayout child is read. Several gridLayout children reuse
	 * one object, and the last one decides every field, because each absent attribute is reset to
	 * its default.
	 */
	private GridLayout gridLayout;
	
	private String pageID;
	private String pageTitle;
	private String pageDescription;
	private String pageOkCondition;
	private String pageEnabledCondition;
	private String helpID;
	/**
	 * Kept as the raw attribute text, defaulting to "false"; isDelayedDefault compares it exactly.
	 */
	private String delayedDefault;
	private String precedingPageID;

	
	/*
	 * UIElement ------------------------------------------------
	 */
	public static class UIElement {
		
		/**
		 * ElementChoice
		 */
		public static class ElementChoice {
			/**
			 * The XML constructor sets these fields from attributes, while the other constructors
			 * fill in fixed values. The id is what modifyElementChoice and getSubItem match on.
			 */
			final String id;
			String name;
			String enablementConditionID;
			final String tooltip;
			final String contentHelp;
			final String filter;
			final boolean isFolder;
			final boolean hideIfEmpty;
			String displayConditionID;
			String isDefaultValueID;
			String stringValue;
			Double doubleValue;
			/**
			 * From XML, only the exact text "true" sets this, unlike hideIfEmpty and isFolder,
			 * which ignore case. Constructors that don't take the flag leave it false.
			 */
			boolean excludeIfOnlyOne;
			final String systemTypeId;
			final boolean isRuntime;
			
			/**
			 * Nested choices parsed from the XML children. Constructors that don't read XML leave
			 * this null, while postAction always starts as an empty list.
			 */
			ArrayList<ElementChoice> subItems;
			private ArrayList<PostAction> postAction = new ArrayList<PostAction>();
			
			public String toString() {
				return this.name;
			}
			
			/**
			 * Reads one elementChoice node. doubleValue is parsed only when the attribute is
			 * present, so it stays null when missing; "2.5" becomes 2.5, and "abc" becomes a
			 * WizardException. Children are split by tag: postAction nodes go to postAction, and
			 * every other node is handed to this constructor recursively, where checkTag examines
			 * it.
			 */
			public ElementChoice(WizardXMLElement item) throws WizardException {
				item.checkTag(TAG_ELEMENT_CHOICE);
				
				this.id = item.getRequiredAttribute(ATTR_ID);
				this.name = item.getRequiredAttribute(ATTR_NAME);
				// Enablement and display conditions are separate attributes here, unlike the
				// condition constructors, which set both from one string.
				this.enablementConditionID = item.getOptionalAttribute(ATTR_ENABLEMENT_CONDITION, null);
				this.displayConditionID = item.getOptionalAttribute(ATTR_DISPLAY_CONDITION, null);
				this.isDefaultValueID  = item.getOptionalAttribute(ATTR_IS_DEFAULT_VALUE, null);
				this.stringValue = item.getOptionalAttribute(ATTR_STRING_VALUE, null);
				this.excludeIfOnlyOne = "true".equals(item.getOptionalAttribute("excludeIfOnlyOne", null));
				try{
					String strDoubleValue = item.getOptionalAttribute(ATTR_DOUBLE_VALUE, null);
					if(strDoubleValue !=null)
						doubleValue = Double.parseDouble(item.getOptionalAttribute(ATTR_DOUBLE_VALUE, "0"));
				}
				catch(NumberFormatException ex){
					throw new WizardException("Wrong Double Format.");
				}
				
				subItems = new ArrayList<ElementChoice>();
				for( WizardXMLElement subItem : item.getChildren() ) {
					if (subItem.hasTag(TAG_ELEMENT_POST_ACTION)) {
						postAction.add(new PostAction(subItem));
					} else {
						subItems.add( new ElementChoice(subItem) );
					}
				}
				
				this.tooltip = item.getOptionalAttribute(ATTR_TOOLTIP, null);
				this.contentHelp = item.getOptionalAttribute(ATTR_CONTENT_HELP, null);
				this.filter = item.getOptionalAttribute(ATTR_FILTER, null);
				// equalsIgnoreCase accepts "TRUE" or "True"; any other text, including a missing
				// attribute, gives false.
				this.hideIfEmpty = (item.getOptionalAttribute(ATTR_HIDE_IF_EMPTY, "false").equalsIgnoreCase("true"));
				this.systemTypeId = item.getOptionalAttribute(ATTR_SYSTEM_TYPE_ID, null);
				this.isFolder = (item.getOptionalAttribute(ATTR_FOLDER, "false").equalsIgnoreCase("true"));
				this.isRuntime = false;
			}
			
			/**
			 * Delegates to the five-argument condition constructor with no condition and no
			 * default id, so the choice is not runtime, excludeIfOnlyOne is false and subItems
			 * stays null.
			 */
			public ElementChoice(String id, String name) {
				this(id, name, null, null, false);
			}
			
			/**
			 * Builds a choice in code from only an id, a name and the runtime flag. subItems stays
			 * null and excludeIfOnlyOne keeps its default of false.
			 */
			public ElementChoice(String id, String name, boolean runtime) {
				this.id = id;
				this.name = name;
				this.enablementConditionID = null;
				this.displayConditionID = null;
				this.hideIfEmpty = false;
				this.tooltip = null;
				this.contentHelp = null;
				this.filter = null;
				this.isFolder = false;
				this.isDefaultValueID = null;
				this.stringValue = null;
				this.doubleValue  = null;
				this.systemTypeId = null;
				this.isRuntime = runtime;
			}

			
			/**
			 * The one condition string serves as both the enablement and the display condition;
			 * subItems stays null.
			 */
			public ElementChoice(String id, String name, String condition, String conditionDefaultValueID, boolean excludeIfOnlyOne) {
				this.id = id;
				this.name = name;
				this.enablementConditionID = condition;
				this.displayConditionID = condition;
				this.contentHelp = null;
				this.hideIfEmpty = false;
				this.tooltip = null;
				this.filter = null;
				this.isFolder = false;
				this.isDefaultValueID = conditionDefaultValueID;
				this.stringValue = null;
				this.doubleValue  = null;
				this.systemTypeId = null;
				this.isRuntime = false;
				this.excludeIfOnlyOne = excludeIfOnlyOne;
			}
			
			/**
			 * A runtime choice, as TemplatesListLoader builds it. excludeIfOnlyOne keeps its
			 * default of false here.
			 */
			public ElementChoice(String id,String name,String condition,String conditionDefaultValueID,String help){
				this.id = id;
				this.name = name;
				this.enablementConditionID = condition;
				this.displayConditionID = condition;
				this.contentHelp = help;
				this.hideIfEmpty = false;
				this.tooltip = null;
				this.filter = null;
				this.isFolder = false;
				this.isDefaultValueID = conditionDefaultValueID;
				this.stringValue = null;
				this.doubleValue  = null;
				this.systemTypeId = null;
				this.isRuntime = true;
			}
			
			/**
			 * Like the runtime-flag constructor, but also takes the default-value condition id and
			 * excludeIfOnlyOne. It sets no enablement or display condition, and subItems stays
			 * null.
			 */
			public ElementChoice(String id, String name, boolean runtime, String conditionDefaultValueID, boolean excludeIfOnlyOne) {
				this.id = id;
				this.name = name;
				this.enablementConditionID = null;
				this.displayConditionID = null;
				this.hideIfEmpty = false;
				this.tooltip = null;
				this.contentHelp = null;
				this.filter = null;
				this.isFolder = false;
				this.isDefaultValueID = conditionDefaultValueID;
				this.stringValue = null;
				this.doubleValue  = null;
				this.systemTypeId = null;
				this.isRuntime = runtime;
				this.excludeIfOnlyOne = excludeIfOnlyOne;
			}
			
			/**
			 * Merges a modification node into this choice tree. Each elementChoice child whose id
			 * matches a direct sub item is merged into that sub item recursively, and any other id
			 * is parsed and appended at the end. A child with any other tag, postAction included,
			 * goes to throwIllegalElementException. Attributes of this choice itself are not
			 * changed.
			 */
			public void modifyElementChoice(WizardXMLElement elemChoice) throws WizardException {
				for (WizardXMLElement elem : elemChoice.getChildren()) {
					if (elem.getName().equals(TAG_ELEMENT_CHOICE)) {
						String id = elem.getRequiredAttribute(ATTR_ID);
						ElementChoice choice = getSubItem(id);
						if (choice != null) {
							choice.modifyElementChoice(elem);
						} else {
							ElementChoice newChoice = new ElementChoice(elem);
							if (newChoice != null) {
								this.subItems.add(newChoice);
							}
						}
					} else {
						elem.throwIllegalElementException();
					}
				}
			}
			
			/**
			 * Linear search of the direct sub items only. With duplicate ids the first one wins,
			 * and null comes back when none match.
			 */
			private ElementChoice getSubItem(String id) {
				for (ElementChoice choice : subItems) {
					if (choice.id.equals(id)) {
						return choice;
					}
				}
				return null;
			}
			
			
			public ArrayList<PostAction> getPostAction() {
				return postAction;
			}
			
			public String getId() {
				return this.id;
			}
			
			public Object getName() {
				return this.name;
			}
		}
		
		/**
		 * Names a loader class and its arguments, together with the bundle that declared the node,
		 * so the class can be loaded through that bundle.
		 */
		public static class RuntimeElement {
			final String className;
			final Bundle bundle;
			ArrayList<ValidationArgument> subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
			
			public String toString() {
				return this.className;
			}
			/**
			 * Every child is parsed as an argument node, so any other tag is left to
			 * ValidationArgument's checkTag.
			 */
			public RuntimeElement(WizardXMLElement item) throws WizardException{
				item.checkTag(TAG_ELEMENT_RUNTIME_ELEMENT);
				this.className = item.getRequiredAttribute(ATTR_CLASS);
				this.bundle = item.getBundle();
				this.subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
				for( WizardXMLElement subItem : item.getChildren() ) {
					this.subItems.add( new ValidationArgument(subItem) );
				}
			}
			public String getClassName(){
				return className;
			}
			public Bundle getBundle(){
				return bundle;
			}
			public ArrayList<ValidationArgument> getArgList(){
				return subItems;
			}
			/**
			 * Creates the loader class with its no-argument constructor and asks it for choices,
			 * passing null and the argument list. It returns null when the class name is empty,
			 * when there are no arguments, when no instance can be created, or when any exception
			 * is caught and logged, so callers must treat null as no choices.
			 */
			public ArrayList<ElementChoice> getElementChoices() {
				if (className.length() == 0 || subItems.size() == 0) {
					return null;
				}

				try {

					Class<?> clazz = bundle.loadClass(className);
					// Class.forName is tried only when the bundle hands back null.
					if (clazz == null) {
						clazz = Class.forName(className);
					}
					Object instance = null;
					try {
						instance = clazz.newInstance();
					} catch (InstantiationException e) {
						Logger.log(e);
					} catch (IllegalAccessException e) {
						Logger.log(e);
					}
					if (instance == null) {
						return null;
					}
					// The cast throws ClassCastException if the class does not implement
					// IElementChoiceLoader; the outer catch logs it and returns null.
					return ((IElementChoiceLoader) instance).getElementChoices(null, subItems);
				} catch (Exception e) {
					Logger.log(e);
					return null;
				} 
			}
		}
		
		/**
		 * A required name/value pair, used as a child of runtime elements, validation elements,
		 * filters and post actions.
		 */
		public static class ValidationArgument {
			final String name;
			final String value;
			
			public String toString() {
				return this.name;
			}
		
			public ValidationArgument(WizardXMLElement item) throws WizardException{
				item.checkTag(TAG_ELEMENT_ARGUMENT);
				this.name = item.getRequiredAttribute(ATTR_NAME);
				this.value = item.getRequiredAttribute(ATTR_VALUE);
			}
			public String getName() { 
				return this.name;
			}
			public String getValue() {
				return this.value;
			}
		}
		
		/**
		 * Collects the argument children of a filters node; children with any other tag are
		 * skipped without error.
		 */
		public static class Filters {
			ArrayList<ValidationArgument> subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
					
			public Filters(WizardXMLElement item) throws WizardException{
				item.checkTag(TAG_ELEMENT_FILTERS);
				this.subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
				for( WizardXMLElement subItem : item.getChildren() ) {
					String name = subItem.getName();
					if (name.equals(TAG_ELEMENT_ARGUMENT)) {
						this.subItems.add( new ValidationArgument(subItem) );
					}
					
				}
			}
			public ArrayList<ValidationArgument> getArgList(){
				return subItems;
			}
		}
		
		/**
		 * Declared without static, so each instance is tied to the UIElement that parsed it. It
		 * holds the argument and refValidationElement children, plus the contributors found later
		 * by initValidationContributors. Other child tags are skipped.
		 */
		public class ValidationElement {
			ArrayList<RefValidationElement> refValidationElements = new ArrayList<RefValidationElement>();
			ArrayList<ValidationArgument> subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
			private List<IValidationContributor> contributors = new ArrayList<IValidationContributor>();

			public ValidationElement(WizardXMLElement item) throws WizardException{
				item.checkTag(TAG_ELEMENT_VALIDATION_ELEMENT);
				this.subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
				for( WizardXMLElement subItem : item.getChildren() ) {
					String name = subItem.getName();
					if (name.equals(TAG_ELEMENT_ARGUMENT)) {
						this.subItems.add( new ValidationArgument(subItem) );
					}
					else if (name.equals(TAG_ELEMENT_REF_VALIDATION_ELEMENT)){
						refValidationElements.add(new RefValidationElement(subItem));
					}
				}
			}
			public ArrayList<ValidationArgument> getArgList(){
				return subItems;
			}
			public List<IValidationContributor> getValidationContributors() {
				return contributors;
			}
			/**
			 * Rebuilds the contributor list from the extension registry. It clears the list, then
			 * checks each configuration element of the wizardValidate extension point, and for
			 * those named validationContributor whose pageID attribute equals the given id it
			 * creates an instance of the class attribute. A failing contributor is logged and
			 * skipped, so the list can be shorter than the number of matches. pageID must not be
			 * null, because equals is called on it.
			 */
			public void initValidationContributors(String pageID) {
				contributors.clear();
				IExtensionRegistry reg = Platform.getExtensionRegistry();
				IConfigurationElement[] extensions =
					reg.getConfigurationElementsFor("com.lorridor.core.ide.wizard.wizardValidate");
				for (IConfigurationElement extension : extensions) {
					if ("validationContributor".equals(extension.getName())
							&& pageID.equals(extension.getAttribute("pageID")))
						try {
							contributors.add((IValidationContributor)
								extension.createExecutableExtension("class") );
						} catch (CoreException e) {
							Logger.log(e);
						}
				}
			}
		}
		
		
		/**
		 * Holds only the required refId attribute of a refValidationElement node.
		 */
		public static class RefValidationElement{
			final String refId;
			public String toString() {
				return this.refId;
			}
		
			public RefValidationElement(WizardXMLElement item) throws WizardException{
				item.checkTag(TAG_ELEMENT_REF_VALIDATION_ELEMENT);
				this.refId = item.getRequiredAttribute(ATTR_REF_ID);
			}
		}
		
		/**
		 * An action class id with an optional target uiId, default value and condition, plus its
		 * argument children. It is parsed from postAction nodes under an elementChoice or a
		 * uiElement.
		 */
		public static class PostAction {
			final String classId;
			final String uiId;
			final String defaultValue;
			final String condition;
			final Bundle bundle;
			ArrayList<ValidationArgument> subItems = new ArrayList<PageInfo.UIElement.ValidationArgument>();
			/**
			 * uiId and defaultValue default to the empty string, and a missing condition to null,
			 * which always holds. The declaring bundle is kept with the action. Every child is
			 * parsed as an argument.
			 */
			public PostAction(WizardXMLElement item) throws WizardException {
				item.checkTag(TAG_ELEMENT_POST_ACTION);
				this.classId = item.getRequiredAttribute(ATTR_CLASS);
				this.defaultValue = item.getOptionalAttribute(ATTR_DEFAULT_VALUE, "");
				this.uiId = item.getOptionalAttribute(ATTR_UI_ID, "");
				this.condition = item.getOptionalAttribute(ATTR_CONDITION_ID, null);
				this.bundle = item.getBundle();
				for( WizardXMLElement subItem : item.getChildren() ) {
					this.subItems.add( new ValidationArgument(subItem) );
				}
			}
		}
	
		/**
		 * One GridData for each gridData child, in document order; the list is empty when there
		 * are none.
		 */
		private ArrayList<GridData> gridDatas = new ArrayList<GridData>();
		/**
		 * Element-level layout, null unless a gridLayout child exists. Several such children share
		 * one object, and the last one decides every field.
		 */
		private GridLayout gridLayout = null;
		private Page page = null;
		
		/**
		 * The XML constructor creates these lists only for types that take sub items, and
		 * postActions also for contentHelp. Otherwise they stay null, and their getters return
		 * null.
		 */
		private ArrayList<ElementChoice> elementChoices;
		private ArrayList<RuntimeElement> runtimeElements;
		private ValidationElement validationElement;
		private Filters filters;
		private ArrayList<PostAction> postActions;
		/**
		 * Defaults to the empty string in the XML constructor and stays null in the choice-based
		 * constructor.
		 */
		private String fileFormatUIElementId;
		
		
		private final String title;
		private final String id;
		private final int type;
		private final String defaultValue;
		private final String enablementConditionID;
		/**
		 * -1 when the uiElement has no widthHint attribute, and 0 for elements built from a
		 * choice.
		 */
		private final int widthHint;
		private final String tooltip;
		private final String contentHelp; 
		private final String filter;
		private final boolean checkFilter;
		private final boolean isFolder; 
		private final boolean includeUIFilter;
		private final boolean hasErrorDecorator;
		private final String fillCondition;
		private final String displayConditionID;
		/**
		 * Nested uiElements parsed by this constructor, each with this element as uiParent.
		 * PageInfo holds separate instances for the same nodes, which are equal to these by id.
		 */
		private ArrayList<UIElement> children;
		private UIElement uiParent;
		
		public static final String DEFAULT_TRUE = "true";
		
		/**
		 * Numeric item types returned by getType. getTypeFromString maps itemType text onto these
		 * values, and -1 marks unknown text.
		 */
		public static final int TYPE_CHECKBOX = 1;
		public static final int TYPE_CHECKBOX_GROUP = 2;
		public static final int TYPE_RADIO_GROUP = 3;
		public static final int TYPE_COMBOBOX = 4;
		public static final int TYPE_TEXTAREA = 5;
		public static final int TYPE_EDITTEXT = 6;
		public static final int TYPE_LIST_SINGLE_SELECT = 7;
		public static final int TYPE_LIST_MULTIPLE_SELECT = 8;
		public static final int TYPE_LIST_TREE = 9;
		public static final int TYPE_BROWSE_GROUP = 10;
		public static final int TYPE_CONTENT_HELP = 11;
		public static final int TYPE_FILE_LIST = 12;
		public static final int TYPE_LABEL = 15;
		public static final int TYPE_GROUPBOX = 16;
		public static final int TYPE_COMPOSITE = 17;
		public static final int TYPE_CHEATSHEET = 18;
		public static final int TYPE_OPENDISKLOCATION = 19;
		public static final int TYPE_LINK = 20;
		
		/**
		 * itemType attribute values, one for each TYPE_ constant, followed by four flag and
		 * condition attribute names that the XML constructor reads.
		 */
		private static final String STR_TYPE_CHECKBOX = "checkbox";
		private static final String STR_TYPE_CHECKBOX_GROUP = "checkboxGroup";
		private static final String STR_TYPE_RADIO_GROUP = "radioGroup";
		private static final String STR_TYPE_COMBOBOX = "comboBox";
		private static final String STR_TYPE_TEXTAREA = "textArea";
		private static final String STR_TYPE_EDITTEXT = "editText";
		private static final String STR_TYPE_LIST_SINGLE_SELECT = "listSingleSelection";
		private static final String STR_TYPE_LIST_MULTIPLE_SELECT = "listMultipleSelection";
		static final String STR_TYPE_LIST_TREE = "listTree";
		private static final String STR_TYPE_BROWSE_GROUP = "browseGroup";
		private static final String STR_TYPE_CONTENT_HELP = "contentHelp";
		private static final String STR_TYPE_FILE_LIST = "fileList";
		private static final String STR_INCLUDE_UI_FILTER = "includesUIFilter";
		private static final String STR_HAS_ERROR_DECORATOR = "hasErrorDecorator";
		private static final String STR_FILL_CONDITION = "fillCondition";
		private static final String STR_CHECK_FILTER = "checkFilter";

		private static final String STR_TYPE_LABEL = "label";
		private static final String STR_TYPE_GROUPBOX = "groupBox";
		private static final String STR_TYPE_COMPOSITE = "composite";
		private static final String STR_TYPE_CHEATSHEET = "cheatSheet";
		private static final String STR_TYPE_OPENDISKLOCATION = "openDiskLocation";
		private static final String STR_TYPE_LINK = "link";
		
		public String toString() {
			return this.title;
		}
		
		public UIElement(WizardXMLElement uiElem) throws WizardException {	
			this(uiElem, null);
		}

		/**
		 * Builds an element in code from a choice. The choice's name becomes the title, its id
		 * becomes both the id and the default value, and the element shares the choice's subItems
		 * list as its own choices. widthHint is 0 and gridDatas is empty, while the other lists,
		 * the layout, the parent and fileFormatUIElementId stay null.
		 */
		public UIElement(int type, ElementChoice elementChoice) {
			this.title = elementChoice.name;
			this.id = elementChoice.id;
			this.type = type;
			this.defaultValue = elementChoice.id;
			this.enablementConditionID = elementChoice.enablementConditionID;
			this.displayConditionID = elementChoice.displayConditionID;
			this.widthHint = 0;
			this.tooltip = elementChoice.tooltip;
			this.includeUIFilter = false;
			this.checkFilter = false;
			this.contentHelp = elementChoice.contentHelp;
			this.filter = elementChoice.filter;
			this.isFolder = elementChoice.isFolder;
			this.elementChoices = elementChoice.subItems;
			this.hasErrorDecorator = false;
			this.fillCondition = null;
		}
		
		/**
		 * Parses a uiElement node in two passes over its children. The first pass reads and counts
		 * the gridData and gridLayout nodes. The second pass runs only for types that take sub
		 * items: it sorts every child by tag and throws for unknown tags. Types without sub items
		 * may hold at most one child besides the grid nodes, and a contentHelp element may hold
		 * only grid nodes and postActions.
		 */
		public UIElement(WizardXMLElement uiElem, UIElement uiParent) throws WizardException {
			uiElem.checkTag(TAG_UI_ELEMENT);
			this.title = uiElem.getRequiredAttribute(ATTR_TITLE);
			this.id = uiElem.getRequiredAttribute(ATTR_ID);
			this.defaultValue = uiElem.getOptionalAttribute(ATTR_DEFAULT_VALUE, null);
			this.enablementConditionID = uiElem.getOptionalAttribute(ATTR_ENABLEMENT_CONDITION_ID, null);
			this.displayConditionID = uiElem.getOptionalAttribute(ATTR_DISPLAY_CONDITION, null);
			String typeStr = uiElem.getRequiredAttribute(ATTR_ITEMTYPE);
			this.uiParent = uiParent;
			this.includeUIFilter = (uiElem.getOptionalAttribute(STR_INCLUDE_UI_FILTER, "false").equalsIgnoreCase("true"));
			this.checkFilter = (uiElem.getOptionalAttribute(STR_CHECK_FILTER, "false").equalsIgnoreCase("true"));
			this.hasErrorDecorator = (uiElem.getOptionalAttribute(STR_HAS_ERROR_DECORATOR, "false").equalsIgnoreCase("true"));
			this.fillCondition = uiElem.getOptionalAttribute(STR_FILL_CONDITION, null);

			
			String widthHintString = uiElem.getOptionalAttribute(ATTR_WIDTH_HINT, null);
			
			if ( widthHintString != null ) {
				// A non-numeric widthHint ends the constructor with NumberFormatException rather
				// than WizardException.
				this.widthHint = Integer.parseInt(widthHintString);
			} else {
				this.widthHint = -1;
			}
			this.tooltip = uiElem.getOptionalAttribute(ATTR_TOOLTIP, null);
			this.contentHelp = uiElem.getOptionalAttribute(ATTR_CONTENT_HELP, null);
			this.filter = uiElem.getOptionalAttribute(ATTR_FILTER, null);
			this.isFolder = (uiElem.getOptionalAttribute(ATTR_FOLDER, "false").equalsIgnoreCase("true"));
			this.fileFormatUIElementId = uiElem.getOptionalAttribute(ATTR_FILE_FORMAT_UIELEMENT_ID, "");
			
			// The type is resolved after the attributes above have been read. A -1 from
			// getTypeFromString becomes a WizardException naming the attribute and the rejected
			// text.
			type =getTypeFromString(typeStr);
			if ( type == -1 ) {
				throw new WizardException(Messages.getString("PageInfo_wizardException1",new Object[]{ATTR_ITEMTYPE,typeStr}) );
			}
			GridData gridData = null;
			// Starts at 1 and grows with each gridData and gridLayout child. For types without sub
			// items, the node may have at most this many children: a textArea with one gridData
			// allows two children, so one non-grid node.
			int validSubitemsNo=1;
			WizardXMLElement[] subItems =uiElem.getChildren();
			for (WizardXMLElement subItem : subItems) {
				
				if(subItem.getName().equals(TAG_GRID_DATA)){
						// Each gridData child gets a fresh GridData. Missing attributes fall back
						// to BEGINNING horizontally, CENTER vertically, no grabbing or exclusion,
						// spans of 1, hints of -1 and minimum sizes of 0.
						gridData = new GridData();						
					try{
						gridData.horizontalAlignment = getAlign(subItem.getOptionalAttribute(ATTR_HORIZONTAL_ALIGNMENT, "BEGINNING"));
						// The default is the GridData's own initial indent, so a missing attribute
						// leaves the indent unchanged.
						gridData.horizontalIndent = Integer.parseInt(subItem.getOptionalAttribute(ATTR_HORIZONTAL_INDENT,String.valueOf(gridData.horizontalIndent)));
						gridData.verticalAlignment = getAlign(subItem.getOptionalAttribute(ATTR_VERTICAL_ALIGNMENT, "CENTER"));
						gridData.grabExcessHorizontalSpace = Boolean.parseBoolean(subItem.getOptionalAttribute(ATTR_HORIZONTAL_GRAB, "false"));
						gridData.grabExcessVerticalSpace = Boolean.parseBoolean(subItem.getOptionalAttribute(ATTR_VERTICAL_GRAB, "false"));
						gridData.exclude = Boolean.parseBoolean(subItem.getOptionalAttribute(ATTR_EXCLUDE, "false"));
						gridData.horizontalSpan = Integer.parseInt(subItem.getOptionalAttribute(ATTR_HORIZONTAL_SPAN, "1"));
						gridData.verticalSpan = Integer.parseInt(subItem.getOptionalAttribute(ATTR_VERTICAL_SPAN, "1"));
						
						// Windows reads widthHintWin and Unix reads widthHintLinux; on other
						// systems the GridData default of -1 (SWT.DEFAULT) is kept. Any -1 then
						// falls back to widthHint, so widthHintWin="-1" with widthHint="200" gives
						// 200 on Windows.
						if (OSDetect.isWindows()) {
							gridData.widthHint = Integer.parseInt(subItem.getOptionalAttribute(ATTR_WIDTH_HINT_WIN ,"-1"));
						} else if (OSDetect.isUnix()) {
							gridData.widthHint = Integer.parseInt(subItem.getOptionalAttribute(ATTR_WIDTH_HINT_LINUX ,"-1"));
						}
						
						if (gridData.widthHint == -1) {
							gridData.widthHint = Integer.parseInt(subItem.getOptionalAttribute(ATTR_WIDTH_HINT ,"-1"));
						}
						
						gridData.heightHint = Integer.parseInt(subItem.getOptionalAttribute(ATTR_HEIGHT_HINT,"-1"));
						gridData.minimumHeight = Integer.parseInt(subItem.getOptionalAttribute(ATTR_MINIMUM_HEIGHT,"0"));
						gridData.minimumWidth = Integer.parseInt(subItem.getOptionalAttribute(ATTR_MINIMUM_WIDTH,"0"));							
					}
					catch(NumberFormatException nfe){
						throw new WizardException("UI Element wrong grid Data info");
							
					}
					gridDatas.add(gridData);
					validSubitemsNo++;
				}
					
				if (subItem.getName().equals(TAG_GRID_LAYOUT)) {
					try {
						// Reused across several gridLayout children, so the last one sets every
						// field, with absent attributes reset to their defaults.
						if (gridLayout == null) {
							gridLayout = new GridLayout();
						}
						gridLayout.numColumns = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_NUM_COLUMNS, "1"));
						gridLayout.makeColumnsEqualWidth = Boolean
								.parseBoolean(subItem.getOptionalAttribute(
										ATTR_MAKE_COLUMNS_EQUAL_WIDTH, "false"));
						gridLayout.marginWidth = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_WIDTH, "5"));
						gridLayout.marginHeight = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_HEIGHT, "5"));
						gridLayout.marginLeft = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_LEFT, "0"));
						gridLayout.marginTop = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_TOP, "0"));
						gridLayout.marginRight = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_RIGHT, "0"));
						gridLayout.marginBottom = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_MARGIN_BOTTOM, "0"));
						gridLayout.horizontalSpacing = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_HORIZONTAL_SPACING,
										"5"));
						gridLayout.verticalSpacing = Integer.parseInt(subItem
								.getOptionalAttribute(ATTR_VERTICAL_SPACING,
										"5"));
						validSubitemsNo++;
					} catch (NumberFormatException nfe) {
						throw new WizardException(
								"UI Element wrong grid Data info");
					}
				}
				
					
			}
			// For every type except textArea and contentHelp, each child is dispatched by tag.
			// Grid nodes were read in the first pass and are skipped, argument nodes are accepted
			// and ignored, a second validationElement or filters node replaces the earlier one,
			// and any other tag throws.
			if ( typeRequiresSubItems(type)) {
				elementChoices = new ArrayList<ElementChoice>();
				children = new ArrayList<UIElement>();
				runtimeElements = new ArrayList<PageInfo.UIElement.RuntimeElement>();
				postActions = new ArrayList<PostAction>();
				
				for( WizardXMLElement subItem : subItems ) {
					String name = subItem.getName();
					if (name.equals(TAG_ELEMENT_CHOICE)) {
						elementChoices.add( new ElementChoice(subItem) );
					} else if (name.equals(TAG_UI_ELEMENT)) {
						// Nested uiElements recurse with this element as parent, so their own
						// children are parsed the same way.
						children.add( new UIElement(subItem, this) );
					}else if(name.equals(TAG_GRID_DATA)){
						continue;
					}else if(name.equals(TAG_GRID_LAYOUT)){
						continue;
					} else if(name.equals(TAG_ELEMENT_RUNTIME_ELEMENT)) {
						runtimeElements.add(new RuntimeElement(subItem));
					} else if(name.equals(TAG_ELEMENT_VALIDATION_ELEMENT)) {
						validationElement = new ValidationElement(subItem);
					} else if(name.equals(TAG_ELEMENT_ARGUMENT)) {
						
					} else if(name.equals(TAG_ELEMENT_POST_ACTION)) {
						postActions.add(new PostAction(subItem));
					} else if(name.equals(TAG_ELEMENT_FILTERS)) {
						filters = new Filters(subItem);
					} else {
						throw new WizardException("Unsupported element exception");
					}
				}
				
			} else {
				// Counts every child, grid nodes included, against the grid count plus one.
				if ( (subItems != null) && (subItems.length > validSubitemsNo) ) {
					throw new WizardException(Messages.getString("PageInfo_wizardException2",new Object[]{typeStr}));	
				}
				// contentHelp is the only type without sub items whose non-grid children are read,
				// and each of those children must be a postAction.
				if( type == TYPE_CONTENT_HELP){
					postActions = new ArrayList<PostAction>();
					for( WizardXMLElement subItem : subItems ) {
						String name = subItem.getName();
						if(name.equals(TAG_GRID_DATA)){
							continue;
						}else if(name.equals(TAG_GRID_LAYOUT)){
							continue;
						} else if(name.equals(TAG_ELEMENT_POST_ACTION)) {
							postActions.add(new PostAction(subItem));
						} else {
							throw new WizardException("Unsupported element exception");
						}
					}
				}
				
			}
		}
		
		/**
		 * True only for elements parsed as nested children. Elements added at the top level or
		 * built from a choice have no parent.
		 */
		public boolean hasUIParent(){
			if(uiParent !=null)
				return true;
			
			return false;
		}
		
		public UIElement getUIParent(){
			return uiParent;
		}
		
		
		/**
		 * Kept separate from the constructor, so a call made after merging sees choices added by
		 * modifyUIElement. It throws with the type name and id when a type that takes sub items
		 * has no choices; for example, a comboBox node with no elementChoice child fails here.
		 */
		void postLoadValidate() throws WizardException {
			// elements of a type that needs choices must define at least one
			if (typeRequiresSubItems(type))  {
				if(( elementChoices==null) || (elementChoices.size()<1) ){
					throw new WizardException(Messages.getString("PageInfo_wizardException3",new Object[]{getStringFromType(type), id}));
				}
			}
		}
		
		/**
		 * Only textArea and contentHelp take no sub items. Every other value, unknown numbers such
		 * as -1 included, counts as taking them: textArea gives false and comboBox gives true.
		 */
		static boolean typeRequiresSubItems(int i) {
			if ( i != TYPE_TEXTAREA &&  i != TYPE_CONTENT_HELP)
				return true;
			return false;
		}

		
		public boolean isIncludeUIFilter(){
			return includeUIFilter;
		}
		
		public boolean ischeckFilter(){
			return checkFilter;
		}
		
		/**
		 * Maps alignment text to SWT constants by exact, case-sensitive match. Any other text,
		 * such as "center" in lower case, gives FILL.
		 */
		private static int getAlign(String typeAlign){
			if(typeAlign.equals("FILL")){
				return SWT.FILL;
			}else if(typeAlign.equals("BEGINNING")){
				return SWT.BEGINNING;
			}else if(typeAlign.equals("CENTER")){
				return SWT.CENTER;
			}else if(typeAlign.equals("END")){
				return SWT.END;
			}else{
				return SWT.FILL;
			}
		}
		
		/**
		 * Exact, case-sensitive match of the itemType text: "comboBox" gives 4, and "ComboBox"
		 * gives -1.
		 */
		private static int getTypeFromString(String typeStr) {
			if (typeStr.equals(STR_TYPE_CHECKBOX)) {
				return TYPE_CHECKBOX;
			} else if (typeStr.equals(STR_TYPE_CHECKBOX_GROUP)) {
				return TYPE_CHECKBOX_GROUP;
			} else if (typeStr.equals(STR_TYPE_RADIO_GROUP)) {
				return TYPE_RADIO_GROUP;
			}else if (typeStr.equals(STR_TYPE_COMBOBOX)) {
				return TYPE_COMBOBOX;
			}else if (typeStr.equals(STR_TYPE_TEXTAREA)) {
				return TYPE_TEXTAREA;
			}else if (typeStr.equals(STR_TYPE_EDITTEXT)) {
				return TYPE_EDITTEXT;
			}else if (typeStr.equals(STR_TYPE_LIST_SINGLE_SELECT)) {
				return TYPE_LIST_SINGLE_SELECT;
			}else if (typeStr.equals(STR_TYPE_LIST_MULTIPLE_SELECT)) {
				return TYPE_LIST_MULTIPLE_SELECT;
			}else if (typeStr.equals(STR_TYPE_LIST_TREE)) {
				return TYPE_LIST_TREE;
			}else if (typeStr.equals(STR_TYPE_BROWSE_GROUP)) {
				return TYPE_BROWSE_GROUP;
			}else if (typeStr.equals(STR_TYPE_CONTENT_HELP)) {
				return TYPE_CONTENT_HELP;
			}else if (typeStr.equals(STR_TYPE_FILE_LIST)) {
				return TYPE_FILE_LIST;
			}else if (typeStr.equals(STR_TYPE_LABEL)) {
				return TYPE_LABEL;
			}else if (typeStr.equals(STR_TYPE_GROUPBOX)) {
				return TYPE_GROUPBOX;
			}else if (typeStr.equals(STR_TYPE_COMPOSITE)) {
				return TYPE_COMPOSITE;
			}else if (typeStr.equals(STR_TYPE_CHEATSHEET)) {
				return TYPE_CHEATSHEET;
			}else if (typeStr.equals(STR_TYPE_OPENDISKLOCATION)) {
				return TYPE_OPENDISKLOCATION;
			}else if (typeStr.equals(STR_TYPE_LINK)) {
				return TYPE_LINK;
			}
			return -1;
		}
		
		/**
		 * Inverse of getTypeFromString, used here for error messages. Numbers with no constant
		 * give "unknown_type".
		 */
		private static String getStringFromType(int type) {
			if (type == TYPE_CHECKBOX) {
				return STR_TYPE_CHECKBOX;
			} else if (type == TYPE_CHECKBOX_GROUP) {
				return STR_TYPE_CHECKBOX_GROUP;
			} else if (type == TYPE_RADIO_GROUP) {
				return STR_TYPE_RADIO_GROUP;
			}else if (type == TYPE_COMBOBOX) {
				return STR_TYPE_COMBOBOX;
			}else if (type == TYPE_TEXTAREA) {
				return STR_TYPE_TEXTAREA;
			}else if (type == TYPE_EDITTEXT) {
				return STR_TYPE_EDITTEXT;
			}else if (type == TYPE_LIST_SINGLE_SELECT) {
				return STR_TYPE_LIST_SINGLE_SELECT;
			}else if (type == TYPE_LIST_MULTIPLE_SELECT) {
				return STR_TYPE_LIST_MULTIPLE_SELECT;
			}else if (type == TYPE_LIST_TREE) {
				return STR_TYPE_LIST_TREE;
			}else if (type == TYPE_BROWSE_GROUP) {
				return STR_TYPE_BROWSE_GROUP;
			}else if (type == TYPE_CONTENT_HELP) {
				return STR_TYPE_CONTENT_HELP;
			}else if (type == TYPE_FILE_LIST) {
				return STR_TYPE_FILE_LIST;
			}else if (type == TYPE_LABEL) {
				return STR_TYPE_LABEL;
			}else if (type == TYPE_GROUPBOX) {
				return STR_TYPE_GROUPBOX;
			}else if (type == TYPE_COMPOSITE) {
				return STR_TYPE_COMPOSITE;
			}else if (type == TYPE_CHEATSHEET) {
				return STR_TYPE_CHEATSHEET;
			}else if (type == TYPE_OPENDISKLOCATION) {
				return STR_TYPE_OPENDISKLOCATION;
			}else if (type == TYPE_LINK) {
				return STR_TYPE_LINK;
			}
			return "unknown_type";
		}

		public String getId() {
			return this.id;
		}
		public int getWidthHint(){
			return this.widthHint;
		}
		public String getTooltip() {
			return this.tooltip;
		}		
		public String getTitle() {
			return this.title;
		}
		public int getType() {
			return this.type;
		}	
		public ArrayList<ElementChoice> getElementChoices() {
			return elementChoices;
		}
		public ArrayList<RuntimeElement> getRuntimeElements() {
			return runtimeElements;
		}
		/**
		 * Null when the element has no validationElement node; otherwise that node's own argument
		 * list, not a copy.
		 */
		public ArrayList<ValidationArgument> getValidationElementArguments() {
			if (validationElement == null) {
				return null;
			}
			return validationElement.subItems;
		}
		
		public ArrayList<ValidationArgument> getFilterArguments() {
			if (filters == null) {
				return null;
			}
			return filters.subItems;
		}
		
		public ArrayList<RefValidationElement> getRefValidationElements(){
			if (validationElement == null) {
				return null;
			}
			return validationElement.refValidationElements;
		}
		
		public ValidationElement getValidationElement() {
			return validationElement;
		}
		
		/**
		 * Rebuilds the contributors for the given page and returns the live list, or returns null
		 * without a validationElement. Until this runs, getValidationContributors returns an empty
		 * list.
		 */
		public List<IValidationContributor> initValidationContributors(String pageID) {
			if (validationElement == null) {
				return null;
			}
			this.validationElement.initValidationContributors(pageID);
			return this.validationElement.getValidationContributors();
		}
		
		
		public boolean hasValidationElement() {
			if (validationElement == null) {
				return false;
			} else {
				return true;
			}
		}
		
		public List<IValidationContributor> getValidationContributors() {
			if (validationElement == null) {
				return null;
			}
			return validationElement.getValidationContributors();
		}
					
		public ArrayList<PostAction> getPostActions() {
			return postActions;
		}
		
		public String getDefaultValue() {
			return this.defaultValue;
		}
		
		public String getEnablementConditionID() {
			return this.enablementConditionID;
		}
		public String getDisplayConditionID(){
			return this.displayConditionID;
		}
		public String getFillCondition(){
			return this.fillCondition;
		}

		public String getContentHelp() {
			return this.contentHelp;
		}
		
		public boolean hasErrorDecorator() {
			return hasErrorDecorator;
		}
		
		public boolean getIsFolder() {
			return this.isFolder;
		}
		
		public String getFilter() {
			return this.filter;
		}
		
		public ArrayList<GridData> getGridData(){
			return gridDatas;
		}
		
		public GridLayout getGridLayout(){
			return gridLayout;
		}		
		
		public ArrayList<UIElement> getChildren() {
			return children;
		}
		
		public String getFileFormatUIElementId() {
			return fileFormatUIElementId;
		}
		
		/**
		 * Merges a modification node into this element. elementChoice children with a known id are
		 * merged into that choice, new ids are appended, and postAction children are appended.
		 * Nested uiElements are left to PageInfo.modifyUIElements, and any other tag is rejected.
		 * Merging choices needs the elementChoices list, and merging post actions needs
		 * postActions.
		 */
		public void modifyUIElement(WizardXMLElement uiElem) throws WizardException {
			for (WizardXMLElement elem : uiElem.getChildren()) {
				if (elem.getName().equals(TAG_ELEMENT_CHOICE)) {
					String id = elem.getRequiredAttribute(ATTR_ID);
					ElementChoice choice = getElementChoice(id);
					if (choice != null) {
						choice.modifyElementChoice(elem);
					} else {
						ElementChoice newChoice = new ElementChoice(elem);
						this.elementChoices.add(newChoice);
					}
				}  else if (elem.hasTag(TAG_UI_ELEMENT)) {
					/* Ignore - should handled separately */					
				} else if (elem.hasTag(TAG_ELEMENT_POST_ACTION)) {
					PostAction newPostAction = new PostAction(elem);
					this.postActions.add(newPostAction);
				} else {
					elem.throwIllegalElementException();
				}
			}
		}
		
		/**
		 * First match by id among the direct choices only; nested choices are reached through
		 * ElementChoice.modifyElementChoice.
		 */
		private ElementChoice getElementChoice(String id) {
			for (ElementChoice choice : elementChoices) {
				if (choice.id.equals(id)) {
					return choice;
				}
			}
			return null;
		}
		
		public void setPage(Page page) {
			// Stored for later reads through getPage; nothing else in this class uses it.
			this.page = page;
		}
		
		public Page getPage(){
			return this.page;
		}

		/**
		 * Hash and equality use only the id. Two separate instances parsed from the same node, one
		 * in PageInfo's list and one in a parent's children, are therefore equal, and
		 * modifyUIElements relies on this to find the nested copy with contains and indexOf.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class check, so an instance of a subclass never equals a plain UIElement.
			if (getClass() != obj.getClass())
				return false;
			UIElement other = (UIElement) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

	}
	
	/*
	 * PageInfo ----------------------------------------------------
	 */
	public PageInfo(WizardXMLElement page) throws WizardException {
		// Reads the page node: title and id are required, the description defaults to the empty
		// string and delayedDefault to "false". Each child goes through contributeUIElements,
		// which skips tags other than uiElement and gridLayout.
		page.checkTag(TAG_PAGE);
		pageTitle = page.getRequiredAttribute(ATTR_TITLE);
		pageID = page.getRequiredAttribute(ATTR_ID);
		pageDescription = page.getOptionalAttribute(ATTR_DESCRIPTION,"");
		pageOkCondition = page.getOptionalAttribute(ATTR_PAGE_OK_CONDITION, null);
		pageEnabledCondition = page.getOptionalAttribute(ATTR_ENABLEMENT_CONDITION, null);
		helpID = page.getOptionalAttribute(ATTR_HELP_ID, null);
		delayedDefault = page.getOptionalAttribute(ATTR_DELAYED_DEFAULT, "false");
		precedingPageID = page.getOptionalAttribute(ATTR_PRECEDING_PAGE_ID, null);
		gridLayout = null;
		uiElements = new ArrayList<UIElement>();
		
		for( WizardXMLElement uiElem: page.getChildren() ) {
			contributeUIElements(uiElem);
		}
	}
	
	/**
	 * Adds a top-level uiElement, then adds its direct nested uiElements right after it, each with
	 * it as parent; deeper levels are not added to the page list. A gridLayout node fills the page
	 * layout, and other tags are skipped. For example, a groupBox with children a and b yields
	 * [groupBox, a, b], while the groupBox's own children list holds separate instances of a and
	 * b.
	 */
	private void contributeUIElements(WizardXMLElement uiElem) throws WizardException {
		if (uiElem.hasTag(TAG_UI_ELEMENT)) {
			UIElement child;
			uiElements.add(child = new UIElement(uiElem));
			for (WizardXMLElement each : uiElem.getChildren()) {
				if (each.hasTag(TAG_UI_ELEMENT)) {
					uiElements.add(new UIElement(each, child));
				}
			}
		} else if (uiElem.hasTag(TAG_GRID_LAYOUT)) {
			try {
				// A second gridLayout node reuses the object, and its absent attributes reset
				// fields to the defaults below.
				if (gridLayout == null) {
					gridLayout = new GridLayout();
				}
				gridLayout.numColumns = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_NUM_COLUMNS, "1"));
				gridLayout.makeColumnsEqualWidth = Boolean
						.parseBoolean(uiElem.getOptionalAttribute(
								ATTR_MAKE_COLUMNS_EQUAL_WIDTH, "false"));
				gridLayout.marginWidth = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_WIDTH, "5"));
				gridLayout.marginHeight = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_HEIGHT, "5"));
				gridLayout.marginLeft = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_LEFT, "0"));
				gridLayout.marginTop = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_TOP, "0"));
				gridLayout.marginRight = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_RIGHT, "0"));
				gridLayout.marginBottom = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_MARGIN_BOTTOM, "0"));
				gridLayout.horizontalSpacing = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_HORIZONTAL_SPACING, "5"));
				gridLayout.verticalSpacing = Integer.parseInt(uiElem
						.getOptionalAttribute(ATTR_VERTICAL_SPACING, "5"));
			} catch (NumberFormatException nfe) {
				throw new WizardException("Wrong gridLayout element for page");
			}
		}
	}
	
	public String getPageID() {
		return pageID;
	}
	public String getPageTitle() {
		return pageTitle;
	}
	public String getPageDescription() {
		return pageDescription;
	}	
	public ArrayList<UIElement> getUIElements() {
		return uiElements;
	}
	public GridLayout getGridLayout(){
		return this.gridLayout;
	}
	
	public String getPageOkCondition() {
		return pageOkCondition;
	}
	
	public String getPageEnablementCondition() {
		return pageEnabledCondition;
	}
	
	public String getPageHelpID() {
		return helpID;
	}
	public boolean isDelayedDefault() {
		// Exact, case-sensitive match, so "TRUE" gives false.
		if (delayedDefault.equals("true")) {
			return true;
		}
		return false;
	}
	
	public String getPrecedingPageID(){
		return precedingPageID;
	}

	/**
	 * Applies a modification tree. Each uiElement child whose id is already in the page list is
	 * merged through modifyUIElements, and any other id is parsed and appended as a new top-level
	 * element together with its direct nested elements. Children with other tags are rejected, and
	 * page attributes are not changed.
	 */
	public void modifyPage(WizardXMLElement pageMods)
			throws WizardException {
		for (WizardXMLElement elem : pageMods.getChildren()) {
			if (elem.getName().equals(TAG_UI_ELEMENT)) {
				String id = elem.getRequiredAttribute(ATTR_ID);
				UIElement ui = getUIElement(id);
				if (ui != null && uiElements.contains(ui)) {
					modifyUIElements(elem, ui);
				} else {
					contributeUIElements(elem);
				}
			} else {
				elem.throwIllegalElementException();
			}
		}
	}
	
	/**
	 * Recursively merges one uiElement node into ui. For each nested uiElement with a known id,
	 * the copy in ui's children list, found by id equality, is merged with modifyUIElement, and
	 * the recursion merges the same node into the page-list copy, so both instances gain the new
	 * choices and post actions. Nested ids not yet known are added to the page list as top-level
	 * elements.
	 */
	private void modifyUIElements(WizardXMLElement uiElem,
			UIElement ui) throws WizardException {
		ArrayList<UIElement> uiChildren = ui.getChildren();
		for (WizardXMLElement child : uiElem.getChildren()) {
			if (child.hasTag(TAG_UI_ELEMENT)) {
				String idChild = child.getRequiredAttribute(ATTR_ID);
				UIElement uiChild = getUIElement(idChild);
				if (uiChild != null && uiElements.contains(uiChild)) {
					// uiChildren is null for types without sub items, in which case only the
					// page-list copy is merged.
					if (uiChildren != null && uiChildren.contains(uiChild)) {
						UIElement nestedChild = uiChildren.get(uiChildren.indexOf(uiChild));
						nestedChild.modifyUIElement(child);
					}
					modifyUIElements(child, uiChild);
				} else {
					contributeUIElements(child);
				}
			} else if (child.hasTag(TAG_ELEMENT_CHOICE)) {
				/* Merged below, with the post actions */
			} else if (child.hasTag(TAG_ELEMENT_POST_ACTION)){
				/* Ignore - should handled separately */
			} else {
				child.throwIllegalElementException();
			}
		}
		// Passes the whole parent element once: the call merges every elementChoice and
		// postAction child of uiElem.
		ui.modifyUIElement(uiElem);
	}
	
	/**
	 * Linear search of the page list, where the first element with the id wins. Nested elements
	 * one level deep are found because contributeUIElements lists them here too.
	 */
	private UIElement getUIElement(String id) {
		for (UIElement elem : uiElements) {
			if (elem.id.equals(id)) {
				return elem;
			}
		}
		return null;
	}

	/**
	 * Hash and equality by pageID alone, consistent with each other.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pageID == null) ? 0 : pageID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageInfo other = (PageInfo) obj;
		if (pageID == null) {
			if (other.pageID != null)
				return false;
		} else if (!pageID.equals(other.pageID))
			return false;
		return true;
	}
	
}
