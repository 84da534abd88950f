package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/*
 * The Condition class represents a condition block in the XML UI schema. It provides
 * an evaluate() method that calls back to the UI handler interface to determine
 * whether or not the condition evaluates to true or false.
 */
public class Condition {
	
	//String constants for the XML tags for each of the possible condition elements:
	private static final String ATTR_ID = "id";
	private static final String TAG_CONDITION = "condition";
	private static final String TAG_IS_SELECTED = "isSelected";
	private static final String TAG_IS_CHECKED = "isChecked";
	private static final String TAG_EDIT_TEXT_MATCHES_EXPR = "editTextMatchesExpression";
	private static final String TAG_ECLIPSE_HOST_OS = "eclipseHostOS";
	private static final String TAG_CONDITION_REF = "conditionRef";
	private static final String TAG_AND = "and";
	private static final String TAG_OR = "or";
	private static final String TAG_NOT = "not";
	private static final String TAG_TRUE = "true";
	private static final String TAG_FALSE = "false";
	private static final String TAG_HAS_SELECTION = "hasSelection";
	private static final String TAG_HAS_LEAF_SELECTION = "hasLeafSelection";
	private static final String TAG_EQUALS = "equals";
	private static final String TAG_GT = "greaterThan";
	private static final String TAG_LT = "lessThan";
	private static final String TAG_COMBO_EQUALS = "comboEquals";
	private static final String TAG_COMBO_GT = "comboGreaterThan";
	private static final String TAG_COMBO_LT = "comboLessThan";
	private static final String TAG_VAR_EQUALS = "variableEquals";
	private static final String TAG_CLASS = "conditionClass";

	//Table of supported attributes for condition conditionElements.
	private static final String ATTR_UI_CHOICE_ID = "uiChoiceId";
	private static final String ATTR_CHOICE_PARENT_ID = "choiceParentId";
	private static final String ATTR_EDIT_TEXT_ID = "editTextId";
	private static final String ATTR_OS_VALUE = "osValue";
	private static final String ATTR_CONDITION_ID = "conditionId";
	private static final String ATTR_REGEXP = "regexp";
	private static final String ATTR_FIRST="first";
	private static final String ATTR_LAST="last";
	private static final String ATTR_CLASS="class";
	private static final String ATTR_ARGUMENT="argument";
	
	//macro parameters in the format: ${<uiType>:<uiId>/<query>}
	private static final String EQ_MACRO_SEP1 = "${";
	private static final int EQ_MACRO_SEP1_LEN = EQ_MACRO_SEP1.length();  
	private static final String EQ_MACRO_SEP2 = "/";
	private static final String EQ_MACRO_SEP7 = ":";
	private static final int EQ_MACRO_SEP7_LEN = EQ_MACRO_SEP7.length();  
	private static final String EQ_MACRO_SEP3 = "}";
	private static final int EQ_MACRO_SEP3_LEN = EQ_MACRO_SEP3.length();  
	
	
	//The UI handler interface is implemented by the UI to allow us to call back when
	// we're trying to evaluate conditions. This allows us to examine the UI to determine
	// whether selections have been made on radio buttons, etc.
	public interface IConditionUIElementHandler {
		public boolean isUIElementSelected (String id);
		public Condition findConditionByID (String id);
		public String getTextFieldValue (String id);
		public String getComboStringValue (String id);
		public Double getComboDoubleValue (String id);
		public boolean childElementSelected (String id);
		public boolean childElementLeafSelected (String id);
		public Object getObjectValue(String uiElementID, String uiType);
	}
	
	//Supported condition element types
	private static final int TYPE_UNKNOWN_CONDITION = -1;
	private static final int TYPE_IS_SELECTED = 1;
	private static final int TYPE_EDIT_TEXT_MATCHES_EXPR = 2;
	private static final int TYPE_ECLIPSE_HOST_OS = 3;
	private static final int TYPE_CONDITION_REF = 4;
	private static final int TYPE_AND = 5;
	private static final int TYPE_OR = 6;
	private static final int TYPE_NOT = 7;
	private static final int TYPE_TRUE = 8;
	private static final int TYPE_FALSE = 9;
	private static final int TYPE_HAS_SELECTION = 10;
	private static final int TYPE_HAS_LEAF_SELECTION = 11;
	private static final int TYPE_EQUALS = 12;

