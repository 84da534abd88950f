package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardException;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.ide.wizard.ui.WizardXMLElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to store group of variables.
 *
 */
public class VariablesGroup {
		
	/** Name of <code>variables</code> XML tag. */
	public static final String TAG_VARIABLES = "variables"; //$NON-NLS-1$
	
	/** Name of <code>variable</code> XML tag. */
	private static final String TAG_VARIABLE = "variable"; //$NON-NLS-1$

	/** Name of <code>enumratedVariable</code> XML tag */
	private static final String TAG_ENUMERATED_VARIABLE = "enumeratedVariable"; //$NON-NLS-1$
	
	/** Name of the <code>enumeratedValue</code> tag */
	private static final String TAG_ENUMERATED_VARIABLE_VALUE = "enumeratedValue"; //$NON-NLS-1$
	
	/** Name of <code>name</code> XML attribute. */
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	
	/** Name of <code>value</code> XML attribute. */
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	
	/** Name of <code>conditionId</code> XML attribute. */
	private static final String ATTR_CONDITION_ID = "conditionId"; //$NON-NLS-1$

	/**
	 * Variable description.
	 *
	 */
	public static class Variable {
		
		/** Name of variable */ 
		private final String name;
		
		/** List of values */
		private Map<String, String> conditions = new LinkedHashMap<String, String>();
		
		/**
		 * Constructor.
		 * 
		 * @param name Name of variable.
		 */
		Variable( String name ) {
			this.name = name;
		}
		
		/**
		 * Add new value. 
		 * 
		 * @param value Value.
		 * @param conditionID Name of condition.
		 */
		void addConditionValue( String value, String conditionID ) {
			// Values are keyed by condition ID. A repeated ID replaces the value but keeps its
			// first position, and a missing ID is stored under the null key.
			conditions.put( conditionID, value );
		}
		
		/**
		 * Get variable name.
		 * 
		 * @return Name of variable.
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Execute runnable on all conditions.
		 * 
		 * @param runnable Runnable to execute.
		 */
		public void forEachCondition( IForEachRunnable runnable ) {
			// Entries come out in insertion order, the same order getActiveVariableValues uses to
			// choose a value.
			Iterator<Map.Entry<String, String>> iter = conditions.entrySet().iterator();
			while ( iter.hasNext() ) {
				Map.Entry<String, String> entry = iter.next();
				runnable.exec( entry.getKey(), entry.getValue() );
			}
		}
		
		/**
		 * Clear all conditions.
		 */
		public void clearConditions() {
			conditions.clear();
		}
		
		/**
		 * Runnable for each condition.
		 *
		 */
		public interface IForEachRunnable {
			/**
			 * Execute actions.
			 * 
			 * @param conditionID Name of condition.
			 * @param conditionVal Value of condition.
			 */
			void exec( String conditionID, String conditionVal );
		}

	}

	/** Array of defined variables. */
	private ArrayList<Variable> variables = new ArrayList<Variable>();
	
	/**
	 * Add element to variables
	 * @param varsElement
	 * @throws WizardException
	 */
	public void addElement( WizardXMLElement varsElement) throws WizardException {
		addVariables( varsElement );
	}
	
	/** 
	 * Adds the variables and enumeratedVariables from the given XML element.
	 * @param vars Parsed XML element 
	 * @throws WizardException 
	 */
	public void addVariables( WizardXMLElement vars ) throws WizardException {
		vars.checkTag( TAG_VARIABLES );
		WizardXMLElement[] children = vars.getChildren();
		for ( WizardXMLElement child : children ) {
			String name = child.getRequiredAttribute( ATTR_NAME );
			// Children with the same name, across this or earlier calls, merge into one Variable,
			// so the list never holds duplicate names.
			Variable v = findVariable( name );
			if ( v == null ) {
				v = new Variable( name );
				variables.add( v );
			}
			 
			// Regular variable
			if ( child.getName().equals( TAG_VARIABLE ) ) {
				String value = child.getRequiredAttribute( ATTR_VALUE );
				// Unlike in enumeratedValue, the condition is optional here, so the value lands
				// under the null key.
				String conditionID = child.getOptionalAttribute( ATTR_CONDITION_ID, null );
				v.addConditionValue( value, conditionID );
			}
			// enumeratedVariable
			else if ( child.getName().equals( TAG_ENUMERATED_VARIABLE ) ) {
				WizardXMLElement[] enumElements = child.getChildren();
				for ( WizardXMLElement enumElement : enumElements) {
					enumElement.checkTag( TAG_ENUMERATED_VARIABLE_VALUE );
					String value = enumElement.getRequiredAttribute( ATTR_VALUE );
					String conditionID = enumElement.getRequiredAttribute( ATTR_CONDITION_ID );
					v.addConditionValue( value, conditionID );
				}
			}
		}
		
	}
	
	/**
	 * Find variable by name. If found, return it, otherwise return null.
	 * 
	 * @param name Name of variable.
	 * @return Found variable or null if not found.
	 */
	private Variable findVariable( String name ) {
		Iterator<Variable> iterator = variables.iterator();
		while (iterator.hasNext() ) {
			Variable v = iterator.next();
			// Exact, case-sensitive comparison; the first match wins.
			if ( v.name.equals( name ) ) {
				return v;
			}
		}
		return null;
	}
	
	/**
	 * Get all active variables. 
	 * 
	 * @param ui
	 * @param activeVarValues
	 */
	public void getActiveVariableValues( WizardUI ui, Map<String, String> activeVarValues ){
		for ( Variable var : variables ) {
			Iterator<Map.Entry<String, String>> iter = var.conditions.entrySet().iterator();
			while ( iter.hasNext() ) {
				Map.Entry<String, String> entry = iter.next();
				String conditionId = entry.getKey();
				String value = entry.getValue();
				// The first entry whose condition holds wins. For example, with {A:"x", B:"y"}, A
				// false and B true, the result is "y". A null ui takes the first entry. A variable
				// with no true condition is left out, so an outer scope's value stays visible.
				if ( ui == null || ui.evaluateConditionID(conditionId)) { 
					activeVarValues.put( var.name, value );
					break;
				}
			}
		}
	}
	
	/**
	 * Get variables count.
	 * 
	 * @return Variables count.
	 */
	public int getSize() {
		return variables.size();
	}
	
	/**
	 * Get variable by index.
	 * 
	 * @param index Index of variable.
	 * @return Variable on specified index.
	 */
	public Variable getElement( int index ) {
		return variables.get( index ); 
	}
	

	/**
	 * Add variable.
	 * 
	 * @param name Name of variable.
	 * @param value Variable value.
	 * @param conditionID Condition id.
	 */
	public void addVariable( String name, String value, String conditionID ) {
		Variable v = findVariable( name );
		if ( v == null ) {
			v = new Variable( name );
			variables.add( v );
		}

		v.addConditionValue( value, conditionID );
	}

	/**
	 * Add enumerated variables.
	 * 
	 * @param name Name of variable.
	 * @param values Values array.
	 * @param conditionIDs Condition IDs array.
	 */
	public void addEnumeratedVariable( String name, String[] values, String[] conditionIDs ) {
		// If the arrays differ in length, nothing is added and the variable is not created.
		if ( values.length == conditionIDs.length ) {
			Variable v = findVariable( name ); 
			if ( v == null ) {
				v = new Variable( name );
				variables.add( v );
			}
			
			for ( int i = 0 ; i < values.length ; i++ )
				v.addConditionValue( values[i], conditionIDs[i] );
		}
	}

}
