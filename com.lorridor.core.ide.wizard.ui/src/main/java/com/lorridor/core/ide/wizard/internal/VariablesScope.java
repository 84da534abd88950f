package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.IDynamicVariable;
import com.lorridor.core.ide.wizard.ui.Messages;
import com.lorridor.core.ide.wizard.ui.WizardException;
import com.lorridor.core.ide.wizard.ui.WizardInfo;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.ide.wizard.ui.WizardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Class that holds the variable scope during generating.
 *
 */
public class VariablesScope {
	/** Prefix for unevaluated expressions. */
	private static final String UNEVALUATED_VARIABLE_PREFIX = "unevaluated:"; //$NON-NLS-1$
	
	/** Prefix for edit text expressions. */
	private static final String EDIT_TEXT_VARIABLE_PREFIX = "editText:"; //$NON-NLS-1$

	/** Prefix for environment expressions. */
	private static final String ENVIRONMENT_VARIABLE_PREFIX = "system:"; //$NON-NLS-1$

	/** Prefix for eclipse string substitution expressions */
	private static final String ECLIPSE_VARIABLE_PREFIX = "eclipse:"; //$NON-NLS-1$
	
	/** Prefix for value of file name */
	private static final String FILE_NAME_PREFIX = "filename:"; //$NON-NLS-1$

	/** Stack of variable levels. Every level has its own variable values. */
	Stack<HashMap<String, String>> variableValues;
	
	/** Current WizardUI. */
	public WizardUI ui;
	
	/**
	 * Constructor
	 * @param ui Current WizardUI.
	 */
	public VariablesScope( WizardUI ui ) {
		this.ui = ui;
		variableValues = new Stack<HashMap<String, String>>();
	}

	/**
	 * Enter a new variable scope.
	 * 
	 * @param vars Variables of new scope.
	 */
	public void enterNestedScope( VariablesGroup vars ) {
		// Active values are resolved once, from the UI state at entry; later UI changes are not
		// seen until the scope is entered again.
		HashMap<String, String> newScope = new HashMap<String, String>();
		if ( vars != null ) {
			vars.getActiveVariableValues( ui, newScope );
		}
		variableValues.push( newScope );
	}

	/**
	 * Leave current scope.
	 */
	public void leaveNestedScope() {
		// Must be paired with enterNestedScope; popping an empty stack throws EmptyStackException.
		variableValues.pop();
	}

	/**
	 * Get depth of nested scope.
	 * 
	 * @return Current depth.
	 */
	public int getDepth() {
		return variableValues.size();
	}
	
	/**
	 * Replace all variables in a string with their values.
	 * 
	 * @param oldValue Original string.
	 * @return The string after after replacing with variables values.
	 * @throws WizardException
	 */
	public String evaluateString( String oldValue ) throws WizardException {
		// A fresh set for each top-level call, so cycle detection covers only one expansion chain.
		Set<String> activeVars = new HashSet<String>();
		return evaluateString( oldValue, activeVars );
	}

	/**
	 * Replace all variables in a string with their values.
	 * 
	 * @param oldValue Original string.
	 * @param activeVars A set of active variables, that we use to detect endless loops.
	 * @return The string after after replacing with variables values.
	 * @throws WizardException
	 */
	private String evaluateString( String oldValue, Set<String> activeVars ) throws WizardException {
		if ( oldValue == null )
			return null;
		
		String newValue = oldValue;

		// Scans left to right. A reference that cannot be resolved stays as written, and the scan
		// resumes after its closing brace.
		int varStart = newValue.indexOf( "${" ); //$NON-NLS-1$
		while ( varStart != -1 ) {
			int varEnd = getMatchingEndBrace( newValue, varStart );
			if ( varEnd == -1 ) {
				throw new WizardException( Messages.getString( "NewProjectCreator_wizardException6", null) ); //$NON-NLS-1$
			}
			
			// An empty "${}" is left in the text.
			if ( varStart+2 == varEnd ) { // skip empty presentation
				varStart = newValue.indexOf( "${", varEnd );
				continue;
			}
			
			String varName = newValue.substring( varStart + 2, varEnd );
			// A name is in activeVars only while its value is being expanded, so A = "${B}" with B
			// = "${A}" throws. Using the same variable twice in a row is fine.
			if ( activeVars.contains( varName ) ) {
				throw new WizardException( Messages.getString( "NewProjectCreator_endlessVarLoop", new Object[] { varName } ) ); //$NON-NLS-1$
			}
			
			// Prefixed names are resolved here and are not expanded again. For example,
			// "${unevaluated:A}" becomes "${A}", and the scan then skips past it, so it is
			// expanded only in a later evaluation.
			String value = getSpecialVariableValue( varName );
			
			if ( value == null ) {
				activeVars.add( varName );

				// A name missing from every scope yields null, which leaves the reference in
				// place.
				value = evaluateString( getVariableValue( varName ), activeVars );

				activeVars.remove( varName );
			}
			
			if ( value != null ) {
				newValue = WizardUtils.replaceVariableWithValue(
						newValue, "${" + varName + "}", value );  //$NON-NLS-1$//$NON-NLS-2$
				// continue searching after the inserted value
				varEnd = varStart + value.length();
			} 

			// When value is null, varEnd is still the closing brace, so the scan continues after
			// the unresolved reference.
			varStart = newValue.indexOf( "${", varEnd );
		}
		
		return newValue;
	}