	private static final int TYPE_IS_CHECKED = 14;
	private static final int TYPE_GT = 15;
	private static final int TYPE_LT = 16;
	private static final int TYPE_COMBO_EQUALS = 17;
	private static final int TYPE_COMBO_GT = 18;
	private static final int TYPE_COMBO_LT = 19;
	private static final int TYPE_VAR_EQUALS = 20;
	private static final int TYPE_CLASS = 21;
	
	private int type;
	private String id;
	private String otherID;
	private String testVal;  //Use in "editTextMatchesExpression" for the regexp pattern
	private ArrayList<Condition> children;
	private Bundle bundle;


	/*
	 * Create a condition and parse the condition element of the XML configuration file.
	 */
	public Condition (WizardXMLElement condition) throws WizardException {
		// A condition element must wrap exactly one child element, which becomes the root of this
		// condition's tree.
		condition.checkTag(TAG_CONDITION);
		children = null;
		this.id = condition.getRequiredAttribute(ATTR_ID);	
		// This local array shadows the children field; only parseChildElements fills the field.
		WizardXMLElement[] children = condition.getChildren();
		if (children.length != 1) {
			throw new WizardException(Messages.getString("Condition_oneChild",null));
		}
		parseChildElement (children[0]);
	}
	
	private Condition() {
		//nothing
	}
	
	/*
	 * Returns the defined enumeration value associated with a string. 
	 */
	private static int getConditionTypeForString (String typeStr) throws WizardException {
		// A tag name with no match keeps TYPE_UNKNOWN_CONDITION, which parseChildElement rejects.
		// The isSelected test sits outside the else-if chain, but no later tag can also match, so
		// its result stands.
		int type = TYPE_UNKNOWN_CONDITION;
		if (typeStr.equals(TAG_IS_SELECTED))
			type = TYPE_IS_SELECTED;
		if (typeStr.equals(TAG_IS_CHECKED))
			type = TYPE_IS_CHECKED;
		else if (typeStr.equals(TAG_HAS_SELECTION))
			type = TYPE_HAS_SELECTION;
		else if (typeStr.equals(TAG_HAS_LEAF_SELECTION))
			type = TYPE_HAS_LEAF_SELECTION;
		else if (typeStr.equals(TAG_EDIT_TEXT_MATCHES_EXPR))
			type = TYPE_EDIT_TEXT_MATCHES_EXPR;	
		else if (typeStr.equals(TAG_ECLIPSE_HOST_OS))
			type = TYPE_ECLIPSE_HOST_OS;
		else if (typeStr.equals(TAG_CONDITION_REF))
			type = TYPE_CONDITION_REF;
		else if (typeStr.equals(TAG_AND))
			type = TYPE_AND;
		else if (typeStr.equals(TAG_OR))
			type = TYPE_OR;
		else if (typeStr.equals(TAG_NOT))
			type = TYPE_NOT;
		else if (typeStr.equals(TAG_TRUE))
			type = TYPE_TRUE;
		else if (typeStr.equals(TAG_FALSE))
			type = TYPE_FALSE;
		else if (typeStr.equals(TAG_EQUALS))
			type = TYPE_EQUALS;
		else if (typeStr.equals(TAG_GT))
			type = TYPE_GT;
		else if (typeStr.equals(TAG_LT))
			type = TYPE_LT;
		else if (typeStr.equals(TAG_COMBO_EQUALS))
			type = TYPE_COMBO_EQUALS;
		else if (typeStr.equals(TAG_COMBO_GT))
			type = TYPE_COMBO_GT;
		else if (typeStr.equals(TAG_COMBO_LT))
			type = TYPE_COMBO_LT;
		else if (typeStr.equals(TAG_VAR_EQUALS))
			type = TYPE_VAR_EQUALS;
		else if (typeStr.equals(TAG_CLASS))
			type = TYPE_CLASS;
		return type;
	}
	
