package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Job 5: every condition tag, evaluated on what the user chose on the page.
 */
public class ConditionsTest {

	private static Map<String, Boolean> evaluate(WizardUI ui, String... ids) {
		Map<String, Boolean> values = new TreeMap<String, Boolean>();
		for (String id : ids)
			values.put(id, ui.evaluateConditionID(id));
		return values;
	}

	@Test
	public void conditionsFollowTheUsersChoices() {
		WizardHost host = new WizardHost("com.lorridor.test.conditions").open();
		try {
			WizardUI ui = host.ui;
			assertEquals("{and=true, chk=true, hasSel=true, leaf=true, not=true, or=false, ref=true, sel=false}",
					evaluate(ui, "sel", "chk", "ref", "and", "or", "not", "hasSel", "leaf").toString());
			assertEquals("{ceq=true, cgt=true, clt=false, cstr=false, eq=true, gt=true, lt=false, match=true, os=true}",
					evaluate(ui, "match", "os", "eq", "gt", "lt", "ceq", "cgt", "clt", "cstr").toString());
			assertEquals("{class=true, true=true, unknown=false, vboth=false, vcase=false, vdyn=true, vend=true, veq=true, vmiddle=false, vstart=true}",
					evaluate(ui, "true", "veq", "vstart", "vend", "vcase", "vboth", "vmiddle", "vdyn", "class", "unknown").toString());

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
}
