/*
 * Builds variable groups from small XML snippets and evaluates ${...} text in a VariablesScope
 * tied to a live wizard. It checks that inner scopes shadow outer ones at evaluation time, along
 * with the editText, filename, system, eclipse, dynamic and unevaluated prefixes and the errors
 * for loops and unclosed references. The last check puts the wizard's runtime variables into the
 * scope.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

import com.lorridor.core.ide.wizard.internal.VariablesGroup;
import com.lorridor.core.ide.wizard.internal.VariablesScope;

/**
 * Job 11: ${...} from nested variable scopes, the prefixes, and the errors.
 */
public class VariablesTest {

	/**
	 * Every call rewrites the same variables.xml inside a <variables> root and parses it into a
	 * new group.
	 */
	private static VariablesGroup group(String xml) throws Exception {
		File file = WizardHost.writeFile("variables.xml", "<variables>" + xml + "</variables>");
		VariablesGroup group = new VariablesGroup();
		group.addVariables(WizardXMLElement.createFromXMLFile(file, WizardUIPlugin.getDefault().getBundle()));
		return group;
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so text that evaluates
	 * without error fails the test.
	 */
	private static void assertFails(VariablesScope scope, String text, String message) {
		try {
			scope.evaluateString(text);
			fail(text);
		} catch (WizardException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void variablesAreEvaluatedInTheWizardsState() throws Exception {
		WizardUIPlugin.createWizardUI("com.lorridor.test.conditions"); // declares ${dynamic:probe}
		WizardHost host = new WizardHost("com.lorridor.test.basic").open();
		try {
			WizardUI ui = host.ui;
			// The scope reads fields and conditions of this wizard's UI.
			VariablesScope scope = new VariablesScope(ui);
			// In "demo_c" the name field reads "demo" and lang takes "c", the value whose
			// condition holds. "later" is kept as the literal ${project}. "a" and "b" refer to
			// each other.
			scope.enterNestedScope(group("<variable name='project' value='${editText:name}_${lang}'/>"
					+ "<enumeratedVariable name='lang'><enumeratedValue value='cpp' conditionId='isCpp'/>"
					+ "<enumeratedValue value='c' conditionId='c'/></enumeratedVariable>"
					+ "<variable name='file' value='${editText:name}'/><variable name='other' value='${editText:nosuch}'/>"
					+ "<variable name='later' value='${unevaluated:project}'/>"
					+ "<variable name='a' value='${b}'/><variable name='b' value='x${a}'/>"));
			assertEquals("demo_c in /src", scope.evaluateString("${project} in /src"));
			assertEquals("${project}", scope.evaluateString("${later}"));
			// An unknown name is left as written rather than reported.
			assertEquals("${unknown} stays", scope.evaluateString("${unknown} stays"));

			// The inner lang shadows the outer one even for project, which is defined outside. So
			// names are looked up from the innermost scope when evaluating. Leaving the scope
			// brings back "c".
			scope.enterNestedScope(group("<variable name='lang' value='asm'/>"));
			assertEquals("demo_asm", scope.evaluateString("${project}"));
			scope.leaveNestedScope();

			ui.setEditFieldText("name", "/work/app/main.c");
			// The file variable now holds "/work/app/main.c"; filename: keeps its last segment,
			// "main.c".
			assertEquals("main.c", scope.evaluateString("${filename:file}"));
			// filename: of an unknown variable, or of a variable whose field does not exist, stays
			// unresolved.
			assertEquals("${filename:nothere} ${filename:other}", scope.evaluateString("${filename:nothere} ${filename:other}"));
			assertEquals(System.getenv("LORRIDOR_TEST_DIR"), scope.evaluateString("${system:LORRIDOR_TEST_DIR}"));
			// The inner ${env_var:...} is evaluated first, and its result names the variable for
			// eclipse:.
			assertEquals(System.getenv("LORRIDOR_TEST_DIR") + "/x", scope.evaluateString("${eclipse:${env_var:LORRIDOR_TEST_DIR}}/x"));
			// TestDynamicVariable gives "jlink" when there is no original project, and does so
			// even for a scope without UI. Once blinky is set, it gives the project's name.
			assertEquals("jlink", scope.evaluateString("${dynamic:probe}"));
			assertEquals("jlink", new VariablesScope(null).evaluateString("${dynamic:probe}"));
			ui.setOriginalProject(ResourcesPlugin.getWorkspace().getRoot().getProject("blinky"));
			assertEquals("blinky", scope.evaluateString("${dynamic:probe}"));

			// a needs b, which needs a again, so evaluation stops with this error.
			assertFails(scope, "${a}", "Endless loop in the evaluation of variable 'a'");
			assertFails(scope, "${project", "A variable reference is not closed: its closing brace is missing");

			// The runtime variable preset is read through a scope that holds the wizard's runtime
			// variables.
			ui.getWizardInfo().addRuntimeVariables("preset", "fast", "c");
			scope.enterNestedScope(ui.getWizardInfo().getRuntimeVariables());
			assertEquals("fast", scope.evaluateString("${preset}"));
		} finally {
			host.close();
		}
	}
}