	/*
	 * Depending on what the tag is for the element, we parse it differently. For the
	 * "and", "or" and "not" elements, each child element is parsed recursively as a
	 * child condition.
	 */
	private void parseChildElement (WizardXMLElement element) throws WizardException {
		// otherID holds the element id, first operand, OS value, referenced condition id or class
		// name. testVal holds the regexp, second operand or class argument.
		type = getConditionTypeForString (element.getName());
		if (type == TYPE_UNKNOWN_CONDITION)
			element.throwIllegalElementException();
		if (type == TYPE_IS_SELECTED) 
			otherID = element.getRequiredAttribute(ATTR_UI_CHOICE_ID);
		else if (type == TYPE_IS_CHECKED)
			otherID = element.getRequiredAttribute(ATTR_UI_CHOICE_ID);
		else if (type == TYPE_HAS_SELECTION)
			otherID = element.getRequiredAttribute(ATTR_CHOICE_PARENT_ID);
		else if (type == TYPE_HAS_LEAF_SELECTION)
			otherID = element.getRequiredAttribute(ATTR_CHOICE_PARENT_ID);
		else if (type == TYPE_EDIT_TEXT_MATCHES_EXPR) {
			otherID = element.getRequiredAttribute(ATTR_EDIT_TEXT_ID);
			testVal = element.getRequiredAttribute(ATTR_REGEXP);
		}
		else if ((type == TYPE_EQUALS) || (type == TYPE_COMBO_EQUALS) || (type == TYPE_VAR_EQUALS)){
			
			otherID = element.getRequiredAttribute(ATTR_FIRST);
			testVal = element.getRequiredAttribute(ATTR_LAST);
			
		}
		else if (type == TYPE_ECLIPSE_HOST_OS)
			otherID = element.getRequiredAttribute(ATTR_OS_VALUE);
		else if (type == TYPE_CONDITION_REF)
			otherID = element.getRequiredAttribute(ATTR_CONDITION_ID);
		else if (type == TYPE_AND) {
			// Any number of children is accepted here, including none. Evaluation gives true for
			// an empty and, false for an empty or, and true for an empty not.
			parseChildElements(element);
		}
		else if (type == TYPE_OR) {
			parseChildElements(element);
		}
		else if (type == TYPE_NOT) {
			parseChildElements(element);
		}
		else if ((type == TYPE_GT) || (type == TYPE_COMBO_GT)){
			otherID = element.getRequiredAttribute(ATTR_FIRST);
			testVal = element.getRequiredAttribute(ATTR_LAST);
		}
		else if ((type == TYPE_LT) || (type == TYPE_COMBO_LT)){
			otherID = element.getRequiredAttribute(ATTR_FIRST);
			testVal = element.getRequiredAttribute(ATTR_LAST);
		}
		else if (type == TYPE_CLASS) {
			// Kept so the class is loaded through the bundle that contributed this XML.
			this.bundle = element.getBundle();
			otherID = element.getRequiredAttribute(ATTR_CLASS);
			// Optional; the evaluator receives null when the argument is absent.
			testVal = element.getOptionalAttribute(ATTR_ARGUMENT, null);
		}
		
		//no arguments for TRUE, FALSE
	}
	
	/*
	 * Child conditions are placed in a local ArrayList for later use. When evaluate() is called
	 * on the parent condition, it can then walk the children to figure its value.
	 */
	private void parseChildElements (WizardXMLElement condition) throws WizardException {
		WizardXMLElement[] childElements = condition.getChildren();
		// Children are appended to an existing list, never replacing it; mergeExternalXml relies
		// on this to extend a parsed and/or/not.
		if (children == null)
			children = new ArrayList<Condition>(childElements.length);
		for (WizardXMLElement childElem : childElements) {
			Condition newCondition = new Condition();
			newCondition.parseChildElement(childElem);
			children.add(newCondition);
		}
	}

