/*
 * Tests that condition ids, read through WizardUI.evaluateConditionID, follow what the user picks
 * on an opened wizard page. The first test compares whole tables of condition values before and
 * after boxes are clicked and fields are typed into. The second drives check boxes, a list and a
 * tree with hand-made SWT events, and checks both the condition values and the layout of a group
 * that is shown again. Each test opens a WizardHost and closes it in finally, so a failing
 * assertion still disposes the dialog.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * Job 5: every condition tag, evaluated on what the user chose on the page.
 */
public class ConditionsTest {

	/**
	 * Stores each id's value in a TreeMap, so toString lists the keys alphabetically whatever the
	 * argument order; this is why the expected strings below are sorted. A repeated id appears
	 * only once.
	 */
	private static Map<String, Boolean> evaluate(WizardUI ui, String... ids) {
		Map<String, Boolean> values = new TreeMap<String, Boolean>();
		for (String id : ids)
			values.put(id, ui.evaluateConditionID(id));
		return values;
	}

	/**
	 * Returns the texts of the item's direct children in tree order; grandchildren are not
	 * visited.
	 */
	private static List<String> texts(TreeItem family) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : family.getItems())
			texts.add(item.getText());
		return texts;
	}

	@Test
	public void conditionsFollowTheUsersChoices() {
		// This WizardUI is created without a page being opened, so the test expects the combo
		// comparison "ceq" to be false here, although the table below expects it true once the
		// page is open.
		assertFalse("no combo is built yet", WizardUIPlugin.createWizardUI("com.lorridor.test.conditions").evaluateConditionID("ceq"));
		WizardHost host = new WizardHost("com.lorridor.test.conditions").open();
		try {
			WizardUI ui = host.ui;
			assertEquals("{and=true, chk=true, hasSel=true, leaf=true, not=true, or=false, ref=true, sel=false}",
					evaluate(ui, "sel", "chk", "ref", "and", "or", "not", "hasSel", "leaf").toString());
			assertEquals("{ceq=true, cgt=true, clt=false, cstr=false, eq=true, gt=true, lt=false, match=true, os=true}",
					evaluate(ui, "match", "os", "eq", "gt", "lt", "ceq", "cgt", "clt", "cstr").toString());
			assertEquals("{class=true, true=true, unknown=false, vboth=false, vcase=false, vdyn=true, vend=true, veq=true, vmiddle=false, vstart=true}",
					evaluate(ui, "true", "veq", "vstart", "vend", "vcase", "vboth", "vmiddle", "vdyn", "class", "unknown").toString());

			// The clicks and the typed values "12a" and "abe" change most of the ids; in the
			// expected tables, for example, "or" goes from false to true and "and" from true to
			// false.
			WizardHost.click(host.button("c1", "C++"), true);
			WizardHost.click(host.button("c1", "Optimize"), false);
			ui.setEditFieldText("num", "12a");
			ui.setEditFieldText("a", "abe");
			assertEquals("{and=false, chk=false, class=false, gt=false, hasSel=true, leaf=false, lt=true, match=false, not=false, or=true, sel=true}",
					evaluate(ui, "sel", "chk", "and", "or", "not", "hasSel", "leaf", "match", "gt", "lt", "class").toString());
		} finally {
			host.close();
		}
	}

	@Test
	public void controlsAndItemsFollowTheirConditions() {
		WizardHost host = new WizardHost("com.lorridor.test.conditions").open();
		try {
			WizardUI ui = host.ui;
			assertFalse(ui.evaluateConditionID("core4"));
			Button useCore = host.button("c2", "Choose a core");
			WizardHost.click(useCore, true);
			assertTrue("an enabled combo records the choice it shows", ui.evaluateConditionID("core4"));
			// Turning the box off and on again hides the group and then shows it again; the layout
			// check below covers exactly this case.
			WizardHost.click(useCore, false);
			WizardHost.click(useCore, true);
			// The box's bottom edge, bounds y plus height, must not pass the height of its
			// parent's client area; otherwise the reshown group did not grow to fit its boxes.
			Button fpu = host.button("c2", "FPU");
			assertTrue("a group shown again by its condition grows to hold its boxes",
					fpu.getBounds().y + fpu.getBounds().height <= fpu.getParent().getClientArea().height);

			org.eclipse.swt.widgets.List picks = host.find("c2", org.eclipse.swt.widgets.List.class).get(0);
			assertArrayEquals("the default among the offered items", new String[] { "Pick two" }, picks.getSelection());
			// SWT fires no listener for a programmatic select, so each Selection notify is what
			// makes the wizard record the pick.
			picks.select(picks.indexOf("Pick three"));
			picks.notifyListeners(SWT.Selection, null);
			// Withdrawing "Offer three" while Pick three is selected, then picking Pick two, must
			// leave only p2 true.
			WizardHost.click(host.button("c2", "Offer three"), false);
			picks.select(picks.indexOf("Pick two"));
			picks.notifyListeners(SWT.Selection, null);
			assertEquals("{p1=false, p2=true, p3=false}", evaluate(ui, "p1", "p2", "p3").toString());

			Tree tree = host.find("c2", Tree.class).get(0);
			WizardHost.click(host.button("c2", "Offer B2"), true);
			assertEquals("[A1]", texts(tree.getItem(0)).toString());
			assertEquals("[B1, B2]", texts(tree.getItem(1)).toString());
			// The Expand event for the third family is sent by hand, and a Selection event then
			// records the choice of its first child.
			Event expand = new Event();
			expand.item = tree.getItem(2);
			tree.notifyListeners(SWT.Expand, expand);
			tree.setSelection(tree.getItem(2).getItem(0));
			tree.notifyListeners(SWT.Selection, new Event());
			// Withdrawing B2 removes it from the second family; the selection made in the third
			// family must still make "c1" true.
			WizardHost.click(host.button("c2", "Offer B2"), false);
			assertEquals("[B1]", texts(tree.getItem(1)).toString());
			assertTrue("a withdrawn item leaves other families' selections", ui.evaluateConditionID("c1"));
		} finally {
			host.close();
		}
	}
}