	/**
	 * Counts nested "${" so a name can hold a whole expression. For "${a${b}c}" from 0, the brace
	 * at 6 closes the inner one and 8 is returned. A lone '{' is not counted, but every '}' is.
	 */
	private int getMatchingEndBrace(String newValue, int varStart) {
		int scopeCount = 0;
		char previous = '\0';
		for ( int i = varStart + 1; i < newValue.length(); i++ ) {
			char c = newValue.charAt(i);
			switch ( c ) {
			case '{':
				if ( previous == '$' ) {
					scopeCount++;
				}
				break;
			case '}':
				if ( scopeCount == 0 ) {
					return i;
				}
				scopeCount--;
				break;
				
			default:
				break;
			}
			
			previous = c;
		}
		
		return -1;
	}
	
	/** 
	 * Get value of spacial variable. For instance if variable was marked 
	 * to avoid pre-evaluation this mehod will unmark it. 
	 * 
	 * @param Name of variable.
	 * @return Value of variable if exist in map or null if no value found.
	 */
	private String getSpecialVariableValue( String name ) {
		if ( name.startsWith( UNEVALUATED_VARIABLE_PREFIX ) ) {
			String varName = name.substring( UNEVALUATED_VARIABLE_PREFIX.length() );
			return "${" + varName + "}";  //$NON-NLS-1$//$NON-NLS-2$
		}

		if ( name.startsWith( EDIT_TEXT_VARIABLE_PREFIX ) ) {
			String fieldID = name.substring( EDIT_TEXT_VARIABLE_PREFIX.length() );
			String value = null;
			if ( ui != null ) {
				// The field text is used exactly as typed and is not expanded further.
				value = ui.getEditFieldText( fieldID );
			}
			return value;
		}
		
		if ( name.startsWith( ECLIPSE_VARIABLE_PREFIX )) {
			String envVarName = name.substring( ECLIPSE_VARIABLE_PREFIX.length() );
			try {
				// The rest of the name is handed to Eclipse's string substitution, which resolves
				// its own ${...} references. On failure the raw text is returned.
				return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution( envVarName );
			} catch (CoreException e) {
				// Something not right, just return
				e.printStackTrace();
				return envVarName;
			}
		}

		if ( name.startsWith( ENVIRONMENT_VARIABLE_PREFIX ) ) {
			String envVarName = name.substring( ENVIRONMENT_VARIABLE_PREFIX.length() );
			// getenv returns null for an unset variable, so the reference stays in the text.
			return System.getenv( envVarName );
		}
		
		if ( name.startsWith( IDynamicVariable.DYNAMIC_VARIABLE_PREFIX )) {
			String varName = name.substring(IDynamicVariable.DYNAMIC_VARIABLE_PREFIX.length());
			// Resolvers are asked in the order WizardInfo returns them; the first non-null answer
			// wins.
			IDynamicVariable[] dvClasses = WizardInfo.getDVClasses( varName );
			String value = null;
			for ( IDynamicVariable dv :  dvClasses ) {
				 value = dv.resolveDynamicVariable( varName, ui != null ? ui.getOriginalProject() : null, ui);
				 if ( value != null ) {
					 return value;
				 }
			}
			return null;
		}
		 
		// The named variable's value is expected to contain "${editText:ID}"; that field's text
		// after the last separator is returned. For example, a field holding "dir/a.c" with '/' as
		// the separator gives "a.c".
		if ( name.startsWith( FILE_NAME_PREFIX ) ) {
			String variableName = name.substring( FILE_NAME_PREFIX.length());
			String variableValue = getVariableValue( variableName );
			// A variable missing from every scope yields null, so the reference stays as written.
			if ( variableValue == null )
				return null;
			int varStart = variableValue.indexOf( "${"); //$NON-NLS-1$
			int varEnd = variableValue.indexOf( "}", varStart);
			if ( varEnd != -1 ) {
				if ( varStart+2 == varEnd ) // {${R2}} -->${}
					return null;
				variableName = variableValue.substring( varStart+2, varEnd );
			}
			// Only an "editText:" name gives a field ID, its first 9 characters dropped; any other
			// yields null.
			if ( !variableName.startsWith( EDIT_TEXT_VARIABLE_PREFIX ) )
				return null;
			String fieldID = variableName.substring( EDIT_TEXT_VARIABLE_PREFIX.length() );
			String editTextValue = null;
			
			if ( ui != null ) {
				editTextValue = ui.getEditFieldText( fieldID );
			}
			// With no UI or no such field, null is returned too.
			if ( editTextValue == null )
				return null;
			int separatorIndex = editTextValue.lastIndexOf(File.separator);
			// A path with no separator yields null, so the reference stays as written.
			if ( separatorIndex == -1 )
				return null;
			return editTextValue.substring( separatorIndex + 1 );
		}
		return null;
	}

	/** 
	 * Get value of variable. 
	 * 
	 * This method does not evaluate deeper variables.
	 * If you need to evaluate deeper variables, use {@link #evaluateString(String)} 
	 * 
	 * @param Name of variable.
	 * @return Value of variable if exist in map or null if no value found.
	 */
	private String getVariableValue( String name ) {
		// Read variable values from top to bottom. 
		for ( int depth = variableValues.size(); --depth >= 0 ; ) {
			// The search starts at the innermost scope, so inner values shadow outer ones of the
			// same name.
			HashMap<String, String> varLevel = variableValues.elementAt( depth );
			String value = varLevel.get(name);
			if ( value != null )
				return value;
		}
		
		return null;
	}

	
}