	/*
	 * Evaluate is called on the parent to figure out what its truth value is. If it's a
	 * basic condition object type, it will call the UI element handler interface to determine
	 * the result. If it's one of the "meta" conditions like and, or, and not, it needs to call
	 * evaluate on its children successively until it encounters a value that decides the result.
	 */
	public boolean evaluate (IConditionUIElementHandler handler) {
		switch (type) {
			case TYPE_IS_SELECTED: {
				if ((handler != null) && handler.isUIElementSelected(otherID))
					return true;
				return false;
			}
			case TYPE_IS_CHECKED: {
				// isChecked is answered by the same handler query as isSelected.
				if ((handler != null) && handler.isUIElementSelected(otherID))
					return true;
				return false;
			}

			case TYPE_EQUALS: {
				if (handler != null) {
					// Both text values must be non-null. The comparison is exact and
					// case-sensitive.
					String val1 = handler.getTextFieldValue(otherID);
					String val2 = handler.getTextFieldValue(testVal);
					if (val1.compareTo(val2) == 0)
						return true;
				}
				return false;
			}
			case TYPE_COMBO_EQUALS: {
				if (handler != null) {
					String val1 = handler.getComboStringValue(otherID);
					String val2 = handler.getComboStringValue(testVal);
					// The numeric fallback runs only when a string value is missing. Two present
					// but different strings give false without a numeric retry.
					if ((val1 != null) && (val2 != null)) {
						if (val1.compareTo(val2) == 0)
							return true;
					}
					else {
						//try on numeric values now.
						Double valD1 = handler.getComboDoubleValue(otherID);
						Double valD2 = handler.getComboDoubleValue(testVal);
						if ((valD1 != null) && (valD2 != null)) {
							if (valD1.compareTo(valD2) == 0)
								return true;
						}
					}	
				}
				return false;
			}
			case TYPE_VAR_EQUALS: {
				if (handler != null) {
					return evaluateEquals(handler);
				}
				return false;
			}
			case TYPE_GT: {
				if (handler != null) {
					// Text comparison is lexicographic, not numeric: "10".compareTo("9") is
					// negative, so "10" is not greater than "9".
					String val1 = handler.getTextFieldValue(otherID);
					String val2 = handler.getTextFieldValue(testVal);
					if (val1.compareTo(val2) > 0)
						return true;
				}
				return false;
			}
			case TYPE_COMBO_GT: {
				if (handler != null) {
					String val1 = handler.getComboStringValue(otherID);
					String val2 = handler.getComboStringValue(testVal);
					if ((val1 != null) && (val2 != null)) {
						if (val1.compareTo(val2) > 0)
							return true;
					}
					else {
						//try on numeric values now.
						Double valD1 = handler.getComboDoubleValue(otherID);
						Double valD2 = handler.getComboDoubleValue(testVal);
						if ((valD1 != null) && (valD2 != null)) {
							if (valD1.compareTo(valD2) > 0)
								return true;
						}
					}	
				}
				return false;
			}
			case TYPE_LT: {
				if (handler != null) {
					String val1 = handler.getTextFieldValue(otherID);
					String val2 = handler.getTextFieldValue(testVal);
					if (val1.compareTo(val2) < 0)
						return true;
				}
				return false;
			}
			case TYPE_COMBO_LT: {
				if (handler != null) {
					String val1 = handler.getComboStringValue(otherID);
					String val2 = handler.getComboStringValue(testVal);
					if ((val1 != null) && (val2 != null)) {
						if (val1.compareTo(val2) < 0)
							return true;
					}
					else {
						//try on numeric values now.
						Double valD1 = handler.getComboDoubleValue(otherID);
						Double valD2 = handler.getComboDoubleValue(testVal);
						if ((valD1 != null) && (valD2 != null)) {
							if (valD1.compareTo(valD2) < 0)
								return true;
						}
					}	
				}				
				return false;
			}			
			case TYPE_HAS_SELECTION: {
				if ((handler != null) && handler.childElementSelected(otherID))
					return true;
				return false;
			}
			case TYPE_HAS_LEAF_SELECTION: {
				if ((handler != null) && handler.childElementLeafSelected(otherID))
					return true;
				return false;
			}				
			case TYPE_EDIT_TEXT_MATCHES_EXPR: {
				if (handler != null) {
					// String.matches must match the whole value: "\\d+" matches "12" but not
					// "12a". A null text value gives false.
					String val = handler.getTextFieldValue(otherID);
					if (val != null)
						return val.matches(testVal);
				}
				return false;
			}
			case TYPE_ECLIPSE_HOST_OS: {
				// Exact, case-sensitive match against the OS constant that Platform.getOS()
				// returns.
				return (Platform.getOS().equals(otherID));
			}
			case TYPE_CONDITION_REF: {
				if (handler != null) {
					// The reference is resolved at every evaluation. A condition that refers back
					// to itself, directly or through others, recurses until the stack overflows.
					Condition c = handler.findConditionByID(otherID);
					if (c != null)
						return c.evaluate(handler);
				}
				return false;
			}
			case TYPE_AND: {
				// Stops at the first false child, so later children are not evaluated.
				boolean value = true;
				int i=0;
				while (value && (i<children.size())) {
					Condition c = children.get(i);
					value = value && c.evaluate(handler);
					i++;
				}
				return value;
			}
			case TYPE_OR: {
				// Stops at the first true child, so later children are not evaluated.
				boolean value = false;
				int i=0;
				while (!value && (i<children.size())) {
					Condition c = children.get(i);
					value = value || c.evaluate(handler);
					i++;
				}
				return value;
			}
			case TYPE_NOT: {
				// True only if every child is false; stops at the first child that is true.
				boolean value = true;
				//this should only have one element in there; the loop keeps symmetry
				// with the other meta conditions
				int i=0;
				while (value && (i<children.size())) {
					Condition c = children.get(i);
					value = value && !c.evaluate(handler);
					i++;
				}
				return value;
			}
			case TYPE_TRUE: {
				return true;
			}
			case TYPE_FALSE: {
				return false;
			}
			case TYPE_CLASS: {
				try {
					// The class is loaded and instantiated again on every evaluation. It needs an
					// accessible no-argument constructor. It must implement
					// IConditionUserEvaluator; a ClassCastException is not caught here.
					final Class<?> clz = bundle.loadClass(otherID);
					if (clz == null)
						return false;
					final IConditionUserEvaluator userCondition = (IConditionUserEvaluator) clz.newInstance();
					return userCondition.evaluate(handler, testVal);
				} catch (ClassNotFoundException e) {
					Logger.log(e);
				} catch (InstantiationException e) {
					Logger.log(e);
				} catch (IllegalAccessException e) {
					Logger.log(e);
				}
				// Reached after a load or instantiation failure has been logged.
				return false;
			}
		}
		
		// Any type without a case above evaluates to true.
		return true;
	}

