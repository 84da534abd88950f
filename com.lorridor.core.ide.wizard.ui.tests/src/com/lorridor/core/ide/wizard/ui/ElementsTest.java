/*
 * Opens one page that holds every element type and checks the widgets built from the XML: their
 * texts, selections, tooltip, layout hint and the values the wizard reports for them. The texts
 * helper reduces mixed widgets to strings, and synthetic SWT events drive a check tree whose
 * parent and child boxes stay in step. Clicking "Open folder" is expected to create a folder and
 * to log a browser failure. A second test checks that addPages with true gives a wizard only the
 * pages enabled now.
 */
package com.lorridor.core.ide.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * Job 4: one page with every element type, built as the XML says.
 */
public class ElementsTest {

	/**
	 * A selected Button gets a trailing "+", so "G2+" means G2 is selected and "G1" means it is
	 * not. Objects of other types are skipped, so the result can be shorter than the input.
	 */
	private static List<String> texts(List<? extends Object> widgets) {
		List<String> texts = new ArrayList<String>();
		for (Object widget : widgets) {
			if (widget instanceof Button)
				texts.add(((Button) widget).getText() + (((Button) widget).getSelection() ? "+" : ""));
			else if (widget instanceof Label)
				texts.add(((Label) widget).getText());
			else if (widget instanceof Link)
				texts.add(((Link) widget).getText());
			else if (widget instanceof Group)
				texts.add(((Group) widget).getText());
		}
		return texts;
	}

	@Test
	public void everyElementTypeIsBuilt() throws Exception {
		// The cheat sheet is written before the page opens, and its parent folder is kept so the
		// test can later check that "opened" was created inside it.
		File dir = WizardHost.writeFile("cheat.xml",
				"<cheatsheet title='Start'><intro><description>Intro</description></intro>"
						+ "<item title='First step'><description>Do it</description></item></cheatsheet>").getParentFile();
		WizardHost host = new WizardHost("com.lorridor.test.elements").open();
		// try-with-resources closes the recorder when the block ends, before finally closes the
		// host.
		try (LogRecorder log = new LogRecorder()) {
			WizardUI ui = host.ui;
			List<String> buttons = texts(host.find("el", Button.class));
			// containsAll ignores order and any extra buttons.
			assertTrue(buttons.toString(), buttons.containsAll(List.of("Check+", "G1", "G2+", "R1", "R2+", "In box", "Browse...", "Open folder")));
			Button check = host.button("el", "Check");
			assertEquals("a check box", check.getToolTipText());
			assertEquals(90, ((GridData) check.getLayoutData()).widthHint);

			Combo combo = host.find("el", Combo.class).get(0);
			// The combo shows the choice name "Co2", while the wizard reports the choice's real
			// value as the string "two" and as the double 2.5.
			assertEquals("Co2", combo.getText());
			assertEquals("two", ui.getRealStringValueSelected("combo"));
			assertEquals(Double.valueOf(2.5), ui.getRealDoubleValueSelected("combo"));

			List<String> labels = texts(host.find("el", Label.class));
			assertTrue(labels.toString(), labels.containsAll(List.of("Area", "Some text", "Single", "Multi", "Tree", "A label")));
			assertEquals("[Box]", texts(host.find("el", Group.class)).toString());
			assertEquals("[<A>More</A>]", texts(host.find("el", Link.class)).toString());

			assertEquals("typed", ui.getEditFieldText("edit"));
			assertEquals("inner", ui.getEditFieldText("incomp"));
			assertEquals("/tmp", ui.getEditFieldText("browse"));
			assertEquals("/tmp", ui.getEditFieldText("plainBrowse"));
			// Selecting R1 must put its content help, "About R1", into one of the page's Text
			// widgets, which are collected below.
			WizardHost.click(host.button("el", "R1"), true);
			List<String> fields = new ArrayList<String>();
			for (Text text : host.find("el", Text.class))
				fields.add(text.getText());
			assertTrue("the content help follows the selection " + fields, fields.contains("About R1"));

			assertTrue(ui.evaluateConditionID("check"));
			assertTrue(ui.evaluateConditionID("g2"));
			assertTrue(ui.evaluateConditionID("r1"));
			assertTrue(ui.evaluateConditionID("s2"));
			assertTrue(ui.evaluateConditionID("t12"));
			assertTrue("the tree's selection in a macro", ui.evaluateConditionID("treeName"));
			assertFalse(ui.evaluateConditionID("treeId"));

			List<Tree> trees = host.find("el", Tree.class);
			// Four trees are expected, an empty check tree among them.
			assertEquals("an empty check tree is built too", 4, trees.size());
			assertEquals("T1", trees.get(0).getItem(0).getText());
			assertEquals("Components", trees.get(2).getItem(0).getText());
			TreeItem components = trees.get(2).getItem(0);
			assertTrue(components.getExpanded());
			trees.get(2).setSelection(components);
			components.setChecked(true);
			// setChecked sends no event, so a Selection event carrying detail SWT.CHECK and the
			// item is sent by hand, the way a click on a tree check box is reported.
			Event toggle = new Event();
			toggle.detail = SWT.CHECK;
			toggle.item = components;
			trees.get(2).notifyListeners(SWT.Selection, toggle);
			assertTrue("checking Components checks its items", ui.evaluateConditionID("uart") && ui.evaluateConditionID("spi"));
			TreeItem spi = components.getItem(0);
			// The child is scrolled into view and selected before it is unchecked and the toggle
			// event is sent again.
			trees.get(2).setTopItem(spi);
			trees.get(2).setSelection(spi);
			spi.setChecked(false);
			toggle.item = spi;
			trees.get(2).notifyListeners(SWT.Selection, toggle);
			// Unchecking spi must also uncheck its parent Components, so both "comp" and "spi" are
			// false while "uart" stays true.
			assertFalse("unchecking an item unchecks Components", ui.evaluateConditionID("comp") || ui.evaluateConditionID("spi"));
			assertTrue(ui.evaluateConditionID("uart"));

			// After the click the folder must exist, and the first logged status must be an
			// Internal Error whose exception message begins "No web browser found".
			WizardHost.click(host.button("el", "Open folder"), true);
			assertTrue(new File(dir, "opened").isDirectory());
			assertTrue(log.messages(), log.messages().contains("Internal Error"));
			assertTrue(log.statuses.get(0).getException().getMessage().startsWith("No web browser found"));
		} finally {
			host.close();
		}
	}

	@Test
	public void simplePagesAreOnlyThoseEnabledNow() {
		// A Wizard whose finish always succeeds, used only to receive the pages.
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		// Of the pages in this definition, the wizard must get two, and n2 must not be among them.
		WizardUIPlugin.createWizardUI("com.lorridor.test.nav").addPages(wizard, true);
		assertEquals(2, wizard.getPageCount());
		assertEquals(null, wizard.getPage("n2"));
	}
}
