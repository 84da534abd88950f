/*
 * Writes wizard extension XML files into the test folder, creates the wizard and checks the order
 * of its pages, how outside elements merged into a base page, and that a condition from outside
 * works. Bad files must be named in the log while the good ones still apply. page and extension
 * build the XML text for each file.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;

/**
 * Job 3: wizard XML files outside the plug-in add and change pages and conditions.
 */
public class ExternalXmlTest {

	/**
	 * A page element whose id is also its title.
	 */
	private static String page(String id) {
		return "<page id='" + id + "' title='" + id + "'/>";
	}

	/**
	 * order goes into the start tag as given, so it carries its own leading space, as in "
	 * loadOrder='1'"; a null conditions leaves out the conditions element.
	 */
	private static String extension(String order, String pages, String conditions) {
		return "<wizardExtension" + order + "><uiExtension><pages>" + pages + "</pages>"
				+ (conditions == null ? "" : "<conditions>" + conditions + "</conditions>")
				+ "</uiExtension></wizardExtension>";
	}

	@Test
	public void externalFilesAreAppliedByLoadOrderAndBrokenOnesAreLogged() throws Exception {
		// a.xml adds two choices and one post action to "kind", a post action to "size", a new
		// edit text "added", a page eA and condition "any".
		WizardHost.writeFile("ext/a.xml", extension(" loadOrder='1'", page("eA")
				+ "<page id='e1'><uiElement id='kind'><elementChoice id='k2' name='Two'/><elementChoice id='k3' name='Three'/>"
				+ "<postAction class='x'/></uiElement><uiElement id='size'><postAction class='y'/></uiElement>"
				+ "<uiElement id='added' title='Added' itemType='editText'/></page>",
				"<condition id='any'><or><isSelected uiChoiceId='k2'/></or></condition>"));
		WizardHost.writeFile("ext/b.xml", extension(" loadOrder='5'", page("eB"), null));
		// The file is cut off after two start tags, so it cannot be parsed.
		WizardHost.writeFile("ext/broken.xml", "<wizardExtension><uiExtension>");
		// The loadOrder value is not a number; the log must call this file not a valid wizard
		// extension.
		WizardHost.writeFile("ext/order.xml", extension(" loadOrder='first'", page("eO"), null));
		WizardHost.writeFile("ext/merge.xml", extension("", page("eM"), "<condition id='plain'><or><true/></or></condition>"));
		// A .txt file; its page eX is absent from the expected list.
		WizardHost.writeFile("ext/ignored.txt", extension("", page("eX"), null));
		WizardHost.writeFile("ext2/c.xml", extension("", page("eC"), null));
		WizardHost.writeFile("single.xml", extension("", page("eS"), null));

		try (LogRecorder log = new LogRecorder()) {
			WizardUI ui = WizardUIPlugin.createWizardUI("com.lorridor.test.external");
			List<String> ids = new ArrayList<String>();
			for (PageInfo page : ui.getWizardInfo().getPages())
				ids.add(page.getPageID());
			// eB, with loadOrder 5, is expected before eA, with loadOrder 1; eO and eX must be
			// absent.
			assertEquals("[e1, eB, eA, eM, eC, eS]", ids.toString());

			PageInfo base = ui.getWizardInfo().getPage("e1");
			List<String> elements = new ArrayList<String>();
			for (UIElement element : base.getUIElements())
				elements.add(element.getId() + element.getElementChoices() + element.getPostActions().size());
			// Each entry joins the id, the choice names and the post action count; "kind" keeps
			// One and gains Two and Three.
			assertEquals("[kind[One, Two, Three]1, size[S]1, added[]0]", elements.toString());

			// Selecting k2 must satisfy "any", which came only from a.xml.
			ui.addSimpleUISelection("k2", null);
			assertTrue(ui.evaluateConditionID("any"));

			String messages = log.messages();
			assertTrue(messages, messages.contains("ext/broken.xml is not well-formed"));
			assertTrue(messages, messages.contains("ext/merge.xml is not a valid wizard extension"));
			assertTrue(messages, messages.contains("ext/order.xml is not a valid wizard extension"));
			// (?s) lets .* cross the line breaks between the joined messages.
			assertTrue(messages, messages.matches("(?s).*External elements location /\\S*/missing does not exist.*"));
		}
	}
}