	/**
	 * Evaluate macros in strings here. Possible combinations:
	 * evaluate(simpleString, simpleString)
	 * evaluate(macroString, simpleString)
	 * evaluate(simpleString, macroString)
	 * evaluate(macroString, macroString)
	 * Macros are in the form: ${<uiType>:<uiId>/<query>}, where the query is applied
	 * to the value of the UI element.
	 */
	private boolean evaluateEquals(IConditionUIElementHandler handler) {

		// Slot 0 is the uiType, slot 1 the uiId, slot 2 the query. The query slot stays null when
		// the macro has no "/" part.
		String[] container1 = new String[3];
		String[] container2 = new String[3];
		
		// parseEqualsAttribute returns true for a plain string and false when it filled the
		// container from a macro.
		boolean simpleEvaluation1 = parseEqualsAttribute(otherID, container1);
		boolean simpleEvaluation2 = parseEqualsAttribute(testVal, container2);
		if (simpleEvaluation1 && simpleEvaluation2) {
			return doEvaluateEquals(otherID, testVal);
		}
		else if (!simpleEvaluation1 && simpleEvaluation2) {
			final String uiType = container1[0];
			final String uiId = container1[1];
			final String criterion = container1[2];
			final Object target = handler.getObjectValue(uiId, uiType);
			// A left macro without a query compares the raw value with an exact, case-sensitive
			// equals. The value is cast to String, and wildcards are not applied.
			if (criterion != null) {
				if (target != null) {
					final Object other = WizardUtils.query(target, criterion);
					return other == null ? false : doEvaluateEquals(testVal, other.toString());
				}
			}
			else if (target != null) {
				final String value = (String) target;
				return value.equals(testVal);
			}
		}
		else if (simpleEvaluation1 && !simpleEvaluation2) {
			final String uiType = container2[0];
			final String uiId = container2[1];
			final String criterion = container2[2];
			final Object target = handler.getObjectValue(uiId, uiType);
			if (target != null) {
				final Object test = WizardUtils.query(target, criterion);
				return test == null ? false : doEvaluateEquals(test.toString(), otherID);
			}
		}
		else {
			final String uiType1 = container1[0];
			final String uiId1 = container1[1];
			final String criterion1 = container1[2];
			final Object target1 = handler.getObjectValue(uiId1, uiType1);
			
			final String uiType2 = container2[0];
			final String uiId2 = container2[1];
			final String criterion2 = container2[2];
			final Object target2 = handler.getObjectValue(uiId2, uiType2);
			
			// Both sides are macros: a missing UI value or a null query result on either side
			// gives false.
			if (target1 == null || target2 == null)
				return false;
			
			final Object q1 = WizardUtils.query(target1, criterion1);
			final Object q2 = WizardUtils.query(target2, criterion2);
			if (q1 == null || q2 == null) {
				return false;
			} else {
				return doEvaluateEquals(q1.toString(), q2.toString());
			}
		}
		
		return false;
	}

	/**
	 * Plain operands compare ignoring case. Otherwise exactly one operand may hold a '*', placed
	 * first or last. "MK6*" vs "MK64F" is true; "*64F" vs "MK64F" is true. Stars on both sides or
	 * a star in the middle log a warning and give false. Wildcard matching is case-sensitive.
	 */
	private static boolean doEvaluateEquals(String first, String last) {
		boolean result = false;
		final int starFIdx = first.indexOf('*');
		final int starLIdx = last.indexOf('*');
		final boolean starF = starFIdx != -1;
		final boolean starL = starLIdx != -1;
		if(!starF && !starL) {
			//Do the normal compare
			result = first.equalsIgnoreCase(last);
		} else if (starF && starL) {
			//Only one of the operands may contain *
			Logger.logWarning(Messages.getString("Condition_INVALID_REGEX_OPERANDS",null)); //$NON-NLS-1$
		} else if (starF && starFIdx == first.length() - 1) {
			//first ends with * and the last
			//must start with first (minus the *)
			result = last.startsWith(first.substring(0, starFIdx));
		} else if (starL && starLIdx == last.length() - 1) {
			//last ends with * and the first must
			//start with last (minus the *)
			result = first.startsWith(last.substring(0, starLIdx));
		} else if (starF && starFIdx == 0) {
			//first starts with * and the last must
			//end with first (minus the *)
			result = last.endsWith(first.substring(starFIdx + 1));
		} else if (starL && starLIdx == 0) {
			//last starts with * and the first must
			//end with last (minus the *)
			result = first.endsWith(last.substring(starLIdx + 1));
		} else {
			Logger.logWarning(Messages.getString("Condition_INVALID_REGEX_EXPRESSION",null)); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * Example: "${combo:cpu/name}" gives uiType "combo", uiId "cpu" and query "name", and returns
	 * false. "${text:field}" fills only the first two slots. Separators are searched from the
	 * start of the string, so an out-of-order ':', '/' or '}' leaves the value treated as plain
	 * text (true).
	 */
	private boolean parseEqualsAttribute(String attr, String[] strs) {
		int idx1 = attr.indexOf(EQ_MACRO_SEP1);
		if(idx1 != -1) {
			//Continue to look for ':'
			int idx2 = attr.indexOf(EQ_MACRO_SEP7);
			if(idx2 != -1 && idx2 > idx1 + EQ_MACRO_SEP1_LEN) {
				strs[0] = attr.substring(idx1 + EQ_MACRO_SEP1_LEN, idx2);
				//Continue to look for '/'
				int idx3 = attr.indexOf(EQ_MACRO_SEP2);
				if(idx3 != -1 && idx3 > idx2 + EQ_MACRO_SEP7_LEN) {
					strs[1] = attr.substring(idx2 + EQ_MACRO_SEP7_LEN, idx3);
					//Continue to look for '}'
					int idx4 = attr.indexOf(EQ_MACRO_SEP3);
					if(idx4 != -1 && idx4 > idx3 + EQ_MACRO_SEP3_LEN) {
						strs[2] = attr.substring(idx3 + EQ_MACRO_SEP3_LEN, idx4);
						return false;
					}
				} else if (idx3 < 0){
					//Continue to look for '}'
					int idx4 = attr.indexOf(EQ_MACRO_SEP3);
					if(idx4 != -1 && idx4 > idx2 + EQ_MACRO_SEP7_LEN) {
						strs[1] = attr.substring(idx2 + EQ_MACRO_SEP7_LEN, idx4);
						return false;
					}
				}	
			}
		}
		return true;
	}
	



	public String getID() {
		return id;
	}	
	
	//merge a condition element from the external xml file in-place.
	public void mergeExternalXml (WizardXMLElement element) throws WizardException {
		element.checkTag(TAG_CONDITION);
		// Only and/or/not conditions can be extended. The external condition must wrap exactly one
		// element of the same type, and that element's children are appended.
		if ((type != TYPE_AND) && (type != TYPE_OR) && (type != TYPE_NOT))
			throw new WizardException (Messages.getString("Condition_extend1",null));
		int mergeElemType = TYPE_UNKNOWN_CONDITION;
		WizardXMLElement[] children = element.getChildren();
		if (children.length == 1) {
			mergeElemType = getConditionTypeForString (children[0].getName());
		}
		if ((mergeElemType != TYPE_AND) && (mergeElemType != TYPE_OR) && (mergeElemType != TYPE_NOT))
			throw new WizardException (Messages.getString("Condition_extend2",null));
		if (mergeElemType != type)
			throw new WizardException (Messages.getString("Condition_extend3",null));
		// The merged children are added after the existing ones, so and/or evaluate them last.
		parseChildElements(children[0]);
	}

	/*
	 * Forces the condition to always evaluate to true or to false.
	 */
	public void forceType (boolean forceType) {
		// Overrides the parsed type permanently. The ids and children already parsed are kept but
		// no longer consulted.
		if (forceType)
			type = TYPE_TRUE;
		else
			type = TYPE_FALSE;
	}
}
