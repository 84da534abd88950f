/*
 * Builds one page of a data-driven wizard from a PageInfo description: each UI element becomes an
 * SWT control that is registered with the shared WizardUI for enablement, visibility and selection
 * tracking, and that gets a listener reporting user choices back to it. Each listener is stored on
 * its widget under a data key, so a later validation pass can find a widget's listener and ask it
 * to re-validate that control. Results gather in a per-page map of validated elements, which
 * updateStatus turns into field decorators, page messages and the page-complete flag. A real user
 * change re-validates this page and every page reached through getNextPage, then asks the
 * container to refresh its buttons. Runtime choices come from loader classes that are loaded by
 * name and merged into the static choices.
 */
package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.IBrowseValidationContributor;
import com.lorridor.core.ide.wizard.internal.ICheckBoxContributor;
import com.lorridor.core.ide.wizard.internal.IComboBoxContributor;
import com.lorridor.core.ide.wizard.internal.IEditTextValidationContributor;
import com.lorridor.core.ide.wizard.internal.ILinkContributor;
import com.lorridor.core.ide.wizard.internal.IRadioValidationContributor;
import com.lorridor.core.ide.wizard.internal.IValidationContributor;
import com.lorridor.core.ide.wizard.internal.VariablesScope;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.PostAction;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.RefValidationElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.RuntimeElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ValidationArgument;
import com.lorridor.derivative.npw.IPExWizardPage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetViewer;
import org.osgi.framework.Bundle;

/**
 * The restriction suppression covers the internal SWT listener type and the internal cheat sheet
 * viewer that this class imports.
 */
@SuppressWarnings("restriction")
public class Page extends WizardPage implements IPExWizardPage {
	
	/**
	 * Orders tree items for display by passing only their names to DigitsComparator; ids play no
	 * part, so two items with equal names compare as equal.
	 */
	static final class TreeItemDigitsComparator implements Comparator<WizardTreeItem>{
		private DigitsComparator comparator = new DigitsComparator();
		public int compare(WizardTreeItem o1Item, WizardTreeItem o2Item) {
			return comparator.compare(o1Item.name, o2Item.name);
		}
	}
	
	// this class represents parsed validation result
	private static class ValidationResult {
		/**
		 * The severity decides how updateStatus treats a message: ok means no message, a warning
		 * is shown but leaves the page completable, and an error blocks completion.
		 */
		enum Severity {ok, warning, error};
		final Severity severity;
		final String msg;
		/**
		 * Parses a contributor's answer. If the answer is the WARNING prefix followed by "Low
		 * space", the result is a warning with message "Low space". The part after the prefix is
		 * kept exactly, so a space after the prefix stays in the message.
		 */
		ValidationResult(String result) {
			// Null or empty answers mean the input is valid and carry no message.
			if (result == null || result.isEmpty()) {
				severity = Severity.ok;
				msg = null;
			}
			else {
				// Trimming comes before the prefix test, so whitespace before the prefix is
				// accepted and whitespace after the message is dropped.
				result = result.trim();
				// The warning prefix is tested before the error prefix; the error branch is
				// reached only when the warning test fails.
				String prefix = IValidationContributor.WARNING;
				if (result.startsWith(prefix)) {
					severity = Severity.warning;
					// A bare prefix with no text is refused. None of the callers in this class
					// catch the exception, so it leaves the validation method that built the
					// result.
					if (result.length() == prefix.length()) // only prefix?
						throw new IllegalArgumentException("Cannot provide empty warning");
					else
						msg = result.substring(prefix.length());
				}
				else {
					prefix = IValidationContributor.ERROR;
					if (result.startsWith(prefix)) {
						severity = Severity.error;
						if (result.length() == prefix.length()) // only prefix?
							throw new IllegalArgumentException("Cannot provide empty error");
						else
							msg = result.substring(prefix.length());
					}
					else {
						// Any non-empty answer without one of the two prefixes is a contract
						// breach by the contributor and throws.
						throw new IllegalArgumentException("Validation result requires appropriate prefix");
					}
				}
			}
		}
	}

	/**
	 * Shared icons from the JFace decoration registry, loaded once when the class is initialised
	 * and reused by every decorator on every page.
	 */
	private static final Image ERROR_IMG = FieldDecorationRegistry.getDefault()
			.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
	private static final Image WARNING_IMG = FieldDecorationRegistry.getDefault()
			.getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();
	/**
	 * Static, so one flag covers all pages. While it is set, modifyText still reports the edit to
	 * the wizard but skips validation and the rewrite of referenced fields, which stops the
	 * rewrite from recursing.
	 */
	private static boolean settingEditField = false;  // True if calling setEditFieldText()
	
	/**
	 * Horizontal indent in pixels for check boxes, radio buttons and text-area content when the
	 * element gives no grid data of its own.
	 */
	private static final int GRID_CTRL_H_INDENT = 25;
	/**
	 * Vertical indent above header labels of groups and text areas, used only in default grid
	 * data.
	 */
	private static final int GRID_TEXT_V_SPACE = 10;
	
	/**
	 * Each listener constructor stores itself under this key; validate() reads it back to decide
	 * how a widget is re-validated.
	 */
	private static final String WIDGET_DATA_LISTENER = "listener";  // key for setting and getting listener for widget
	/**
	 * createTreeView stores the tree's TreeViewer on the Tree under this key.
	 */
	static final String WIDGET_DATA_VIEWER = "viewer";  // key for getting the viewer of a tree
	
	protected static final int MAX_PAGE_HEIGHT = 470;
	/**
	 * Width passed to computeSize in createControl; when the page is narrower than this, the
	 * scrolled composite shows a horizontal scroll bar.
	 */
	protected static final int MIN_PAGE_WIDTH = 500;
	
	/**
	 * The description every control on this page is built from; it also supplies the page id,
	 * title, help id and the enablement and OK conditions.
	 */
	private PageInfo pageInfo;
	/**
	 * Shared wizard model. Every listener reports selections here and every condition is evaluated
	 * through it, so it must be set before any control is created.
	 */
	WizardUI wizard;
	
	/**
	 * Tracks the single selection of a combo box or single-select list. It keeps the id of the
	 * chosen choice so that a change first removes the old id from the wizard and then adds the
	 * new one.
	 */
	private class WizardFlatListSelectionListener implements SelectionListener {
		/**
		 * For combo boxes this is the same list instance that createComboBox hands to the mouse
		 * listener, which adds and removes runtime choices in it, so lookups here see those
		 * changes.
		 */
		private ArrayList<UIElement.ElementChoice> choices;
		private final Control ctrl;
		private final Page page;
		// stored here to make sure we remove selection when user changes it
		String selectedId;
		// used to trigger any actions marked as onSelect
		ArrayList<UIElement.PostAction> postActions;
		UIElement uiElem;
		ControlDecoration comboControlDecorator;
		
		/**
		 * Reads the control's current selection at construction time, so for a combo box the
		 * default index must already be selected. Registers itself on the control under the
		 * listener key so that validate() can find it.
		 */
		WizardFlatListSelectionListener(Control ctrl, ArrayList<UIElement.ElementChoice> choices,
                                        Page page, ControlDecoration comboControlDecorator, UIElement uiElem) throws WizardException {
			// Only a List or a Combo is accepted; anything else, or null, ends control creation
			// with a WizardException.
			checkControlType(ctrl);
			this.ctrl = ctrl;
			this.choices = choices;
			this.page = page;
			ElementChoice selected = getSelectedChoice();
			this.selectedId = selected == null ? null : selected.id;
			this.uiElem = uiElem;
			// uiElem must not be null here; both creators pass the element being built.
			postActions = uiElem.getPostActions();
			this.comboControlDecorator = comboControlDecorator;
			ctrl.setData(WIDGET_DATA_LISTENER, this);
		}
		
		private void checkControlType(Control ctrl) throws WizardException {
			// only list boxes and combo boxes are supported
			if (ctrl == null)
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to null control");
			else if (!(ctrl instanceof org.eclipse.swt.widgets.List) && !(ctrl instanceof Combo))
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to unsupported " +
				    "control type " + ctrl.getClass().getName());
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		/**
		 * The artificial creation event takes this same path, so it records the default choice and
		 * runs its post actions, but it skips cross-page validation.
		 */
		public void widgetSelected(SelectionEvent e) {
			boolean hasChanged = false;
			ElementChoice newChoice = getSelectedChoice();
			String newId = newChoice == null ? null : newChoice.id;
			// The old id is dropped only if the control is enabled and the choice really changed.
			// The wizard is first asked to drop a radio-style selection for this element; only
			// when that reports nothing removed is the combo-box selection dropped.
			if (ctrl.isEnabled() && selectedId != null && !selectedId.equals(newId)) {
				wizard.removeSimpleUISelection(selectedId);
				if (!wizard.removeSimpleRadioSelection(uiElem.getId())) {
				  wizard.removeSimpleComboBoxSelection(uiElem.getId());
				}
				hasChanged = true;
			}
			// The new id is stored even when the control is disabled, so the next real change
			// removes the right id.
			selectedId = newId;
			// A new id is added only for an enabled control. Because hasChanged is reset here,
			// updateAllControlEnabledStates below runs only when an old selection was removed and
			// no new one took its place, that is, when the new selection is empty.
			if (ctrl.isEnabled() && selectedId != null) {
				wizard.addUISelection(selectedId, page);
				hasChanged = false;
				
				// run the post actions of the selection
				if (postActions != null && postActions.size() > 0)
				  executePostActions(postActions);
				// newChoice is not null here because selectedId was taken from it. The element's
				// own post actions run first, then those of the chosen choice.
				executePostActions(newChoice.getPostAction());
				widgetDefaultSelected(e);
			}
			if (hasChanged)
				wizard.updateAllControlEnabledStates(selectedId, page);
			
			// for EditText validation
			if (currentImportFile != null && currrentImportID != null) {
				// A flat-list change can change the result for the last browse field validated on
				// this page, so that field is checked again when this element carries an error
				// decorator.
				if (uiElem != null && uiElem.hasErrorDecorator()) {
					validateBrowseGroupText(currentImportFile,currrentImportID);
				}
			}

			// Refreshing the buttons makes the container call isPageComplete and canFlipToNextPage
			// again, which also re-runs the step title logic. Below, cross-page validation runs
			// only for real user events, not for the artificial creation event.
			IWizardContainer container = getContainer(); //get wizard container
			IWizardPage currentPage = container.getCurrentPage(); // get page which is interesting
			if (currentPage != null) {
				// on update buttons the method currentPage.isPageComplete() is also called now
			    container.updateButtons(); // may change wizard finished state
			}

			// if this is artificial event, don't run any outside validations code
			if (!"WIZARD_WIDGET_CREATED".equals(e.data))
				validateElementsInPages();
		}

		/**
		 * Runs condition-based validation. The first argument whose condition id holds gives its
		 * value as the message, and later arguments are not tried. Without a decorator nothing is
		 * recorded, but the page status is still refreshed.
		 */
		private void validateFlatListElement() {
			if (comboControlDecorator != null) {
				// createComboBox stores this entry, with the same decorator, before the listener
				// is built, so the lookup finds it.
				Page.ValidatedElement validatedElement = validatedElements.get(uiElem.getId());
				assert(validatedElement.decorator == comboControlDecorator);
				validatedElement.msg = null;
				// The message is cleared before this early return, so a hidden or disabled combo
				// shows no stale message; updateStatus is not called on this path.
				if (isInvisibleOrDisabled(uiElem.getId())) // do not validate non-visible or disabled
					return;
			
				// Arguments pair a condition id (name) with a message (value); order decides
				// precedence.
				ArrayList<UIElement.ValidationArgument> arguments = uiElem.getValidationElementArguments();
				if (arguments != null) {
					for (UIElement.ValidationArgument argument : arguments) {
						if (wizard.evaluateConditionID(argument.name)) {
							validatedElement.msg = argument.value;
							break;
						}
					}
				}
			}
			updateStatus();
		}
		/**
		 * null means nothing is selected.
		 */
		private ElementChoice getSelectedChoice() {
			// SWT returns -1 when nothing is selected, and that maps to null instead of a lookup.
			int index = getSelectionIndex();
			return index == -1 ? null : findChoice(index);
		}
		/**
		 * Any other control type gives -1; the constructor's type check keeps that from happening.
		 */
		private int getSelectionIndex() {
			if (ctrl  instanceof Combo) {
				return ((Combo) ctrl).getSelectionIndex();
			}
			if (ctrl instanceof org.eclipse.swt.widgets.List) {
				return ((org.eclipse.swt.widgets.List) ctrl).getSelectionIndex();
			}
			return -1;
		}

		/**
		 * Turns a widget index into a choice. Lists are matched by the displayed name, because
		 * createListBox leaves disabled choices out, so list indexes do not match indexes into
		 * choices. Combo indexes are mapped through the subset of displayable choices.
		 */
		private ElementChoice findChoice(int selectedIndex) {
			if (ctrl instanceof org.eclipse.swt.widgets.List) {
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) ctrl;
				// If two choices share a name, the first one in choices wins.
				String string = list.getItem(selectedIndex);
				for (ElementChoice choice: choices) {
					if (choice.name.equals(string))
						return choice;
				}
				return null;
			}
			if (ctrl instanceof Combo) {
				// Rebuilds the displayable subset: choices with no display condition, plus those
				// whose condition holds. With choices A, B, C and B's condition false, the subset
				// is [A, C], and index 1 maps to C.
				List<ElementChoice> enabledChoices = new ArrayList<UIElement.ElementChoice>();
		    	for (ElementChoice choice: choices) {
			    	if (choice.displayConditionID != null) {
						boolean enabled = wizard.evaluateConditionID(choice.displayConditionID);
						if (enabled) {
							enabledChoices.add(choice);
						}
					}
					else {
						enabledChoices.add(choice);
					}
				}
		    	// Applies the same exclusion as the rest of the wizard, so the subset lines up
		    	// with the items the combo shows when excludeIfOnlyOne choices are involved.
		    	adjustIfOnlyOneChoice(enabledChoices);
		    	// If the index lies beyond the subset, it is used against the full choice list
		    	// instead.
		    	if (enabledChoices.size() > selectedIndex)
		    	  return enabledChoices.get(selectedIndex);
		    	else
			      return choices.get(selectedIndex);
			}
			else
	    		return choices.get(selectedIndex);
		}
	}
	/**
	 * Refreshes a combo's runtime choices each time the mouse is pressed on it, so the drop-down
	 * reflects the loaders' current answer before it opens.
	 */
	private class WizardFlatListMouseListener implements MouseListener{
		private ArrayList<UIElement.ElementChoice> choices;
		private final Control ctrl;
		private final Page page;
		UIElement uiElem;
		/**
		 * Holds the same choices list as the selection listener, so changes made here are visible
		 * to that listener's findChoice.
		 */
		WizardFlatListMouseListener(Control ctrl, ArrayList<UIElement.ElementChoice> choices,
                                    Page page, UIElement uiElem) throws WizardException {
			checkControlType(ctrl);
			this.ctrl = ctrl;
			this.choices = choices;
			this.page = page;
			this.uiElem = uiElem;
		}
		private void checkControlType(Control ctrl) throws WizardException {
			// only list boxes and combo boxes are supported
			if (ctrl == null)
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to null control");
			else if (!(ctrl instanceof org.eclipse.swt.widgets.List) && !(ctrl instanceof Combo))
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to unsupported " +
				                          "control type " + ctrl.getClass().getName());
		}
		/**
		 * Not a MouseListener callback; mouseDown calls it. Each runtime element's loader is asked
		 * in turn and its list replaces the previous one, so with several runtime elements only
		 * the last loader that answered counts.
		 */
		public void widgetDefaultSelected(MouseEvent e) {
			ArrayList<RuntimeElement> runtimeElements = uiElem.getRuntimeElements();
			ArrayList<ElementChoice> runtimeChoices = new ArrayList<UIElement.ElementChoice>();
			// With no runtime elements the method returns at once, so static choices are never
			// pruned here.
			if (runtimeElements == null || runtimeElements.size() == 0)
				return;
			
			for(int i = 0; i < runtimeElements.size(); i++) {
				String className = runtimeElements.get(i).getClassName();
				Bundle bundle = runtimeElements.get(i).getBundle();
				try {
					// The class is loaded through the runtime element's own bundle; a null result
					// falls back to Class.forName.
					Class<?> loader = bundle.loadClass(className);
					if (loader == null) loader = Class.forName(className);
                    Object o = null;
             		try {
             		    // Needs a public no-argument constructor; if instantiation fails the error
             		    // is logged and this runtime element adds nothing.
             		    o = loader.newInstance();
         		    } 
             		catch (InstantiationException ex) {
             			Logger.log(ex);
         		    } 
             		catch (IllegalAccessException ex) {
             			Logger.log(ex);
         		    }
	                // The created instance must implement IElementChoiceLoader; its list replaces
	                // runtimeChoices as a whole.
	                if (o != null)
	                	runtimeChoices = ((IElementChoiceLoader) o).getElementChoices(wizard,runtimeElements.get(i).getArgList());
				} catch (ClassNotFoundException ex) {
					Logger.log(ex);
				} catch (WizardException ex) {
					Logger.log(ex);
				}
			}

			// Check for new choices.  If choice already exists in uiElement then we don't add a new choice.
			for(int i = 0; i < runtimeChoices.size(); i++) {
				// Choices are matched by id only; a runtime choice whose id is already present
				// leaves the existing entry, and its name, unchanged.
				ElementChoice runtimeChoice = runtimeChoices.get(i);
				// Runtime choices are given an empty sub-item list, so they always act as leaves
				// when registered or drawn.
				runtimeChoice.subItems = new ArrayList<UIElement.ElementChoice>();
				boolean choiceExists = false;
				for (int j = 0; j < choices.size(); j++) {
					if (choices.get(j).id.equals(runtimeChoice.id)) {
						choiceExists = true;
					}
				}
				if (!choiceExists) {
					// New choices are appended at the end; the combo shows those whose display
					// condition holds.
					choices.add(runtimeChoice);
					// The combo only gets the new name when its display condition holds; choices
					// always gets it, so the two can differ in length.
					if (ctrl  instanceof Combo && wizard.evaluateConditionID(runtimeChoice.displayConditionID)) {
						((Combo) ctrl).add(runtimeChoice.name);
					}
				}
			}
			
			// Now, check for removed choices.  Are there any that no longer exist in the runtime choices?
			ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
			// Only choices flagged isRuntime can be removed; static choices stay even when no
			// loader returns them. Example: choices [S1, R1, R2], loader now returns [R2, R3]: R3
			// is appended, R1 at index 1 is marked, giving [S1, R2, R3].
			for (int i = 0; i < choices.size(); i++) {
				if (choices.get(i).isRuntime) {
					boolean choiceExists = false;
					for(int j = 0; j < runtimeChoices.size(); j++) {
						if (choices.get(i).id.equals(runtimeChoices.get(j).id)) {
							choiceExists = true;
						}
					}
					if (choiceExists == false) {
						removeIndexes.add(i);
					}
				}
			}
			
			// We need to remove from the bottom up so we don't mess up the indexes.
			for (int i = removeIndexes.size() - 1; i >= 0; i--) {
				// Removes the first combo item with that name; SWT throws when the name is not
				// among the items, for example when the choice was never shown, and that case is
				// ignored.
				if (ctrl instanceof Combo) {
					try {
						((Combo) ctrl).remove(choices.get(removeIndexes.get(i)).name);
					}
					catch(Exception ex) {
						//DO NOTHING
					}
				}
				// The cast picks remove(int index) instead of remove(Object), which would look for
				// an equal Integer and remove nothing.
				choices.remove((int) removeIndexes.get(i));
			}	
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		/**
		 * mouseDown is used because it comes before the drop-down opens, so the list is up to date
		 * when shown.
		 */
		public void mouseDown(MouseEvent e) {
			// Refresh the runtime choices before the drop-down list opens.
			widgetDefaultSelected(e);
		}

		public void mouseUp(MouseEvent e) {
		}
	}
	
	/**
	 * Handles multi-select lists. Each event removes every previously selected choice from the
	 * wizard and then adds every currently selected one, so the wizard always mirrors the full
	 * current selection.
	 */
	private class WizardFlatListMultipleSelectionListener implements SelectionListener {
		private final org.eclipse.swt.widgets.List ctrl;
		private final ArrayList<ElementChoice> choices;
		private final Page page;
		// stored here to make sure we remove selection when user changes it
		String selectedIndex[] = new String[0];
		/**
		 * selectedIndex holds the item texts returned by List.getSelection, not indexes; choices
		 * are found again by name.
		 */
		WizardFlatListMultipleSelectionListener(org.eclipse.swt.widgets.List ctrl, ArrayList<ElementChoice> choices, Page page) throws WizardException {
			checkControlType(ctrl);
			this.ctrl = ctrl;
			this.choices = choices;
			this.page = page;
			this.selectedIndex = getSelection();
		}
		private void checkControlType(Control ctrl) throws WizardException {
			// only list boxes are supported
			if (ctrl == null)
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to null control");
			else if (!(ctrl instanceof org.eclipse.swt.widgets.List))
				throw new WizardException("Internal error -- Attempt to attach WizardSelectionListener to unsupported " +
				                          "control type " + ctrl.getClass().getName());
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The old selections are removed even when the list is disabled, so disabling and
			// changing a list clears its entries from the wizard.
			if (selectedIndex.length > 0) {
				for (int i = 0; i < selectedIndex.length; i++) {
					wizard.removeUISelection(findChoice(selectedIndex[i]).id);
				}
			}
			// After removal the stored names are replaced by the current selection before anything
			// is added.
			selectedIndex = getSelection();
			// A disabled list records its selection locally but adds nothing to the wizard.
			if (ctrl.isEnabled() && selectedIndex.length > 0) {
				for (int i = 0; i < selectedIndex.length; i++) {
					wizard.addUISelection(findChoice(selectedIndex[i]).id, page);
				}
			}

			IWizardContainer container = getContainer(); //get wizard container
			IWizardPage currentPage = container.getCurrentPage(); // get page which is interesting
			if (currentPage != null) {
				// on update buttons the method currentPage.isPageComplete() is also called now
			    container.updateButtons(); // may change wizard finished state
			}

			// Only real user events resize: the shell is relaid out and packed so the page can
			// grow to fit content that the change revealed.
			if (!"WIZARD_WIDGET_CREATED".equals(e.data)) {
				page.getShell().layout(true, true);
				page.getShell().pack(true);
			}
		}
		/**
		 * Lookup by displayed name; if two choices share a name, the first one wins.
		 */
		private ElementChoice findChoice(String string) {
			for (ElementChoice choice: choices) {
				if (choice.name.equals(string))
					return choice;
			}
			return null;
		}


		// Get the selections. 
		private String[] getSelection(){
			// SWT returns an empty array, not null, when nothing is selected, so the loops above
			// need no null check.
			return this.ctrl.getSelection();
		}
	}

	/**
	 * Handles two modes. In the ordinary mode, a single selected item is tracked and swapped. In
	 * check mode, check toggles are handled on a tree whose first item reads "Components", and
	 * several items can be checked.
	 */
	private class WizardTreeSelectionListener implements SelectionListener {
		/**
		 * The tree this listener was built for; checkItems uses it for the enabled test while
		 * widgetSelected reads the event source.
		 */
		private final Tree tree;
		private final Page page;
		// store selected id, so we can remove it from selections when selection changes
		String selectedId;
		UIElement ui;
		/**
		 * createTreeView builds this listener before it selects the default item, so selectedId
		 * starts as null and the artificial event afterwards records the default.
		 */
		WizardTreeSelectionListener(UIElement ui, Tree tree, Page page) throws WizardException {
			this.tree = tree;
			this.page = page;
			this.selectedId = getSelectedChoiceId();
			this.ui = ui;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		/**
		 * The mode is chosen per event: an ordinary selection swaps one id, while a check toggle
		 * on a tree whose first item reads "Components" adds or removes the checked item and its
		 * whole subtree.
		 */
		public void widgetSelected(SelectionEvent e) {
			Tree tree = (Tree) e.getSource();
			boolean isTreeCheckItem = false;
			if (tree != null) {
				// Check mode is detected only by the displayed text of the first item being exactly
				// "Components".
				TreeItem treeItem = tree.getItemCount() > 0 ? tree.getItem(0) : null; // get root for tree and check if it has the name "Components" of getComponents page
				// Only the first root item is tested; a tree whose first item has any other text
				// never enters check mode, even if it has check boxes.
				if (treeItem != null && treeItem.getText().equals("Components")) {
					isTreeCheckItem  = true;
				}
			}

			// Covers every event that is not a check toggle on such a tree, including the
			// artificial creation event and plain selections on it.
			if ((e.detail != SWT.CHECK) && (!isTreeCheckItem)) // in case of not CheckItem like we see in Getting components page
			{
				// The previous id is removed even when the tree is disabled; a new one is only
				// added when it is enabled.
				if (selectedId != null)
			    	wizard.removeUISelection(selectedId);

				// Null when zero or several items are selected, in which case nothing is added.
				selectedId = getSelectedChoiceId();
				if (tree.isEnabled() && selectedId != null) {
				  wizard.addUISelection(selectedId, page);
				  
				  // Do the post action if there are any
				  if(ui.getPostActions() != null && ui.getPostActions().size() > 0)
					  executePostActions(ui.getPostActions());
				}
			}
			else if ((e.detail == SWT.CHECK) && (isTreeCheckItem)){ // in case that it's Getting Componets page (have Tree with CheckItems) with the difference that we can check many items
				// Additions and removals in check mode still require exactly one selected row, but
				// they use the toggled item's own id, not the selected row's.
				selectedId = getSelectedChoiceId();
				TreeItem item = (TreeItem) e.item;
				boolean checked = item.getChecked();
				// The wizard is updated only for an enabled tree with a selected row; the visible
				// check state below is cascaded regardless.
				if (tree.isEnabled() && selectedId != null) {
					String id = ((WizardTreeItem)item.getData()).id;
					if (checked) {
						wizard.addUISelection(id, page);
						  
						// Do the post action if there are any
						if(ui.getPostActions() != null && ui.getPostActions().size() > 0)
							  executePostActions(ui.getPostActions());
					} else {
						page.updateContentHelp(""); // need to be empty so it can refresh when we check the component
						wizard.removeUISelection(id);
					}
					
					// A change on a child always unchecks the direct parent and removes its id;
					// only one level up is updated.
					TreeItem parentItem = item.getParentItem();
					if (parentItem != null) {
						String parentId = ((WizardTreeItem)parentItem.getData()).id;
						wizard.removeUISelection(parentId);
						parentItem.setChecked(false);
					}
				}
				// check all the children
				checkItems(item, checked);
			}

			IWizardContainer container = getContainer(); //get wizard container
			IWizardPage currentPage = container.getCurrentPage(); // get page which is interesting
			if (currentPage != null) {
				// on update buttons the method currentPage.isPageComplete() is also called now
			    container.updateButtons(); // may change wizard finished state
			}

			// On the toolchain page a tree selection can change which radio choices are valid, so
			// radio enablement is checked again on all pages.
			if (PRJ_WIZARD_TOOLCHAIN_PAGE_ID.equalsIgnoreCase(pageInfo.getPageID())) {
				if (selectedId != null)
					preValidationOfRadioGroups();
			}
		}

		/**
		 * Depth-first over the subtree: each child's grey state is cleared and its check state set
		 * before its own children are visited. The item passed in is not added to the wizard here;
		 * the caller handles it.
		 */
		private void checkItems(TreeItem item, boolean checked) {
			item.setGrayed(false);
			item.setChecked(checked);
			TreeItem[] items = item.getItems();
			for (int i = 0; i < items.length; i++) {
				checkItems(items[i], checked);
				if (tree.isEnabled() && selectedId != null) {
					String id = ((WizardTreeItem) items[i].getData()).id;
					if (checked) {
						// Descendants are added with the three-argument form, passing false,
						// unlike the caller's two-argument call for the toggled item.
						wizard.addUISelection(id, page, false);
					} else {
						wizard.removeUISelection(id);
					}
				}
			}
		}
		
		/**
		 * Returns the id stored on the single selected row's WizardTreeItem, or null for no
		 * selection or several.
		 */
		private String getSelectedChoiceId() {
			TreeItem[] selection = tree.getSelection();
			if (selection != null && selection.length == 1) {
				WizardTreeItem item = (WizardTreeItem) selection[0].getData();
				return item.id;
			}
			return null;
		}
	}
	
	/**
	 * Reacts to typing in an edit field: it tells the wizard, validates all pages, and rewrites
	 * the fields this element refers to so their own listeners see the change too.
	 * validateEditField is also called by validate() during the page-wide pass.
	 */
	private class WizardEditFieldChangeListener implements ModifyListener {
		String id;
		private Text text;
		ControlDecoration editTextcontrolDecorator;
		UIElement uiElem;
		/**
		 * Registers itself on the text under the listener key so the page-wide validation pass can
		 * call validateEditField.
		 */
		WizardEditFieldChangeListener (Text text, ControlDecoration decorator, UIElement uiElem) {
			this.editTextcontrolDecorator = decorator;
			this.uiElem = uiElem;
			this.id = uiElem.getId();
			this.text = text;
			text.setData(WIDGET_DATA_LISTENER, this);
		}
		/**
		 * The wizard is told about every change, including programmatic rewrites; those rewrites
		 * then return before any validation or further rewriting.
		 */
		public void modifyText(ModifyEvent e) {
			assert(e.widget == text) : "Called for unexpected widget"; 
			wizard.editFieldModified(id);
			if (settingEditField) {
				return;
			}
			// Validation runs before the referenced fields are rewritten, so their results are
			// computed against the new text of this field.
			validateElementsInPages();
			// Each referenced field is written back with its own current text; any modify listener
			// reached during the write sees the flag and only reports the change to the wizard.
			ArrayList<RefValidationElement> refValidationElements = uiElem.getRefValidationElements();
			if (refValidationElements != null) {
				for (RefValidationElement refValidationElement : refValidationElements) {
					String value = wizard.getEditFieldText(refValidationElement.refId);
					assert(!settingEditField);
					// Set just before the write so that a listener reached from it returns early.
					settingEditField = true;
					try {
						wizard.setEditFieldText(refValidationElement.refId, value);
					}
					finally {
						// Cleared in finally so an exception from the write cannot leave every
						// edit field on every page ignoring validation.
						settingEditField = false;
					}
				}
			}
		}

		
		/**
		 * Condition-based arguments are tried first and, if one matches, it becomes an error and
		 * contributors are skipped. Otherwise every edit-text contributor runs, and each non-ok
		 * answer overwrites the one before. A hidden or disabled field returns after clearing its
		 * message without refreshing the status.
		 */
		void validateEditField() {
			if (editTextcontrolDecorator == null)
				return;
			// The entry was stored in createEditText together with this decorator, before the
			// listener existed.
			ValidatedElement validatedElement = validatedElements.get(id);
			assert(validatedElement.decorator == editTextcontrolDecorator);
			// Takes the element as the wizard currently holds it, replacing the field of the same
			// name for the rest of this method.
			UIElement uiElem =  wizard.getElementUpdate(id);
			// Cleared first so a field that became valid loses its old message.
			validatedElement.msg = null;
			if (isInvisibleOrDisabled(id)) // do not validate non-visible or disabled
				return;
			
			ArrayList<ValidationArgument> arguments = uiElem.getValidationElementArguments();
			if (arguments != null) {
				for (ValidationArgument argument : arguments) {
					if (wizard.evaluateConditionID(argument.name)) {
						validatedElement.msg = argument.value;
						validatedElement.isWarning = false;  // side note: this is ConditionID based validation, treat all as error
						break;
					}
				}
			}
			
			// Contributors run only when no condition argument matched and a validation element
			// was registered for this id.
			if (validatedElement.msg == null && validateControlsMap.containsKey(id)) {
				ValidationElement validationElement = validateControlsMap.get(id);
				// An ok answer from a later contributor does not clear an earlier contributor's
				// message, so the last non-ok answer wins.
				for (IValidationContributor contributor : validationElement.getValidationContributors()) {
					// if there is something to validate, and it is able to do it - do it
					if (contributor instanceof IEditTextValidationContributor) {
						// Each contributor gets the current raw text, the resolved argument values
						// and the wizard.
						String response = ((IEditTextValidationContributor)contributor).validateEditText(this.text.getText(), validationElement.getValidationArguments(), wizard);
						ValidationResult valResult = new ValidationResult(response);
						if (valResult.severity != ValidationResult.Severity.ok) {
							validatedElement.msg = valResult.msg;
							validatedElement.isWarning = valResult.severity == ValidationResult.Severity.warning;
							validatedElement.decorator.setImage(validatedElement.isWarning ?
									                               WARNING_IMG : ERROR_IMG);
						}
					}
				}
			}
			updateStatus();
		}
	}
	/**
	 * Pairs an element's validation contributors with its argument list. getValidationArguments
	 * turns each argument into the current value of the control or selection it names.
	 */
	private class ValidationElement {
		private ArrayList<UIElement.ValidationArgument> subItems;
		private List<IValidationContributor> contributors =  new ArrayList<IValidationContributor>();
		/**
		 * Argument kinds are matched by exact, case-sensitive name; any other name yields a null
		 * value.
		 */
		private String STR_TYPE_WIZARD_SELECTION = "wizardSelection";
	    private String STR_TYPE_COMBO_ID = "comboBoxID";
	    private String STR_TYPE_CHECK_ID = "checkBoxID";
	    private String STR_TYPE_RADIO_ID = "radioGroupID";
	    private String STR_TYPE_EDIT_ID = "editTextID";
		public ValidationElement(UIElement ui, List<IValidationContributor> contributors) {
			this.subItems = ui.getValidationElementArguments();
			this.contributors = contributors;
		}
		public List<IValidationContributor> getValidationContributors() {
			return contributors;
		}

		/**
		 * Returns one value per argument, in argument order, so contributors can read them by
		 * position. For arguments (editTextID, "name") and (checkBoxID, "cb1") with cb1 visible,
		 * enabled and checked, the result is [the field text, "true"].
		 */
		public ArrayList<String> getValidationArguments() {
			ArrayList<String> validationArgs = new ArrayList<String>();
			for (ValidationArgument arg : subItems) {
				// The argument's value is passed as the key to getWizardSelection.
				if (arg.name.equals(STR_TYPE_WIZARD_SELECTION)) {
					validationArgs.add(wizard.getWizardSelection(arg.value));
				} else if (arg.name.equals(STR_TYPE_COMBO_ID)) {
					// Passes the combo's displayed text, not a choice id.
					Combo combo = wizard.getComboBoxById(arg.value);
					validationArgs.add(combo.getText());
				} else if (arg.name.equals(STR_TYPE_RADIO_ID)) {
					// Radio groups are resolved in the same way as wizard selections.
					validationArgs.add(wizard.getWizardSelection(arg.value));
				} else if (arg.name.equals(STR_TYPE_EDIT_ID)) {
					// A missing edit field still adds null, so the positions of later arguments do
					// not shift.
					Text text  = wizard.getEditFieldById(arg.value);
					if (text != null)
					  validationArgs.add(text.getText());
					else
						validationArgs.add(null);
				} else if (arg.name.equals(STR_TYPE_CHECK_ID)) {
					// checkbox state as "true" or "false", null if not visible or enabled
					String cbUiElementId = arg.value;
					// The flag tracks whether a value was added, so non-button controls and hidden
					// or disabled check boxes all end up as null.
					boolean added = false;
					// The check box is found through the control the wizard registered for that
					// element id.
					Control c = wizard.getControlUpdate(cbUiElementId);
					if (c instanceof Button) {
						Button b = (Button) c;
						// A hidden or disabled check box is reported as null rather than its stale
						// state.
						if (!isInvisibleOrDisabled(cbUiElementId)) {
							validationArgs.add(Boolean.toString(b.getSelection()));
							added = true;
						}
					}
					if (!added)
						validationArgs.add(null);
				} else {
					validationArgs.add(null);
				}
			}
			return validationArgs;
		}
	}
	/**
	 * Shared by single check boxes, check-box groups and radio buttons. It adds the button's id to
	 * the wizard when selected and removes it when cleared, then runs post actions and
	 * re-validates all pages.
	 */
	private class WizardButtonSelectionListener implements SelectionListener {
		private final Button button;
		private final Page page;
		private final String id;
		private final ArrayList<UIElement.PostAction> postActions;
		private final ArrayList<UIElement.PostAction> choicePostActions;
		/**
		 * Decided once from the style bits; radio buttons validate against their group's element,
		 * others do not.
		 */
		private final boolean isRadio;
		/**
		 * choicePostActions run only on selection; postActions run on every change, selected or
		 * not.
		 */
		WizardButtonSelectionListener(Button button, String id, Page page, ArrayList<UIElement.PostAction> postActions,
				ArrayList<UIElement.PostAction> choicePostActions) {
			this.button = button;
			this.id = id;
			this.page = page;
			this.postActions = postActions;
			this.choicePostActions = choicePostActions;
			// Any button with the RADIO style bit counts as a radio button.
			this.isRadio = (button.getStyle() & SWT.RADIO) != 0;
			button.setData(WIDGET_DATA_LISTENER, this);
		}
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
		/**
		 * SWT sends a selection event both to the radio button that gains the selection and to the
		 * one that loses it, so one click removes the old id and adds the new one. The artificial
		 * creation event also takes this path, including the full re-validation.
		 */
		public void widgetSelected(SelectionEvent e) {
			assert(e.widget == button) : "listener called for unexpected widget";
			// ignore selections of disabled buttons
			if (!button.isEnabled())
				return;
			// The selected state is read after the change, so it tells which way the toggle went.
			if (button.getSelection()) {
				wizard.addUISelection(id, page);
				executePostActions(choicePostActions);
			}
			else {
				wizard.removeUISelection(id);
			}
			// Element-level post actions run after the choice's own ones, and also when the button
			// is cleared.
			executePostActions(postActions);
			
			// Unlike the flat-list listener, this does not check for the artificial creation
			// event, so creation-time defaults also validate every page.
			validateElementsInPages();
		}
		/**
		 * Only the currently selected radio button of a group sets its group's message; a cleared
		 * button leaves the message alone. The radio button's choice id is mapped to its group's
		 * element id to find the contributors and the stored entry.
		 */
		private void validateButton() {
			// Radio buttons are registered under their choice id, so the wizard maps that id back
			// to the owning group's id.
			String uiElementId = isRadio ? wizard.getUIElementID(id) : id;
			// Buttons without a registered validation element go straight to the status refresh.
			ValidationElement validationElement = validateControlsMap.get(uiElementId);
			if (validationElement != null) {
				for (IValidationContributor contributor : validationElement.getValidationContributors()) {
					// Only radio contributors are run here; on a button without the RADIO style
					// the loop goes to the assertion in the else branch.
					if(isRadio) {
						if (contributor instanceof IRadioValidationContributor) {
							// The message is cleared only by the selected button, which is the one
							// that then validates the group.
							if (button.getSelection()) {
								ValidatedElement validatedElement = validatedElements.get(uiElementId);
								validatedElement.msg = null;
								if (isInvisibleOrDisabled(uiElementId)) // do not validate non-visible or disabled
									return;
								// The contributor sees the selected button and the resolved
								// arguments as an array.
								String response = ((IRadioValidationContributor)contributor).validateRadioGroupChoice(button, validationElement.getValidationArguments().toArray());
								ValidationResult valResult = new ValidationResult(response);
								if (valResult.severity != ValidationResult.Severity.ok) {
									validatedElement.msg = valResult.msg;
									validatedElement.isWarning = valResult.severity == ValidationResult.Severity.warning;
									validatedElements.put(uiElementId, validatedElement);
								}
							}
						}
					}
					else
						assert(false) : String.format("appears a decorator was contributed for uiElement=%s but we currently don't support validating that type of button (style=%d)", uiElementId, button.getStyle());
				}
			}
			updateStatus();
		}
	}
	
	/**
	 * The validation state of one element: msg is null when valid, and widget is where
	 * validateElements starts looking for the listener that can re-check it.
	 */
	static class ValidatedElement {
		/**
		 * Written by the listeners' validate methods and validateBrowseGroupText, read by
		 * updateStatus.
		 */
		private String msg;
		boolean isWarning; 
		/**
		 * When null, only the page message reflects the result; nothing is drawn on the control.
		 */
		final ControlDecoration decorator; // may be null, e.g. for radio groups
		/**
		 * A Combo or plain control is validated through its own listener; a Composite, as stored
		 * for radio groups, has its children visited instead.
		 */
		private Widget widget;
		ValidatedElement(Widget widget, ControlDecoration decorator) {
			assert widget != null;
			this.widget = widget;
			this.decorator = decorator;
		}
	}

	/**
	 * Set when a content-help element is created; updateContentHelp writes to it when it exists.
	 */
	private Text contentHelpText = null;
	/**
	 * Makes sure selectValuesForUI runs at most once for this page.
	 */
	private boolean controlsValuesSelected = false;

	// to store browse buttons. It will help to take all properties  
	// for browse elements when button is pressed  
	Map<Button, UIElement> browseGroupButtonsMap = new HashMap<Button, UIElement>();
	/**
	 * Maps every radio button on this page to its group element; preValidationOfRadioGroups reads
	 * it on all pages.
	 */
	Map<Button, UIElement> radioGroupButtonsMap = new HashMap<Button, UIElement>();
	/**
	 * Element id to validation element, filled only for elements that declare one. Besides
	 * validation it also holds link, combo and check-box action contributors.
	 */
	Map<String, ValidationElement> validateControlsMap = new HashMap<String, ValidationElement>();

	// validated elements of this page, by UI element id
	Map<String, ValidatedElement> validatedElements = new HashMap<String, ValidatedElement>();
	/**
	 * The text of the last browse field validated, kept so flat-list listeners can validate it
	 * again after a selection change.
	 */
	private Text currentImportFile = null;
    /**
     * The element id that goes with currentImportFile; both are set together in
     * validateBrowseGroupText.
     */
    private String currrentImportID = null;
	
	/**
	 * Tree selections on the page with this id, compared case-insensitively, trigger radio
	 * pre-validation.
	 */
	private static final String PRJ_WIZARD_TOOLCHAIN_PAGE_ID = "com.lorridor.projectWizard.page.toolchain"; //$NON-NLS-1$
	/**
	 * The page id doubles as the page name given to the base class.
	 */
	public Page(WizardUI wizardUI, PageInfo info) {
		super(info.getPageID());
		this.pageInfo = info;
		this.wizard = wizardUI;
		setTitle(info.getPageTitle());
		String description = info.getPageDescription();
		if (description != null) {
		  // The placeholder is blanked for now; isPageVisible later fills it from the original
		  // description, which stays intact in PageInfo.
		  description = description.replace("${Processor}", " ");	// Processor name is filled later		
		  setDescription(description);
		}
	}
	
	/**
	 * Only delegates to WizardPage; the wizard model used for conditions is the one passed to the
	 * constructor.
	 */
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
	}
	
	// in case of pre selection of items in the TOOLCHAIN PAGE 
	// we have to pre validate radio buttons 
	private void preValidationOfRadioGroups() {
		// Covers every page of the wizard, not just this one, so a change here can enable or
		// disable radio buttons elsewhere.
		for (IWizardPage page: getWizard().getPages()) {
			if (page instanceof Page) {
				Map<Button, UIElement> map = ((Page)page).radioGroupButtonsMap;
				// Keys and values of one unchanged HashMap are iterated in the same order, so
				// index i pairs a button with its own group element.
				Button[] buttons = map.keySet().toArray(new Button[map.size()]);
				UIElement[] uiElements = map.values().toArray(new UIElement[map.size()]);
				for (int i = 0 ; i < map.size(); i++) {
					boolean hasValidator = false;
					String ID = uiElements[i].getId();
					// Only groups that registered a validation element are checked; the others
					// keep their enabled state.
					if (((Page)page).validateControlsMap.containsKey(ID)) {
						hasValidator = true; 
					}
					// if there is something to validate, and it is able to do it - do it
					if (hasValidator) {
						ValidationElement validationElement = ((Page)page).validateControlsMap.get(ID);
						// Each button in the group is asked separately whether it should be
						// enabled.
						doRadioButtonEnablementValidation(buttons[i], validationElement);
					}
				}
			}
		}
	}

	/**
	 * Creates the page: top-level elements are built into a grid container inside a scrolled
	 * composite, nested elements are built by their composite or group, and radio enablement is
	 * checked after all controls exist.
	 */
	public void createControl(Composite parent) {
		// Scrolling lets tall or wide pages fit the wizard dialog.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite container = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gridLayout = pageInfo.getGridLayout();
		if (gridLayout == null)
			gridLayout = new GridLayout(1, false);
		container.setLayout(gridLayout);
		setControl(scrolledComposite);

		// Elements with a UI parent are skipped at this level; their parent builds them.
		ArrayList<UIElement> uiElems = pageInfo.getUIElements();	// to be visible as widgets
		// Passing false makes doCreateControl skip nested elements.
		doCreateControl(container, uiElems, false);
		
		// further initialisation for validations
		preValidationOfRadioGroups();
		
		// Content is set after creation so the minimum size can be measured from the finished
		// controls.
		scrolledComposite.setContent(container);
        // Height is measured at the minimum width; below that size the scroll bars appear.
        Point minSize = container.computeSize(MIN_PAGE_WIDTH, SWT.DEFAULT);
        scrolledComposite.setMinSize(minSize);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // An empty help id is treated like a missing one.
        String helpID = pageInfo.getPageHelpID();
  		if (helpID != null && helpID.length() != 0) {
        	PlatformUI.getWorkbench().getHelpSystem().setHelp(scrolledComposite, helpID);
  		}
	}
	
	/**
	 * The first WizardException stops the loop, so the elements after the failing one are not
	 * created; the error is logged instead of reaching the dialog.
	 */
	private void doCreateControl(Composite container, ArrayList<UIElement> uiElems, boolean createComposite) {
		try {
			for (UIElement ui : uiElems) {
				// With createComposite false, only elements without a UI parent are built here.
				if (createComposite || !ui.hasUIParent()){
					createWidget(container, ui);
					// The container is packed after each widget so later widgets are laid out
					// against the current sizes.
					container.pack();
                    if (pageInfo.getPageHelpID() != null) {
                        PlatformUI.getWorkbench().getHelpSystem().setHelp(container, pageInfo.getPageHelpID());
                    }
				}
			}
		} catch (WizardException e) {
			Logger.logError("Exception while creating controls for wizard page", e);
		}
	}

	private void createWidget(Composite container, UIElement ui)
			throws WizardException {
		// The element is bound to this page before its control exists, so code run during creation
		// can reach the page.
		ui.setPage(this);
		switch (ui.getType()) {
			case UIElement.TYPE_CHECKBOX:
				createCheckBox(container, ui);
				break;
			case UIElement.TYPE_CHECKBOX_GROUP:
				createCheckboxGroup(container, ui);
				break;
			case UIElement.TYPE_RADIO_GROUP:
				createRadioGroup(container, ui);
				break;
			case UIElement.TYPE_COMBOBOX:
				createComboBox(container, ui);
				break;
			case UIElement.TYPE_TEXTAREA:
				createTextArea(container, ui);
				break;
			case UIElement.TYPE_EDITTEXT:
				createEditText(container, ui);
				break;
			case UIElement.TYPE_LIST_SINGLE_SELECT:
				createListBox(container, ui, false);
				break;
			case UIElement.TYPE_LIST_MULTIPLE_SELECT:
				createListBox(container, ui, true);
				break;
			case UIElement.TYPE_LIST_TREE:
				createTreeView(container, ui);
				break;
			case UIElement.TYPE_BROWSE_GROUP:
				createBrowseGroup(container, ui);
				break;
			case UIElement.TYPE_CONTENT_HELP:
				createContentHelp(container, ui);
				break;
			case UIElement.TYPE_LABEL:
				createLabel(container, ui);
				break;
			case UIElement.TYPE_LINK:
				createLink(container, ui);
				break;
			case UIElement.TYPE_GROUPBOX:
				createGroupBox(container, ui);
				break;
			case UIElement.TYPE_COMPOSITE:
				createComposite(container, ui);
				break;
			case UIElement.TYPE_CHEATSHEET:
				createCheatSheet(container, ui);
				break;
            case UIElement.TYPE_OPENDISKLOCATION:
                createOpenDiskLocation(container, ui);
                break;
			// Unknown element types create nothing and raise no error.
			default:
				break;
		}
	}
	/**
	 * Embeds a cheat sheet viewer and loads it from the element's default value, which may contain
	 * wizard variables.
	 */
	private void createCheatSheet(Composite container, UIElement ui) {
		// CheatSheetViewer is internal API; there is no public API for embedding a cheat sheet viewer
		CheatSheetViewer cv = new CheatSheetViewer(true);

		// The viewer's control is created inside the given container before its input is set.
		cv.createPartControl(container);

		try {
			// Variables are resolved against the wizard's current values at creation time.
			VariablesScope variables = new VariablesScope(wizard);
			String sXmlPath = variables.evaluateString(ui.getDefaultValue());
			String sUrl = null;
			if (sXmlPath.startsWith("/"))
				sUrl = "file://"+sXmlPath;
			else
				sUrl = "file:///"+sXmlPath;

				// A malformed URL or a loading failure is logged and leaves the viewer without
				// content.
				URL url = new URL(sUrl);
				cv.setInput(ui.getId(), ui.getTitle(), url);
				cv.reset(null);
		}
		catch (Exception e) {
		    Logger.log(e);	
		}

		// Replaces the container's layout with a single-column grid, which also affects other
		// controls already placed in that container.
		container.setLayout(new GridLayout());

		GridData gd = new GridData(SWT.FILL,SWT.FILL,true, true);
		cv.getControl().setLayoutData(gd);

	}
    /**
     * Adds a push button that, when clicked, opens the folder named by the element's default value
     * in a file browser, creating that folder first if it is missing.
     */
    private void createOpenDiskLocation(Composite container, UIElement ui) {

        ArrayList<GridData> gridDatas = ui.getGridData();
        GridData groupGridData = null;
        // The first grid data entry is used as given; otherwise the button fills the row
        // horizontally.
        if (gridDatas.size() > 0) {
        	groupGridData = gridDatas.get(0);
        } else {
        	groupGridData = new GridData();
        	groupGridData.horizontalIndent = 0;
        	groupGridData.grabExcessHorizontalSpace = true;
        	groupGridData.horizontalAlignment = GridData.FILL;
        }
        Button button = new Button(container, SWT.PUSH);
        button.setSize(75, 23);
        button.setText(ui.getTitle());
        button.setLayoutData(groupGridData);
        
        // Only the display condition is applied at creation; the enablement condition is passed on
        // to the wizard's update registry.
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
    	boolean visible = wizard.evaluateConditionID(displayCondition);
        // Registered with a null element, unlike most other controls here.
        wizard.registerControlUpdate(button, enabledCondition, displayCondition, null);
        wizard.registerUIElement(ui.getId(), null, false);
        button.setToolTipText(ui.getTooltip());
        button.setVisible(visible);
        
        // Kept unevaluated so variables are resolved at click time with the wizard's values at
        // that moment.
        final String diskLocation = ui.getDefaultValue();

        // Created once when the button is built and reused on every click.
        final VariablesScope variables = new VariablesScope(wizard);
        
        // Every failure in the click handler is logged; nothing is shown to the user.
        button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        File dir = null;
                try {
                    // The path is resolved from the stored expression at click time.
                    dir = new File(variables.evaluateString(diskLocation));
                    if (dir != null) {
                    	// mkdir creates only the last directory; if its parent is missing, no
                    	// folder is created and the opening attempt still runs.
                    	if (!dir.exists()) 
                    		dir.mkdir();
                    	
                        // On Linux platform java doesn't provide way to open directory,
                        // open it with the first installed program from the list.
                        if ("Linux".equals(System.getProperty("os.name"))) {
                            // Candidates are tried in this order; the first one that which finds
                            // is used.
                            String[] browsers = {"nautilus", "konqueror", "firefox", "opera", "mozilla", "google-chrome", "dolphin", "thunar", "krusader", "epiphany", "conkeror", "midori", "kazehakase"};
                            String errMsg = "No web browser found. Please install one: ";
                            String browser = null;
                        	for (String browserName : browsers) {
                        	    // Any byte of output from which counts as found; once a program is
                        	    // found the check is not run for the remaining names.
                        	    if (browser == null && Runtime.getRuntime().exec(new String[] {"which", browserName}).getInputStream().read() != -1)
                        	    	browser = browserName;
                        	}
                        	// With none found the thrown exception is only logged by the catch
                        	// below.
                        	if (browser == null)
                        	    throw new Exception(errMsg + Arrays.toString(browsers));
                        	else
                        	    Runtime.getRuntime().exec(new String[] {browser, dir.getPath()});
                       } else {
                    	   // Every non-Linux platform uses this single command.
                    	   Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + dir.getPath());
                       }
                    }
                } catch (WizardException ex) {
                    Logger.log(ex);
                } catch (Exception ex) {
                	// Catches general Exceptions, will always log these.
                    Logger.log(ex);
                }
			}
        });
    }

    
	/**
	 * Creates a plain label that follows the element's enablement and display conditions.
	 */
	private void createLabel(Composite container, UIElement ui) throws WizardException {
		Label label = new Label(container, SWT.LEFT);
		// Registered as a leaf element with no parent.
		wizard.registerUIElement(ui.getId(), null, false);

		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
		} else {
			gridData = new GridData();
		}
		label.setLayoutData(gridData);
		label.setText(ui.getTitle());

        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        // Registered before the conditions are evaluated; the initial state is then applied
        // directly.
        wizard.registerControlUpdate(label, enabledCondition, displayCondition, ui);
        
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);

		label.setVisible(visible);
		label.setEnabled(enabled);

		
		if (ui.getTooltip() != null) {
			label.setToolTipText(ui.getTooltip());
		}

	}
	
	/**
	 * Creates a link whose click runs the link contributors of this element; the validation
	 * element is stored only to hold those contributors and their arguments.
	 */
	private void createLink(Composite container, UIElement ui) {
	    final String ID = ui.getId();
		Link link = new Link(container, SWT.NONE);
		wizard.registerUIElement(ui.getId(), null, false);

		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
		} else {
			gridData = new GridData();
			// With no grid data of its own, the link is aligned to the end of its cell.
			gridData.horizontalAlignment = GridData.END;   // for link default layout
		}
		link.setLayoutData(gridData);
		// The whole title is wrapped in one anchor, so all of it is clickable.
		link.setText("<A>"+ui.getTitle()+"</A>");
        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        wizard.registerControlUpdate(link, enabledCondition, displayCondition, ui);
        
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);

		link.setVisible(visible);
		link.setEnabled(enabled);

		
		if (ui.getTooltip() != null) {
			link.setToolTipText(ui.getTooltip());
		}
		
		// The element id is captured in a final local, so the handler can look up the contributors
		// at click time.
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fireLinkAction(ID);
			}
		});
        // Contributors are set up for this page's id; without a validation element a click does
        // nothing.
        ValidationElement validationElement = null;
        if (ui.hasValidationElement()) {
            List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
            validationElement = new ValidationElement(ui, contributors);
            validateControlsMap.put(ID, validationElement);
        }
	}
	
	/**
	 * Creates a single check box with two listeners: one keeps the wizard selection and validation
	 * up to date, the other runs check-box contributors after it.
	 */
	private void createCheckBox(Composite container, UIElement ui) {
		Button cb = new Button(container, SWT.CHECK);
		// This listener is added first, so the wizard already holds the new state when the
		// contributor listener below runs. An empty choice action list is passed, since a single
		// check box has no choice.
		cb.addSelectionListener(new WizardButtonSelectionListener(cb, ui.getId(), this, ui.getPostActions(), new ArrayList<UIElement.PostAction>()));
		wizard.registerUIElement(ui.getId(), null, false);

		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
			
		} else {
			gridData = new GridData(SWT.FILL, 
					 SWT.FILL, 
					 false, 
					 false, 
					 1, 
					 1);
			gridData.horizontalIndent = GRID_CTRL_H_INDENT;
		}
		cb.setLayoutData(gridData);
		cb.setText(ui.getTitle());
		String defVal = ui.getDefaultValue();
        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        wizard.registerControlUpdate(cb, enabledCondition, displayCondition, ui);
        
        boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
		
		cb.setVisible(visible);
        final String id = ui.getId();
        // Runs ICheckBoxContributor actions for this element after each change, including the
        // artificial default event.
        cb.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  fireCheckSelectionChangedAction(cb, id);
		      }
		    });
        // The contributors are registered before the default is applied, so the artificial event
        // below already reaches them.
        if (ui.hasValidationElement()) {
        	List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
            ValidationElement validationElement = new ValidationElement(ui, contributors);
            validateControlsMap.put(id, validationElement);
        }

		// A disabled check box never receives its default, even when it is "true".
		if (!enabled) {
			enableControlWithNotify(cb, false);
		} else if (defVal != null && defVal.equals("true")) {
			cb.setSelection(true);
			// The artificial event reaches both listeners: the selection is recorded, post actions
			// run and all pages are validated.
			Event e = new Event();
			e.data = "WIZARD_WIDGET_CREATED";
			cb.notifyListeners(SWT.Selection, e);
		}
		if (ui.getTooltip() != null) {
			cb.setToolTipText(ui.getTooltip());
		}
	}
	
	// variable to contain data on Content help (to hold between the wizards call)
	String contentText = null;

	/**
	 * Creates the read-only help text that updateContentHelp fills later. Text stored before this
	 * control existed takes precedence over the element's default value.
	 */
	private void createContentHelp(Composite container, UIElement ui) {
		contentHelpText = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER );
		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
		} else {
			gridData = new GridData(SWT.FILL, SWT.END, true, true, 1, 1);
			gridData.widthHint = 300;
			gridData.heightHint = SWT.DEFAULT;
			gridData.minimumHeight = 100;
		}
		contentHelpText.setLayoutData(gridData);
		// contentText holds text stored by updateContentHelp while no help control existed.
		if (contentText != null)
			contentHelpText.setText(contentText);
		else if (ui.getDefaultValue() != null)
			contentHelpText.setText(ui.getDefaultValue());

		String enabledCondition = ui.getEnablementConditionID();
		String displayCondition = ui.getDisplayConditionID();
    	// Only the display condition is applied now; the enablement condition is passed on to the
    	// update registry.
    	boolean visible = wizard.evaluateConditionID(displayCondition);

        wizard.registerControlUpdate(contentHelpText, enabledCondition, displayCondition, ui);
		contentHelpText.setVisible(visible);

		if (ui.getTooltip() != null) {
			contentHelpText.setToolTipText(ui.getTooltip());
		}
		
		// Post actions run at creation and may fill the help text at once through
		// updateContentHelp.
		if(ui.getPostActions() != null && ui.getPostActions().size() > 0) {
			executePostActions(ui.getPostActions());
		}
	}
	
	// to display text to users
	private void createTextArea(Composite container, UIElement ui){
		// Grid data entries are read by position: 0 for the composite, 1 for the title label, 2
		// for the content label; missing entries get defaults.
		Composite group = new Composite(container, SWT.NONE);
		GridLayout gridLayout = ui.getGridLayout();
		if (gridLayout == null) {
			gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
		}
		group.setLayout(gridLayout);
		GridData groupGridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			groupGridData = ui.getGridData().get(0);
		} else {
			groupGridData = new GridData();
			groupGridData.widthHint = 300;
		}
		
		group.setLayoutData(groupGridData);

		Label label = new Label(group, SWT.WRAP);
		GridData gridDataLabel = null;
		// Width hints keep wrapped labels from stretching to a single long line.
		if (gridDatas.size() > 1) {
			gridDataLabel = gridDatas.get(1);
		} else {
			gridDataLabel = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			gridDataLabel.verticalIndent = GRID_TEXT_V_SPACE;
			gridDataLabel.widthHint = 300;
		}
		label.setLayoutData(gridDataLabel);
		label.setText(ui.getTitle());
		boolean content = false;
		Label contentLabel = null;
		// The content label exists only when there is a default value, and the content flag
		// records that for the later steps.
		if (ui.getDefaultValue() != null) {
			contentLabel = new Label(group, SWT.WRAP);
			GridData gridData2 = null;
			if (gridDatas.size() > 2) {
				gridData2 = gridDatas.get(2);
			} else {
				gridData2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				gridData2.widthHint = 100;
				gridData2.horizontalIndent = GRID_CTRL_H_INDENT;
			}
			contentLabel.setLayoutData(gridData2);
			contentLabel.setText(ui.getDefaultValue());
			content = true;
		}
		
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        // Only the title label is registered for updates; the content label's state is set once
        // here and not updated later through this registration.
        wizard.registerControlUpdate(label, enabledCondition, displayCondition, ui);
		
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
		// When disabled, both labels are greyed.
		if (!enabled) {
			label.setEnabled(false);
			if (content)
				contentLabel.setEnabled(false);
		}
		
		if (ui.getTooltip() != null) {
			if (content) {
				contentLabel.setToolTipText(ui.getTooltip());		
			} else {
				label.setToolTipText(ui.getTooltip());			
			}
		}
		
    	boolean visible = wizard.evaluateConditionID(displayCondition);
		
		label.setVisible(visible);
		if (content)
			contentLabel.setVisible(visible);
	}
	
		
	
	/**
	 * Order matters. Runtime choices are merged before items are added. The decorator entry exists
	 * before validateFlatListElement asserts on it. The selection listener is created after
	 * select(defIndex), so its stored choice is the default, and the synthetic event then records
	 * that default in the wizard.
	 */
	private void createComboBox(Composite container, UIElement ui) throws WizardException {
		// This list is changed in place below, receiving new runtime choices and losing runtime
		// choices that no loader returns any more.
		ArrayList<ElementChoice> choices = ui.getElementChoices();
		
		//------------- Dynamic Combo Changes
		ArrayList<RuntimeElement> runtimeElements = ui.getRuntimeElements();
		// As in the mouse listener, each loader's result replaces the previous one, so only the
		// last runtime element that answered counts.
		ArrayList<ElementChoice> runtimeChoices = new ArrayList<UIElement.ElementChoice>();
		// A WizardException from a loader is not caught here; it leaves this method and stops
		// doCreateControl's loop.
		for(int i = 0; i < runtimeElements.size(); i++) {
			String className = runtimeElements.get(i).getClassName();
			Bundle bundle = runtimeElements.get(i).getBundle();
			try {
				// The class is loaded through the runtime element's bundle first, with
				// Class.forName as a fallback when that returns null.
				Class<?> loader = bundle.loadClass(className);
				if (loader == null) loader = Class.forName(className);
                Object o = null;
                
         		try {
                    o = loader.newInstance();
     		    } 
         		catch (InstantiationException ex) {
         			Logger.log(ex);
     		    } 
         		catch (IllegalAccessException ex) {
         			Logger.log(ex);
     		    }
                
                // Instantiation problems were logged above and leave o null, so that runtime
                // element adds nothing.
                if (o != null)
                	runtimeChoices = ((IElementChoiceLoader) o).getElementChoices(wizard,runtimeElements.get(i).getArgList());
			} catch (ClassNotFoundException ex) {
				// A class that cannot be loaded is logged and skipped; the other runtime elements
				// are still tried.
				Logger.log(ex);
			}
		}

		// Check for new choices.  If choice already exists in uiElement then we don't add a new choice.
		int runtimeChoiceIndex = 0;
		ElementChoice runtimeChoice;
		// New runtime choices are appended after the static ones, in loader order; a choice whose
		// id already exists is not added again.
		while(runtimeChoiceIndex < runtimeChoices.size()) {
			runtimeChoice = runtimeChoices.get(runtimeChoiceIndex);
			// Runtime choices are made leaves so that registering them below reports no sub-items.
			runtimeChoice.subItems = new ArrayList<UIElement.ElementChoice>();
			boolean choiceExists = false;
			for (int j = 0; j < choices.size(); j++) {
				if (choices.get(j).id.equals(runtimeChoice.id)) {
					choiceExists = true;
				}
			}
			if (!choiceExists) {
				choices.add(runtimeChoice);
			}
			runtimeChoiceIndex++;
		}
		
		// Now, check for removed choices.  Are there any that no longer exist in the runtime choices?
		ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
		// Each choice is compared against every loaded id; only runtime-flagged choices missing
		// from the result are removed.
		for (int i = 0; i < choices.size(); i++) {
			boolean choiceExists = false;
			// The or-assignment scans the whole list and ends true if any id matches.
			for (ElementChoice loaded : runtimeChoices)
				choiceExists |= loaded.id.equals(choices.get(i).id);
			if (choices.get(i).isRuntime && !choiceExists) {
				removeIndexes.add(i);
			}
		}
		
		// Removing from the highest index down keeps the remaining indexes valid; the int cast
		// selects removal by index.
		for (int i = removeIndexes.size() - 1; i >= 0; i--) {
			choices.remove((int) removeIndexes.get(i));
		}	
		//------------- End of Dynamic Combo Changes
		
		Combo combo = new Combo(container, SWT.READ_ONLY);
		// The decorator starts hidden and its entry is stored before the selection listener is
		// built, because validateFlatListElement reads it.
		ControlDecoration errorDecorator = null;
		// Only elements with an error decorator take part in the page-wide validation pass.
		if (ui.hasErrorDecorator()) {
			errorDecorator = new ControlDecoration(combo, SWT.TOP | SWT.LEFT);
			errorDecorator.hide();
			validatedElements.put(ui.getId(), new ValidatedElement(combo, errorDecorator));
		}

		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
		} else {
			gridData = new GridData();
			gridData.horizontalSpan = 1;			
			// A width hint of -1 means none was given.
			if (ui.getWidthHint() != -1) {
				gridData.widthHint = ui.getWidthHint();
			}
		}
		combo.setLayoutData(gridData);

        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
        // The combo is registered with the wizard before items are added; the dynamic choice
        // registrations below follow the loop.
        wizard.registerControlUpdate(combo, enabledCondition, displayCondition, ui);
        wizard.registerCombo(combo, ui.getId());
        
		combo.setVisible(visible);
		combo.setEnabled(enabled);
		// The combo was already disabled on the line above, so this call finds no state change and
		// sends no event.
		if (!enabled) {
			enableControlWithNotify(combo, false);
		}

		// The default value may be a choice id or the word "last".
		String defValue = ui.getDefaultValue();

		// Registered as having sub-items only when there are choices; a combo without choices can
		// be used in rules directly.
		wizard.registerUIElement(ui.getId(), null, choices.size() > 0); // only if UIElement has subitems -- otherwise it can be used in rules directly

		boolean containsChoiceConditions = false;
		boolean hasStringValueChoices = false; // controls with dynamic string values
		boolean hasDoubleValueChoices = false;
		// Each choice whose default condition holds, or whose id equals the default value, moves
		// defIndex to itself, so the last match wins and no match leaves 0.
		int defIndex = 0;
		int i = 0;
		for (ElementChoice choice: choices) {
			enabledCondition = choice.enablementConditionID;
			displayCondition = choice.displayConditionID;
			combo.add(choice.name);
			
			// Create a list of id to find them when change one of the children
			wizard.registerUIElement(choice.id, ui.getId(), choice.subItems.size() > 0);
			// A choice's own default condition is checked before the default-value id.
			boolean isDefaultValue = choice.isDefaultValueID == null ? false : wizard.evaluateConditionID(choice.isDefaultValueID);
			if (isDefaultValue)
				defIndex = i;
			else if (defValue != null && choice.id.equals(defValue)) {
				defIndex = i;
			}

			if (displayCondition != null)
				containsChoiceConditions = true;
			if (choice.stringValue != null)
				hasStringValueChoices = true;
			if (choice.doubleValue != null)
				hasDoubleValueChoices = true;
          	i++;
		}
		// Any display condition on a choice makes the wizard track the combo so it can rebuild the
		// items when conditions change.
		if (containsChoiceConditions)
			wizard.registerControlWithDynamicChoices(ui, combo, this);
		if (hasStringValueChoices || hasDoubleValueChoices)
			wizard.registerControlWithRealElementChoices(ui, combo, this);
		
		// "last" picks the final item: with three choices, i ends at 3 and defIndex becomes 2.
		if (defValue != null && defValue.equals("last")) {
			defIndex = i - 1;
		}
		
		// The default must be selected before the listener is built, because its constructor
		// stores the selected choice.
		combo.select(defIndex);
		combo.setEnabled(enabled);
		// Shares choices and the decorator with the mouse listener and the validated entry created
		// above.
		WizardFlatListSelectionListener selListener = new WizardFlatListSelectionListener(combo,choices,this, errorDecorator, ui);
		combo.addSelectionListener(selListener);
		// The same choices list is passed, so runtime refreshes are seen by the selection
		// listener.
		combo.addMouseListener(new WizardFlatListMouseListener(combo, choices, this, ui));
		
		// Up to 16 rows are shown in the drop-down before it scrolls.
		combo.setVisibleItemCount(16);

		// The artificial event records the default in the wizard and runs its post actions, but
		// the flat-list listener skips cross-page validation for it. The contributor adapter is
		// added only later, so no combo contributor action fires for the default.
		Event e = new Event();
		e.data = "WIZARD_WIDGET_CREATED";
		combo.notifyListeners(SWT.Selection, e);

		
		
		if (ui.getTooltip() != null) {
			combo.setToolTipText(ui.getTooltip());
		}
		
		// Cross-page validation was skipped for the artificial event, so this combo's own
		// condition check runs here.
		selListener.validateFlatListElement();
		final String id = ui.getId();
        // Runs combo contributor actions on each real selection after the tracking listener has
        // updated the wizard.
        combo.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  fireComboSelectionChangedAction(combo, id);
		      }
		    });
        // Contributors are registered last, so fireComboSelectionChangedAction finds them only for
        // later selections.
        if (ui.hasValidationElement()) {
        	List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
            ValidationElement validationElement = new ValidationElement(ui, contributors);
            validateControlsMap.put(id, validationElement);
        }
	}
	
	/**
	 * Creates a label above a list. Items are added only for choices whose enablement condition
	 * holds, and the default is matched by id among the added items.
	 */
	private void createListBox(Composite container, UIElement ui, boolean multiple) throws WizardException {
		Label label = new Label(container, SWT.WRAP);
		GridData labelGrid = new GridData();
		label.setLayoutData(labelGrid);
		label.setText(ui.getTitle());
		
		ArrayList<ElementChoice> choices = ui.getElementChoices();
		// The MULTI or SINGLE style decides which selection listener is attached.
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(container, SWT.V_SCROLL | SWT.BORDER | (multiple ? SWT.MULTI : SWT.SINGLE));
		// The listener is built while the list is still empty, so it starts with no stored
		// selection; the artificial event below records the default.
		list.addSelectionListener(multiple ? new WizardFlatListMultipleSelectionListener(list, choices, this) : 
											 new WizardFlatListSelectionListener(list, choices, this, null, ui));
  		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = ui.getGridData().get(0);
		} else {
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		}
		list.setLayoutData(gridData);
        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
        // Registered with a null element, like the tree and the open-folder button.
        wizard.registerControlUpdate(list, enabledCondition, displayCondition, null);
        
		label.setVisible(visible);
		list.setVisible(visible);
		if (!enabled) {
			enableControlWithNotify(list, false);
		}
		
		String defValue = ui.getDefaultValue();

		//------------- Dynamic Multiple Selection List Changes
		ArrayList<RuntimeElement> runtimeElements = ui.getRuntimeElements();
		// Unlike the combo, runtime loaders here are loaded only with Class.forName, without a
		// bundle.
		ArrayList<ElementChoice> runtimeChoices = new ArrayList<UIElement.ElementChoice>();
		// Each loader's result replaces the previous one, so only the last runtime element that
		// answered counts.
		for(int i = 0; i < runtimeElements.size(); i++) {
			String className = runtimeElements.get(i).getClassName();
			try {
				// A class missing from this class loader's reach is logged and skipped.
				Class<?> loader = Class.forName(className);
                Object o = null;
                
         		try {
                    o = loader.newInstance();
     		    } 
         		catch (InstantiationException ex) {
         			Logger.log(ex);
     		    } 
         		catch (IllegalAccessException ex) {
         			Logger.log(ex);
     		    }
                
                if (o != null)
                	runtimeChoices = ((IElementChoiceLoader) o).getElementChoices(wizard,runtimeElements.get(i).getArgList());
			} catch (ClassNotFoundException ex) {
				Logger.log(ex);
			}
		}

		// When any runtime choice is loaded, the runtime list replaces all static choices instead
		// of being merged with them.
		if (runtimeChoices.size() > 0) {
			// Removing every element of the list from itself empties it in place, so the element's
			// list is refilled with the runtime choices.
			choices.removeAll(choices);
			for (int i = 0; i < runtimeChoices.size(); i++) {
				ElementChoice runtimeChoice = runtimeChoices.get(i);
				runtimeChoice.subItems = new ArrayList<UIElement.ElementChoice>();
				choices.add(runtimeChoice);
			}
		}
		//------------- End of Dynamic Multiple Selection List Changes
		
		wizard.registerUIElement(ui.getId(), null, choices.size() > 0); // only if it has subitems -- otherwise it can be used in rules directly
		// Set when any choice has an enablement condition; such lists are registered for later
		// updates.
		boolean containsChoiceConditions = false;
		int defIndex = 0;
		int i = 0;
		// i counts only the items actually added, so defIndex stays in list coordinates. Example:
		// A enabled, B disabled, C enabled and default: A makes i 1, B is skipped, C sets defIndex
		// to 1, and list index 1 is C.
		for (ElementChoice choice: choices) {
			containsChoiceConditions |= (choice.enablementConditionID != null);
			// Reuses the enabled variable, which held the whole list's state until this loop.
			enabled = wizard.evaluateConditionID(choice.enablementConditionID);

			if (enabled == true)
			  list.add(choice.name);
			
			// Create a list of id to find them when change one of the children
			wizard.registerUIElement(choice.id, ui.getId(), choice.subItems.size() > 0);
			// The default is matched by choice id, not by name.
			if (defValue != null && choice.id.equals(defValue)) {
				defIndex = i;
			}
			
			// i advances only for added items, so it stays an index into the list's items.
			if (enabled)
				i++;
		}
     	// Lets the wizard update the items later when enablement conditions change.
     	if (containsChoiceConditions)
			wizard.registerListUpdate(list, ui, this);
		// With no default match, index 0, the first added item, is selected.
		list.select(defIndex);
		
  		// The single-select listener records the default and skips cross-page validation; the
  		// multi-select listener records it and skips the shell relayout.
  		Event e = new Event();
  		e.data = "WIZARD_WIDGET_CREATED";
  		list.notifyListeners(SWT.Selection, e);

		
		
		if (ui.getTooltip() != null) {
			list.setToolTipText(ui.getTooltip());
		}
	}
	
	/**
	 * Creates a label and a tree, optionally wrapped in a filter box. The items come from
	 * removeEmptyNodes through a TreeContentProvider; the tree gets a selection listener and the
	 * default item is selected. With the check style, the first visible item is expanded.
	 */
	private void createTreeView(Composite container, UIElement ui) throws WizardException {
		Label label = new Label(container, SWT.WRAP);
		ArrayList<GridData> gridDatas = ui.getGridData();
		GridData labelGrid = null;
		if (gridDatas.size() > 0) {
			labelGrid = gridDatas.get(0);
		} else {
			labelGrid = new GridData();
		}
		label.setLayoutData(labelGrid);
		label.setText(ui.getTitle());	
		
		ArrayList<ElementChoice> choices = ui.getElementChoices();
		TreeViewer treeViewer = null;
		
		// Grid data entry 0 is the label's and entry 1 the tree's, whether or not a filter is
		// used.
		if (ui.isIncludeUIFilter()) {
			final PatternFilter filter = new PatternFilter() {
				// An element matches when its own label or any ancestor's label matches, so all
				// children of a matching node stay visible.
				@Override
				protected boolean isLeafMatch(Viewer viewer, Object element) {
					// Walks up through the content provider's parent links until there is no
					// parent.
					while (element != null) {
						String labelText = ((ILabelProvider)((StructuredViewer)viewer).getLabelProvider()).getText(element);
						if (labelText != null && wordMatches(labelText)) {
							return true;
						}
						element = ((ITreeContentProvider)((AbstractTreeViewer)viewer).getContentProvider()).getParent(element);
					}
					return false;
				}
				// In check-style trees, matching also expands the whole tree so matched children
				// are visible; the match result itself comes from the base class.
				@Override
				protected boolean isParentMatch(Viewer viewer, Object element) {
					// Only TreeViewers showing WizardTreeItems are expanded.
					if (viewer instanceof TreeViewer && element instanceof WizardTreeItem) {
						TreeViewer treeViewer = (TreeViewer) viewer;
						Tree tree = treeViewer.getTree();
						if ((tree.getStyle() & SWT.CHECK) == SWT.CHECK) {
							// expanding all while the viewer is busy does not work
							if (!treeViewer.isBusy()) {
								treeViewer.expandAll();
							}
						}
					}
					return super.isParentMatch(viewer, element);
				}
			};
			filter.setPattern( "org.eclipse.ui.keys.optimization.false" ); //$NON-NLS-1$
			// A leading wildcard lets the pattern match anywhere in a label, not only at its
			// start.
			filter.setIncludeLeadingWildcard( true );
			// Check-style trees also use full-row selection; both styles allow only one selected
			// row.
			final int style = ui.ischeckFilter() ? SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER : SWT.SINGLE | SWT.BORDER;
			// The filter is installed in the filtered tree, which creates its own viewer.
			FilteredTree filteredTree = new FilteredTree(container, style, filter, true);
			treeViewer = filteredTree.getViewer();
	  		GridData gridData = null;
			if (gridDatas.size() > 1) {
				gridData = gridDatas.get(1);
			} else {
				gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			}
			filteredTree.setLayoutData( gridData );
		} else {
			final int style = ui.ischeckFilter() ? SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER : SWT.SINGLE | SWT.BORDER;
			treeViewer = new TreeViewer(container, style);
	  		GridData gridData = null;
			if (gridDatas.size() > 1) {
				gridData = gridDatas.get(1);
			} else {
				gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			}
			treeViewer.getTree().setLayoutData(gridData);
		}
		
		// The listener is attached before the default is selected, so its initial stored id is
		// null.
		treeViewer.getTree().addSelectionListener(new WizardTreeSelectionListener(ui, treeViewer.getTree(), this));
        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
        // Registered with a null element; the tree's display state is set right after.
        wizard.registerControlUpdate(treeViewer.getTree(), enabledCondition, displayCondition, null);
        
		if (!enabled) {
			enableControlWithNotify(treeViewer.getTree(), false);
		}
		treeViewer.getTree().setVisible(wizard.evaluateConditionID(displayCondition));

		// Registered as having sub-items only when there are choices.
		wizard.registerUIElement(ui.getId(), null, choices.size() > 0);  // only if it has subitems -- otherwise it can be used in rules directly
		wizard.registerTree(treeViewer.getTree(), ui.getId());
		// Stores the viewer on the tree under its data key.
		treeViewer.getTree().setData(WIDGET_DATA_VIEWER, treeViewer);
		
		// removeEmptyNodes also registers every choice id with the wizard, including choices it
		// drops.
		TreeContentProvider provider = new TreeContentProvider(ui.getId(), removeEmptyNodes(null, wizard, ui.getId(), choices));
		treeViewer.setContentProvider(provider);
		treeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof WizardTreeItem) {
					return ((WizardTreeItem) element).name;
				}
				return super.getText(element);
			}
		});
		// The provider itself is the input, which getChildren recognises as the root.
		treeViewer.setInput(provider);

		// A null or unknown default value finds nothing and leaves the tree with no selection.
		WizardTreeItem defaultItem = provider.find(ui.getDefaultValue());
		if (defaultItem != null) {
			treeViewer.setSelection(new StructuredSelection(defaultItem));
		}
		// The artificial event lets the listener record the default selection in the wizard.
		Event e = new Event();
		e.data = "WIZARD_WIDGET_CREATED";
		treeViewer.getTree().notifyListeners(SWT.Selection, e);

		if (ui.getTooltip() != null) {
			treeViewer.getTree().setToolTipText(ui.getTooltip());
		}

		// Check-style trees open their first level at creation.
		if (ui.ischeckFilter() && treeViewer != null && treeViewer.getTree() != null) {
			// getTopItem may give no item; the first root item is then expanded instead.
			TreeItem treeItem = treeViewer.getTree().getTopItem(); // get root for tree and check if it has the name "Components" of getComponents page
			if (treeItem == null) {
				TreeItem rootTreeItem = treeViewer.getTree().getItemCount() > 0 ? treeViewer.getTree().getItem(0) : null;
				if (rootTreeItem != null) {
					treeViewer.setExpandedState(rootTreeItem.getData(), true);
				}
			} else {
				treeViewer.setExpandedState(treeItem.getData(), true);
			}
		}
	}
	
	/**
	 * Supplies WizardTreeItems to a tree viewer. A root item with no id holds the top level, and
	 * currentRoot switches to a flat list of matches while a dynamic filter is set.
	 */
	class TreeContentProvider implements ITreeContentProvider {
		/**
		 * Used by getChildren to sort each child list in place before it is returned.
		 */
		private final TreeItemDigitsComparator comparator = new TreeItemDigitsComparator();
		/**
		 * Its subItems are the top-level items; the provider instance, not this item, is what the
		 * viewer receives as input.
		 */
		WizardTreeItem treeRoot = new WizardTreeItem(null);
		/**
		 * getChildren for the input reads this, so setting a filter changes what the top level
		 * shows.
		 */
		WizardTreeItem currentRoot = treeRoot;
		/**
		 * Only the choices are kept; the id argument is not stored.
		 */
		public TreeContentProvider(String id, ArrayList<WizardTreeItem> choices) {
			treeRoot.subItems = choices;
		}
		/**
		 * An empty filter restores the full tree. Otherwise matches from every level are collected
		 * into one flat level under a new root. Example: items A > Beta > beta2 with filter "BET"
		 * give [Beta, beta2], which getChildren then sorts.
		 */
		public void setDynamicFilter(String data) {
			if (data.length() == 0) {
				this.currentRoot = this.treeRoot;
			}
			else {
				// Lowercasing both the filter and each name makes the match case-insensitive.
				data = data.toLowerCase();
				this.currentRoot = new WizardTreeItem(null);
				this.currentRoot.subItems = findMachingItems(this.treeRoot, data);
				if (this.currentRoot.subItems == null)
					this.currentRoot.subItems = new ArrayList<WizardTreeItem>();
			}
		}
		/**
		 * Pre-order: a matching item comes before its matching descendants. Returns null when
		 * nothing matches, which the caller replaces with an empty list.
		 */
		private ArrayList<WizardTreeItem> findMachingItems(WizardTreeItem parent, String data) {
			ArrayList<WizardTreeItem> result = null;
			for (WizardTreeItem item : parent.subItems) {
				if (item.name.toLowerCase().contains(data)) {
					if (result == null)
						result = new ArrayList<WizardTreeItem>();
					result.add(item);
				}
				if (item.subItems.size() > 0) {
					ArrayList<WizardTreeItem> otherResults = findMachingItems(item, data);
					if (otherResults != null) {
						if (result == null)
							result = otherResults;
						else
							result.addAll(otherResults);
					}
				}
			}
			return result;
		}
		/**
		 * Searches from the full tree, not from the filtered root.
		 */
		public WizardTreeItem find(String defaultValue) {
			return find(this.treeRoot, defaultValue);
		}
		/**
		 * Depth-first; the first item whose id equals defaultValue wins, and a null value matches
		 * nothing.
		 */
		private WizardTreeItem find(WizardTreeItem parent, String defaultValue) {
			for (WizardTreeItem item : parent.subItems) {
				if (item.id.equals(defaultValue))
					return item;
				if (item.subItems.size() > 0) {
					WizardTreeItem result = find(item, defaultValue);
					if (result != null)
						return result;
				}
			}
			return null;
		}
		/**
		 * Besides returning the children, each call registers children that carry conditions with
		 * the wizard and asks it to refresh tree selections. Because hasChildren calls this too,
		 * those side effects also run on expansion checks.
		 */
		public Object[] getChildren(Object parentElement) {
			List<WizardTreeItem> items;
			if (parentElement instanceof TreeContentProvider) {
				items = this.currentRoot.subItems;
			}
			else {
				items = ((WizardTreeItem)parentElement).subItems;
			}
			// When a child has both conditions, only the enablement condition is registered.
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).enablementCondition != null || items.get(i).displayCondition != null){
					if(items.get(i).enablementCondition == null){
						wizard.registerTreeItemUpdate(items.get(i), items.get(i).displayCondition, items.get(i).id);
					}else{
						wizard.registerTreeItemUpdate(items.get(i), items.get(i).enablementCondition, items.get(i).id);						
					}
				}
			}
			// For a nested item the refresh uses its parent's id; for a top-level item it uses the
			// item's own id.
			if((parentElement instanceof WizardTreeItem)){
				if(((WizardTreeItem)parentElement).parent != null){
					wizard.refreshTreeSelections(((WizardTreeItem)parentElement).parent.id);
				}else{
					wizard.refreshTreeSelections(((WizardTreeItem)parentElement).id);
				}
			}
			// Sorts the item's backing list in place, so subItems keep the sorted order
			// afterwards.
			Collections.sort(items, comparator);
			return items.toArray();
		}
		public Object getParent(Object element) {
			if (element instanceof TreeContentProvider) {
				return false;
			}
			return ((WizardTreeItem) element).parent;
		}
		/**
		 * The root always reports children; other items report whether getChildren returns any.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof TreeContentProvider)
				return true;  // it was root or dynamic root !
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	
	
	/**
	 * One node of the wizard tree. removeEmptyNodes fills its fields from an ElementChoice, and
	 * the tree label shows its name.
	 */
	public static final class WizardTreeItem {
		String name;
		public WizardTreeItem(WizardTreeItem parent) {
			this.parent = parent;
		}
		String id;
		String systemTypeId;
		String enablementCondition;
		String displayCondition;
		/**
		 * Never null for items built by removeEmptyNodes; the provider's root gets its list in the
		 * constructor.
		 */
		ArrayList<WizardTreeItem> subItems;
		/**
		 * Null for top-level items; getParent returns it, and the filter walks upward through it.
		 */
		WizardTreeItem parent = null;
		
		
		/**
		 * Reads one field by criterion name, compared case-insensitively; a null or unknown
		 * criterion throws.
		 */
		public static Object query(WizardTreeItem target, String criterion) {
			if (criterion == null)
				throw new IllegalArgumentException("Criterion cannot be null."); //$NON-NLS-1$
			else if (criterion.equalsIgnoreCase("name")) //$NON-NLS-1$
				return target.name;
			else if (criterion.equalsIgnoreCase("id")) //$NON-NLS-1$
				return target.id;
			else if (criterion.equalsIgnoreCase("systemTypeId")) //$NON-NLS-1$
			{
				// A missing system type id is logged as a warning and returned as an empty string
				// instead of null.
				if (target.systemTypeId == null)
				{
					WizardUIPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, WizardUIPlugin.PLUGIN_ID,
							String.format("The SystemTypeId is not configured for '%s'.", target.id))); //$NON-NLS-1$
					return ""; //$NON-NLS-1$
				}
				else return target.systemTypeId;
			}
			else throw new IllegalArgumentException("Unsupported criterion."); //$NON-NLS-1$
		}
	}

	/**
	 * Converts choices into tree items, building each item's children first so that a choice
	 * flagged hideIfEmpty with no remaining children can be dropped. Example: X (hideIfEmpty)
	 * whose only child Y (hideIfEmpty) has no children: Y is dropped, X is left with no children,
	 * and X is dropped too.
	 */
	public static ArrayList<WizardTreeItem> removeEmptyNodes(WizardTreeItem parent, WizardUI wizard, String parentId, ArrayList<ElementChoice> choices) {
		ArrayList<WizardTreeItem> result = new ArrayList<WizardTreeItem>();
		for (ElementChoice choice: choices) {
			WizardTreeItem newNode = new WizardTreeItem(parent);
			// Every choice is registered with the wizard, including those dropped below.
			wizard.registerUIElement(choice.id, parentId, choice.subItems.size() > 0);
			// Children get the new node as parent before it is known whether that node is kept.
			newNode.subItems = removeEmptyNodes(newNode, wizard, choice.id, choice.subItems);
			// A choice is kept when it is not flagged hideIfEmpty or has at least one remaining
			// child.
			if (!choice.hideIfEmpty || newNode.subItems.size() > 0) {
				newNode.id = choice.id;
				newNode.name = choice.name;
				newNode.systemTypeId = choice.systemTypeId;
				newNode.enablementCondition = choice.enablementConditionID;
				newNode.displayCondition = choice.displayConditionID;
				result.add(newNode);
			}
		}
		return result;
	}
	
	/**
	 * Creates a plain composite and builds the element's children into it directly through
	 * createWidget, with the composite as their container.
	 */
	public void createComposite(Composite container, UIElement ui) throws WizardException {
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gridLayout = ui.getGridLayout();
		if (gridLayout != null)
			composite.setLayout(gridLayout);
		else
			composite.setLayout(new GridLayout());

		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			composite.setLayoutData(gridDatas.get(0));
		} else 
			composite.setLayoutData(new GridData());

        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        wizard.registerControlUpdate(composite, enabledCondition, displayCondition, ui);
        
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
		
		composite.setVisible(visible);
		composite.setEnabled(enabled);

		// Children are built after the composite's own state is set, so they are created inside an
		// already hidden or disabled parent when the conditions say so.
		ArrayList<UIElement> contents = ui.getChildren();
		boolean hasChildren = contents.size() > 0;
		String uiParentId = null;
		if (ui.hasUIParent()) {
		  uiParentId = ui.getUIParent().getId();
		}
		wizard.registerUIElement(ui.getId(), uiParentId, hasChildren); // only if it has subitems -- otherwise it can be used in rules directly

		// Nested elements are built here, since doCreateControl skips any element with a UI
		// parent.
		for (UIElement uiElement : contents) {
			this.createWidget(composite, uiElement);
		}
	}

	/**
	 * Same as createComposite, but a titled Group frames the children.
	 */
	private void createGroupBox(Composite container, UIElement ui) throws WizardException {
		Group group = new Group(container, SWT.NONE);

		GridLayout gridLayout = ui.getGridLayout();
		if (gridLayout != null)
			group.setLayout(gridLayout);
		else
			group.setLayout(new GridLayout());

		// The title appears as the group's border label.
		group.setText(ui.getTitle());
		
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			group.setLayoutData(gridDatas.get(0));
		} else 
			group.setLayoutData(new GridData());
		
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		wizard.registerControlUpdate(group, enabledCondition, displayCondition, ui);
        
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
		
		group.setVisible(visible);
		group.setEnabled(enabled);

		ArrayList<UIElement> contents = ui.getChildren();
		boolean hasChildren = contents.size() > 0;
		String uiParentId = null;
		if (ui.hasUIParent()) {
		  uiParentId = ui.getUIParent().getId();
		}
		wizard.registerUIElement(ui.getId(), uiParentId, hasChildren); // only if it has subitems -- otherwise it can be used in rules directly

		for (UIElement uiElement : contents) {
			this.createWidget(group, uiElement);
		}

	}

	/**
	 * Creates a composite with a header label and one check box per choice, each with its own
	 * tracking listener. Grid data entries are used by position: 0 for the composite, 1 for the
	 * label, 2 for every check box.
	 */
	private void createCheckboxGroup(Composite container, UIElement ui) throws WizardException {
		Composite checkboxGroup = new Composite(container, SWT.NONE);
		
		GridData checkboxGroupGridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		GridLayout gridLayout = ui.getGridLayout();
		if (gridDatas.size() > 0) {
			checkboxGroupGridData = gridDatas.get(0);
		} else {
			checkboxGroupGridData = new GridData();
			checkboxGroupGridData.horizontalIndent = 0;
		}
		checkboxGroup.setLayoutData(checkboxGroupGridData);

		if (gridLayout != null)
			checkboxGroup.setLayout(gridLayout);
		else
			checkboxGroup.setLayout(new GridLayout());

		// The header is a wrapping label placed inside the group composite.
		Label labelCheckBoxGroupHeader = new Label(checkboxGroup, SWT.WRAP);
		GridData labelGridData = null;
		if (gridDatas.size() > 1) {
			labelGridData = gridDatas.get(1);
		} else {
			labelGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			labelGridData.verticalIndent = GRID_TEXT_V_SPACE;
		}
		labelCheckBoxGroupHeader.setLayoutData(labelGridData);
		labelCheckBoxGroupHeader.setText(ui.getTitle());
		
		String ctrlEnabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        wizard.registerControlUpdate(checkboxGroup, ctrlEnabledCondition, displayCondition, null);
		boolean ctrlEnabled = wizard.evaluateConditionID(ctrlEnabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
    	checkboxGroup.setVisible(visible);

		if (!ctrlEnabled) {
			enableControlWithNotify(checkboxGroup, false);
		}
		
		// The check boxes are built in choice order.
		ArrayList<ElementChoice> choices = ui.getElementChoices();
		String defVal = ui.getDefaultValue();
		wizard.registerUIElement(ui.getId(), null, choices.size() > 0); // only if it has subitems -- otherwise it can be used in rules directly
		Button defButton = null;
		// Each check box is registered as a child of the group element.
		for (int i = 0; i < choices.size(); i++) {
			Button checkbox = new Button(checkboxGroup, SWT.CHECK);
			ElementChoice choice = choices.get(i);
			// The element's post actions and the choice's own post actions both go to this box's
			// listener.
			checkbox.addSelectionListener(new WizardButtonSelectionListener(checkbox, choice.id, this, ui.getPostActions(), choice.getPostAction()));
			wizard.registerUIElement(choice.id, ui.getId(), choice.subItems.size() > 0); // currently it is a child of main CheckBoxGroup

			GridData gridData = null;
			if (gridDatas.size() > 2) {
				gridData = gridDatas.get(2);
			} else {
				gridData = new GridData();
				gridData.horizontalIndent = GRID_CTRL_H_INDENT;
			}
			checkbox.setLayoutData(gridData);

			String choiceName = choice.name;
			checkbox.setText(choiceName);
	        String enabledCondition = choice.enablementConditionID;
			boolean enabled = wizard.evaluateConditionID(enabledCondition);
	        // Each box uses its choice's enablement condition but the group's display condition.
	        wizard.registerControlUpdate(checkbox, enabledCondition, ui.getDisplayConditionID(), null, choice.id);
			if (enabled) {
				// Only applies when a default value exists: the first enabled box is the fallback,
				// and an enabled box whose id matches replaces it. With defaults "b" and enabled
				// boxes a, b, c, b is checked; with "zz" a is checked; with no default none is.
				if (defVal != null && defButton == null)
					defButton = checkbox;
				if (defVal != null && choice.id.equals(defVal)) {
					defButton = checkbox;
				}
			}
			else {
				enableControlWithNotify(checkbox, false);
			}
			
			if (choice.tooltip != null) {
        		checkbox.setToolTipText(choice.tooltip);
        	}
		}
		// At most one box is checked by default.
		if (defButton != null) {
			defButton.setSelection(true);
			// The event carries no data, so the listener records the box and validates every page.
			defButton.notifyListeners(SWT.Selection, new Event());
		}
		if (ui.getTooltip() != null) {
			checkboxGroup.setToolTipText(ui.getTooltip());
			labelCheckBoxGroupHeader.setToolTipText(ui.getTooltip());
		}
	}

	/**
	 * Creates a composite of radio buttons with an optional header. The first enabled button is
	 * always the fallback default, so an enabled group always starts with a selection. The group
	 * is registered for validation with no decorator, and validateElements reaches the buttons
	 * through the composite's children.
	 */
	private void createRadioGroup(Composite container, UIElement ui) throws WizardException {
	    final String ID = ui.getId();
		Composite radioGroup = new Composite(container, SWT.NONE);

		GridData radioGroupGridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		GridLayout gridLayout = ui.getGridLayout();
		if (gridLayout == null)
		  gridLayout = new GridLayout();
		radioGroup.setLayout(gridLayout);
		if (gridDatas.size() > 0) {
			radioGroupGridData = gridDatas.get(0);
		} else {
			radioGroupGridData = new GridData();
			radioGroupGridData.horizontalIndent = 0;
		}
		radioGroup.setLayoutData(radioGroupGridData);


		// The header is created only for a non-empty title, so the label may stay null.
		Label labelRadioHeader = null;
		// Grid data entries are positional: 0 for the composite, 1 for the header, 2 for each
		// button.
		if (!"".equals(ui.getTitle())) {
			labelRadioHeader = new Label(radioGroup, SWT.WRAP);
			GridData labelGridData = null;
			if (gridDatas.size() > 1) {
				labelGridData = gridDatas.get(1);
			} else {
				labelGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
				labelGridData.verticalIndent = GRID_TEXT_V_SPACE;
			}
			labelRadioHeader.setLayoutData(labelGridData);
			labelRadioHeader.setText(ui.getTitle());
		}
		
		String ctrlEnabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
        wizard.registerControlUpdate(radioGroup, ctrlEnabledCondition, displayCondition, ui);
		boolean ctrlEnabled = wizard.evaluateConditionID(ctrlEnabledCondition);
		if (!ctrlEnabled) {
			radioGroup.setEnabled(false);
		}
    	boolean visible = wizard.evaluateConditionID(displayCondition);
    	radioGroup.setVisible(visible);

		// The radio buttons are built in choice order.
		ArrayList<ElementChoice> choices = ui.getElementChoices();
		String defVal = ui.getDefaultValue();
		wizard.registerUIElement(ID, null, choices.size() > 0); // only if it has subitems -- otherwise it can be used in rules directly
        // Validation setup comes before the buttons are built, so the artificial default event
        // below already sees it.
        if (ui.hasValidationElement()) {
        	List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
            ValidationElement validationElement = new ValidationElement(ui, contributors);
            validateControlsMap.put(ID, validationElement);
            // No decorator: radio messages show only in the page message area.
            validatedElements.put(ID, new ValidatedElement(radioGroup, null));
        }

		// Holds the current default candidate while the buttons are built.
		Button defButton = null;
		// For each enabled button, the first one becomes the fallback, and a later one replaces it
		// when its id equals the default value or its default condition holds; the last such match
		// wins. Example: enabled r1, r2 with a true default condition and r3 matching the id give
		// r3.
		for (int i = 0; i < choices.size(); i++) {
			Button radio = new Button(radioGroup, SWT.RADIO);
			ElementChoice choice = choices.get(i);
			radio.addSelectionListener(new WizardButtonSelectionListener(radio, choice.id, this, ui.getPostActions(), choice.getPostAction()));
			wizard.registerUIElement(choice.id, ID, choice.subItems.size() > 0); // currently it is a child of main Radio group
            // Lets preValidationOfRadioGroups find this button's group element.
            radioGroupButtonsMap.put(radio, ui);
			GridData gridData = null;
			if (gridDatas.size() > 2) {
				gridData = gridDatas.get(2);
			} else {
				gridData = new GridData();
				gridData.horizontalIndent = GRID_CTRL_H_INDENT;
			}
			radio.setLayoutData(gridData);

			String choiceName = choice.name;
			radio.setText(choiceName);
	        String enabledCondition = choice.enablementConditionID;
			boolean enabled = wizard.evaluateConditionID(enabledCondition);
	        wizard.registerControlUpdate(radio, enabledCondition, choice.displayConditionID, null, choice.id);
			radio.setVisible(wizard.evaluateConditionID(choice.displayConditionID));
			// Evaluated for every button, but only enabled buttons use the result.
			boolean isDefaultValue = choice.isDefaultValueID == null ? false : wizard.evaluateConditionID(choice.isDefaultValueID);
			// Disabled buttons cannot become the default.
			if (enabled) {
				if (defButton == null)
					defButton = radio;
				if (defVal != null && choice.id.equals(defVal)) {
					defButton = radio;
				}
				else if (isDefaultValue)
				    defButton = radio;
			}
			else {
				// Disabling goes through the notify path, which handles buttons, combos and
				// composites.
				enableControlWithNotify(radio, enabled);
			}
			if (choice.tooltip != null) {
        		radio.setToolTipText(choice.tooltip);
        	}
		}
		// No default is applied when every button is disabled.
		if (defButton != null) {
			defButton.setSelection(true);
			Event e = new Event();
			e.data = "WIZARD_WIDGET_CREATED";
			defButton.notifyListeners(SWT.Selection, e);
		}
		if (ui.getTooltip() != null) {
			radioGroup.setToolTipText(ui.getTooltip());
			if (ui.getTitle() != "")
				labelRadioHeader.setToolTipText(ui.getTooltip());
		}
        // Registered after the buttons exist, so the wizard can reach them when enablements
        // change.
        wizard.registerRadioGroupWithEnablements(radioGroup, ui, this);
    }
	
	/**
	 * Runs every link contributor of the element, in order. Each gets the wizard and freshly
	 * resolved argument values before its action is performed.
	 */
	private void fireLinkAction(String ID) {
		if (validateControlsMap.containsKey(ID)) {
			ValidationElement validationElement = validateControlsMap.get(ID);
			for (IValidationContributor contributor : validationElement.getValidationContributors()) {
				if (contributor instanceof ILinkContributor) {
					// Arguments are resolved at click time, so they reflect the controls' current
					// state.
					contributor.setContext(wizard, validationElement.getValidationArguments().toArray());
					((ILinkContributor)contributor).performLinkAction(wizard);
				}
			}
		}
	}
	
	/**
	 * Passes the combo and its element id to every combo contributor after a real user selection.
	 */
	private void fireComboSelectionChangedAction(Combo combo, String ID) {
		if (validateControlsMap.containsKey(ID)) {
			ValidationElement validationElement = validateControlsMap.get(ID);
			for (IValidationContributor contributor : validationElement.getValidationContributors()) {
				if (contributor instanceof IComboBoxContributor) {
					((IComboBoxContributor)contributor).performSelectionChangedAction(combo, ID, wizard);
				}
			}
		}
	}
	/**
	 * Passes the check box and its element id to every check-box contributor after each change,
	 * including the artificial default event.
	 */
	private void fireCheckSelectionChangedAction(Button button, String ID) {
		if (validateControlsMap.containsKey(ID)) {
			ValidationElement validationElement = validateControlsMap.get(ID);
			for (IValidationContributor contributor : validationElement.getValidationContributors()) {
				if (contributor instanceof ICheckBoxContributor) {
					((ICheckBoxContributor)contributor).performCheckSelectionChangedAction(button, ID, wizard);
				}
			}
		}
	}
	
	/**
	 * Uses radio contributors to decide whether one radio button may be enabled. A null answer
	 * enables it, an answer with either prefix disables it, and any other answer leaves it as it
	 * is.
	 */
	private void doRadioButtonEnablementValidation(Button button, ValidationElement validationElement) {
		if (button != null && validationElement != null) {
		  for (IValidationContributor contributor : validationElement.getValidationContributors()) {
			if (contributor == null)
				continue;
			if (contributor instanceof IRadioValidationContributor) {
				// Arguments are resolved anew for every contributor.
				String errMessage = ((IRadioValidationContributor)contributor).validateRadioGroupChoice(button, validationElement.getValidationArguments().toArray());
				if (contributor != null) {
					// Example: an answer that begins with the warning prefix disables the button,
					// just as an error answer does.
					boolean enabled = (errMessage == null);
					// An answer without either prefix skips the enabled-state change for this
					// contributor.
					if (errMessage != null && false == errMessage.startsWith(IValidationContributor.WARNING) &&
							                  false == errMessage.startsWith(IValidationContributor.ERROR))
						continue;  // result was provided, but this is not about disabling the button
					// only change the state if it differs
					if (button.getEnabled() != enabled)
					  button.setEnabled(enabled);
				}
			}
		  }
		}
	}
	/**
	 * Creates a single-line text field. The default text is set before the change listener is
	 * added, so filling it triggers no validation; the first validation runs at the end if a
	 * validation element exists.
	 */
	private void createEditText(Composite container, UIElement ui) {
		Text editText = new Text(container, SWT.BORDER | SWT.SINGLE);

		GridData gridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();
		if (gridDatas.size() > 0) {
			gridData = gridDatas.get(0);
		} else {
			gridData = new GridData();
			gridData.widthHint = 150;		
			gridData.grabExcessHorizontalSpace = true;		
			if (ui.getWidthHint() != -1) {
				gridData.widthHint = ui.getWidthHint();
			}
		}
		editText.setLayoutData(gridData);

		// The decorator starts hidden and its entry is stored before the listener, which asserts
		// on it.
		ControlDecoration errorDecorator = null;
		if (ui.hasErrorDecorator()) {
			errorDecorator = new ControlDecoration(editText, SWT.TOP | SWT.LEFT);
			errorDecorator.hide();
			validatedElements.put(ui.getId(), new ValidatedElement(editText, errorDecorator));
		}

		// Setting text now, before any listener exists, keeps the default from being reported as a
		// user edit.
		String defaultText = ui.getDefaultValue();
		if(defaultText != null){
			editText.setText(defaultText);
		}

		// The listener registers itself on the text under the listener key.
		WizardEditFieldChangeListener modifyListener = new WizardEditFieldChangeListener(editText, errorDecorator, ui);
		editText.addModifyListener(modifyListener);
        
        String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
        wizard.registerControlUpdate(editText, enabledCondition, displayCondition, ui);
        
		editText.setVisible(visible);
		// Disabling goes through the notify path; for a text field that only changes the enabled
		// state.
		if (!enabled) {
			enableControlWithNotify(editText, false);
		}

		wizard.registerEditField(editText, ui.getId());
		
		if (ui.getTooltip() != null) {
			editText.setToolTipText(ui.getTooltip());
		}
		// The validation element must be stored before validateEditField runs, since that method
		// reads it.
		if (ui.hasValidationElement()) {
        	List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
            ValidationElement validationElement = new ValidationElement(ui, contributors);
			validateControlsMap.put(ui.getId(), validationElement);
			// Shows the initial result for the default text right away.
			modifyListener.validateEditField();
        }
	}

	// action listener for Browse button and image file name field
	private class WizardBrowseGroupModifyListener implements ModifyListener {
		/**
		 * The browse group's path field; its element id is found through the wizard.
		 */
		private final Text widget;
		/**
		 * Registers itself on the text so the page-wide pass calls validateText.
		 */
		WizardBrowseGroupModifyListener(Text widget) {
			this.widget = widget;
			widget.setData(WIDGET_DATA_LISTENER, this);
		}
		/**
		 * Every edit of the path is validated at once.
		 */
		public void modifyText(ModifyEvent e) {
			assert(widget == e.getSource()) : "Listener got event for unexpected source";			
			validateText();	
		}
		/**
		 * Clears the element's message first; a hidden or disabled field returns without
		 * refreshing the status, and the next updateStatus then hides its decorator.
		 */
		void validateText() {
			// The element id is found from the widget, so the same listener works for any browse
			// field.
			String id = wizard.getEditFieldUIElementID(widget);
			ValidatedElement validatedElement = validatedElements.get(id);
			// The entry always exists, because createBrowseGroup stores it whether or not there is
			// a decorator.
			validatedElement.msg = null;
			// Hidden or disabled fields are not validated at all.
			if (isInvisibleOrDisabled(id)) // do not validate non-visible or disabled
				return;
			
			validateBrowseGroupText(widget, id);
		}
	}

	/**
	 * Creates a label, a path field and a Browse button in three columns. The button's listener
	 * tells a real click (no event data) from the enablement-change event that
	 * enableControlWithNotify sends, and the path field is validated on every edit.
	 */
	public void createBrowseGroup(Composite container, UIElement ui) {
		Composite browseGroup = new Composite(container, SWT.NONE);

		// Three columns hold the label, the field and the button in one row.
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		layout.horizontalSpacing = 7;
		layout.marginWidth = 0;
		browseGroup.setLayout(layout);

		GridData browseGroupGridData = null;
		ArrayList<GridData> gridDatas = ui.getGridData();

		if (gridDatas.size() > 0) {
			browseGroupGridData = gridDatas.get(0);
		} else {
			browseGroupGridData = new GridData();
			browseGroupGridData.horizontalIndent = 0;
			browseGroupGridData.grabExcessHorizontalSpace = true;
			browseGroupGridData.horizontalAlignment = GridData.FILL;
		}
		browseGroup.setLayoutData(browseGroupGridData);

		
		// To make label part of the same group first label on the left side
		Label label = new Label(browseGroup, SWT.NONE);		
		
		GridData labelGridData = new GridData();
		labelGridData.horizontalSpan = 1;
		labelGridData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(labelGridData);
		label.setText(ui.getTitle());
		
		// Single-line path field that stretches to fill the row.
		Text fFileText = new Text(browseGroup, SWT.BORDER | SWT.SINGLE);

		GridData textGridData = new GridData();
		textGridData.horizontalSpan = 1;
		textGridData.widthHint = 150;		
		textGridData.grabExcessHorizontalSpace = true;		
		textGridData.horizontalAlignment = GridData.FILL;
		if (ui.getWidthHint() != -1) {
			textGridData.widthHint = ui.getWidthHint();
		}
		fFileText.setLayoutData(textGridData);
        ValidationElement validationElement = null;
        ControlDecoration errorDecorator = null;
        // Each decorator is given the error icon up front; updateStatus switches it to the warning
        // icon for warnings.
        if (ui.hasErrorDecorator()) {
			errorDecorator = new ControlDecoration(fFileText, SWT.TOP | SWT.LEFT);
			errorDecorator.hide();
			// Preset to the error icon; updateStatus sets the right icon whenever it shows a
			// message.
			errorDecorator.setImage(ERROR_IMG);
		}	
		// Stored for every browse group, even without a decorator, so validateText always finds an
		// entry.
		validatedElements.put(ui.getId(), new ValidatedElement(fFileText, errorDecorator));
        if (ui.hasValidationElement()) {
        	List<IValidationContributor> contributors = ui.initValidationContributors(this.getPageInfo().getPageID());
        	validationElement = new ValidationElement(ui, contributors);
            validateControlsMap.put(ui.getId(), validationElement);
        }
		String defaultText = ui.getDefaultValue();
		if(defaultText != null){
			fFileText.setText(defaultText);
		}

		// Its text "Browse..." is also how enableControlWithNotify recognises this button.
		Button button = new Button(browseGroup, SWT.PUSH);
		button.setSize(75, 23);
		button.setText("Browse...");    //$NON-NLS-1$

		// Lets the click handler get this element from the button that fired.
		browseGroupButtonsMap.put(button, ui);
		
		String enabledCondition = ui.getEnablementConditionID();
        String displayCondition = ui.getDisplayConditionID();
		boolean enabled = wizard.evaluateConditionID(enabledCondition);
    	boolean visible = wizard.evaluateConditionID(displayCondition);
        // The composite, label, field and button are each registered so the wizard updates them
        // together.
        wizard.registerControlUpdate(browseGroup, enabledCondition, displayCondition, ui);
        wizard.registerControlUpdate(label, enabledCondition, displayCondition, null);
        wizard.registerControlUpdate(fFileText, enabledCondition, displayCondition, ui);
        wizard.registerControlUpdate(button, enabledCondition, displayCondition, null);
        wizard.registerUIElement(ui.getId(), null, false); //This doesnt have any dependencies
		wizard.registerEditField(fFileText, ui.getId());		
		if (ui.getTooltip() != null) {
			fFileText.setToolTipText(ui.getTooltip());
			label.setToolTipText(ui.getTooltip());			
		}
		
		label.setVisible(visible);
		fFileText.setVisible(visible);
		button.setVisible(visible);
		// The field and button are disabled through the notify path; the button's event then goes
		// to its listener, which re-validates only when the button is enabled.
		if (!enabled) {
			label.setEnabled(false);  
			enableControlWithNotify(fFileText, false);
			enableControlWithNotify(button, false);
		}
		
		// Built after the default text is set, so the default is checked only by the explicit call
		// at the end.
		final WizardBrowseGroupModifyListener listener = new WizardBrowseGroupModifyListener(fFileText);
		fFileText.addModifyListener(listener);
		// The element is looked up from the clicked button, and the field through the wizard.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Event data tells the cases apart: null for a real click, "enabledStateChange"
				// from enableControlWithNotify, anything else just refreshes the status.
				Button b = (Button) e.getSource();
				UIElement ui = browseGroupButtonsMap.get(b);
				boolean isFolder = ui.getIsFolder();
				String ID = ui.getId();
				Text fileText = wizard.getEditFieldById(ID);
				// The dialog opens in the folder of the current path, or in its own default folder
				// when the path is empty or missing.
				String filterPath = getFilterDirectoryPath(fileText);
				// A real click on an enabled button opens a file or folder dialog depending on the
				// element.
				if (b.getEnabled() && e.data == null) {
					// A filter string takes precedence over conditional filter arguments.
					String filter = ui.getFilter();
					if (!isFolder) {
						FileDialog dialog = new FileDialog(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
						dialog.setText("Select file"); //$NON-NLS-1$
						dialog.setFilterPath(filterPath);
						List<String> filters = new ArrayList<String>();

						// "*.*" is always appended as the last choice.
						if (filter != null) {
							// Entries are split on semicolons and trimmed: "*.c; *.h" gives "*.c",
							// "*.h" and then "*.*".
							for (String s : filter.split(";")) { //$NON-NLS-1$
								filters.add(s.trim());
							}
							filters.add("*.*"); //$NON-NLS-1$
							dialog.setFilterExtensions(filters
									.toArray(new String[filters.size()]));
						}
						else if (ui.getFilterArguments() != null) {
							// Each argument's name is a filter pattern, included when the
							// condition named by its value holds.
							for (ValidationArgument filterCondition : ui.getFilterArguments()) {
								if (wizard.evaluateConditionID(filterCondition.value))
								filters.add(filterCondition.name.trim());
							}
							filters.add("*.*"); //$NON-NLS-1$
							dialog.setFilterExtensions(filters
									.toArray(new String[filters.size()]));
						}
						else {
							dialog.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$
						}
						
						// A cancelled dialog leaves the text as it was, but the field is still
						// validated.
						if (dialog.open() != null) {
							String name = dialog.getFileName();
							if (name != null) {
								filterPath = dialog.getFilterPath();
								// Joins the chosen folder and file name with the platform
								// separator; setting the text also fires the modify listener.
								fileText.setText(filterPath + File.separator + name);
							}
						}
						// validate every time path changes in case new file 
						// does not reside in the old (previous) folder 
						validateBrowseGroupText(fileText, ID);						
					} else {
						// Folder mode keeps no filters; the chosen folder replaces the text.
						DirectoryDialog dialog = new DirectoryDialog(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
						dialog.setText("Select folder"); //$NON-NLS-1$
						dialog.setFilterPath(filterPath);
						if (dialog.open() != null) {
							filterPath = dialog.getFilterPath();
							fileText.setText(filterPath);
						}
						validateBrowseGroupText(fileText, ID);	
					}
				}
				else if (b.getEnabled() && e.data.equals("enabledStateChange")) {//$NON-NLS-1$
					// Sent when the button's enabled state changes; re-checks the path against the
					// new state.
					validateBrowseGroupText(fileText, ID);
				}
				else {				    
					// Reached for disabled buttons and unknown event data; the current messages
					// are shown again.
					updateStatus();
				}
			}
		});
		// Disabled groups get no initial validation, so their message stays null.
		if (enabled) {
			listener.validateText();
		}
	}

	/**
	 * Validates a browse path. Built-in checks run first and stop at the first failure: empty
	 * text, a folder where a file is expected, a file where a folder is expected, then a missing
	 * path. Only an existing path of the right kind reaches the browse contributors.
	 */
	private void validateBrowseGroupText(Text text, String uiElementId) {
		if (isInvisibleOrDisabled(uiElementId)) // do not validate non-visible or disabled
			return;
		// Records the last validated field for the flat-list listeners; hidden or disabled fields
		// are neither recorded nor validated.
		currentImportFile = text;
		currrentImportID = uiElementId;

		UIElement ui = wizard.getElementUpdate(uiElementId);
		String fileName = text.getText();
		File file = new File(fileName);

		// Null means valid; isWarning matters only while a message is set.
		String msg = null;
		boolean isWarning = false;
		
		// Empty text fails before any file system check.
		if (fileName.length() == 0) {
			msg = "File or folder not specified";
		} else if (file.isDirectory() && !ui.getIsFolder()) {
			msg = "This is a folder. Please, choose a file.";
		} else if (file.isFile() && ui.getIsFolder()) {
			msg = "This is a file. Please, choose a folder.";
		} else if (!file.exists()) {
			msg = "File or folder does not exist";
		} else {
			// Lookup validation by some contributer
			ValidationElement validationElement = validateControlsMap.get(uiElementId);
			// A browse group without a validation element passes once the built-in checks pass.
			if (validationElement != null) {
				for (IValidationContributor contributor : validationElement.getValidationContributors())
				{
					if (contributor instanceof IBrowseValidationContributor) {
						// Context gets null arguments; the resolved values go to
						// validateImportedFile directly.
						contributor.setContext(wizard, null); // arguments are passed to validateImportedFile instead
						// Each contributor sees the existing File and the resolved argument
						// values.
						String result = ((IBrowseValidationContributor)contributor).validateImportedFile(file, validationElement.getValidationArguments().toArray());
						ValidationResult vresult = new ValidationResult(result);
						// A later non-ok answer overwrites an earlier one; an ok answer keeps the
						// previous message.
						if (vresult.severity != ValidationResult.Severity.ok) {
							msg = vresult.msg;
							isWarning = vresult.severity == ValidationResult.Severity.warning;
						}
						
					}
				}
			}
		}
		// The entry is stored in createBrowseGroup; the message and flag are written before the
		// status refresh.
		ValidatedElement validatedElement = validatedElements.get(uiElementId);
		validatedElement.msg = msg;
		validatedElement.isWarning = isWarning;
		updateStatus();
	}

	/**
	 * Clears the page messages, then walks every visible, enabled element of validatedElements.
	 * Each message is shown on its decorator, with the error or warning icon; on the page an
	 * error is shown before a warning. Decorators of valid elements are hidden. Only an error
	 * makes the page incomplete.
	 */
	private void updateStatus() {
		// Both page messages are cleared first, so a message from an element that became valid
		// disappears.
		setErrorMessage(null);
		setMessage(null);

		// Record whether any error or warning was shown during this walk.
		boolean errorSet = false;
		boolean warningSet = false;
		// HashMap order is not defined, so which element's error or warning is shown can vary
		// between runs.
		Set<Entry<String, ValidatedElement>> entrySet = validatedElements.entrySet();
		for (Iterator<Entry<String, ValidatedElement>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Entry<String, ValidatedElement> entry = iterator.next();
			String uiElementId = entry.getKey();
			ValidatedElement validatedElement = validatedElements.get(uiElementId);
			// A hidden or disabled element with an old message is treated as valid: its decorator
			// is hidden and it does not block the page.
			if (validatedElement.msg != null && !isInvisibleOrDisabled(uiElementId)) {
				if (validatedElement.isWarning) {
					// Only the first warning found is shown.
					if (warningSet == false) {
						setMessage(validatedElement.msg, WARNING);
						warningSet = true;
					}
				}
				else {
					// Each error overwrites the previous one, so the last error found is shown;
					// the page error takes precedence over the warning message.
					setErrorMessage(validatedElement.msg);
					errorSet = true;
				}
				if (validatedElement.decorator != null) {
					validatedElement.decorator.setImage(validatedElement.isWarning ? WARNING_IMG : ERROR_IMG);
					validatedElement.decorator.setDescriptionText(validatedElement.msg);
					validatedElement.decorator.show();
				}
			} else {
				if (validatedElement.decorator != null) {
					// if it is here, it means validation returns no error - hide existing one
					validatedElement.decorator.hide();
				}
			}
		}
		// Warnings leave the page completable; one error makes it incomplete.
		setPageComplete(!errorSet);
	}
	
	/**
	 * Starts a browse dialog from the current path: an existing file gives its parent folder, an
	 * existing folder gives itself, and anything else gives null. Example: "/tmp/a.txt", if that
	 * file exists, gives "/tmp".
	 */
	private String getFilterDirectoryPath(Text fileText) {
		String chosenFileString = fileText.getText();
		if (chosenFileString == null)
			return null;
		File chosenFile = new File(chosenFileString);
		// isFile and isDirectory are false for a missing path, so such paths give null.
		if (chosenFile.isFile())
			return chosenFile.getParent();
		if (chosenFile.isDirectory())
			return chosenFileString;
		// A null filter path lets the dialog choose its own starting folder.
		return null;
	}

	/**
	 * The first isPageComplete call asks the wizard to fill this page's controls; later calls skip
	 * it.
	 */
	private void selectAppropriateControlsValues() {
		if (!controlsValuesSelected && wizard != null) {
			wizard.selectValuesForUI(this);
			controlsValuesSelected = true;
		}
	}
	
	/**
	 * Page completeness combines three things: the flag updateStatus sets from validation errors,
	 * whether the page is visible, and the page's OK condition.
	 */
	@Override
	public boolean isPageComplete() {
		// Runs before the checks, so values are in place when they are evaluated.
		this.selectAppropriateControlsValues();
		// False here means updateStatus found an error on this page.
		if (!super.isPageComplete()) {
			return false;
		}
		boolean result = true;
		// An invisible page counts as complete, so it cannot block finishing.
		if (isPageVisible()) {
			result = wizard.evaluateConditionID(this.pageInfo.getPageOkCondition());
		}
		return result;
	}
	
	/**
	 * Counts this page and the pages before it through getPreviousPage, stopping after the first
	 * one that is not a Page. Example: P1 to P2 to this, all Pages with nothing before P1, gives
	 * 3. Hidden pages are counted too.
	 */
	private int calculatePagePos() {
		int count = 1;
		IWizardPage page = this.getPreviousPage();
		while (page != null) {
			// A previous page that is not a Page is counted once, and then the walk ends.
			if (page instanceof Page) {
				page = page.getPreviousPage();
			}
			else {
				page = null;
			}
			count++;
		}
		return count;
	}
	/**
	 * Skips invisible Pages and returns the first visible Page, the first page that is not a Page,
	 * or null.
	 */
	private IWizardPage findNextPage(IWizardPage nextPage) {
		while (nextPage != null && nextPage instanceof Page) {
			Page cwPage = (Page) nextPage;
			if (cwPage.isPageVisible()) {
				return nextPage;
			}
			nextPage = nextPage.getNextPage();
		}
		return nextPage;
	}
	/**
	 * Position plus the visible pages after this one. Example: position 3 followed by a visible,
	 * an invisible and a visible page gives 3 + 2 = 5.
	 */
	private int calculatePageCount() {
		int pos = calculatePagePos();
		int count = 0;
		IWizardPage page = findNextPage(this.getNextPage());
		while (page != null) {
			page = findNextPage(page.getNextPage());
			count++;
		}
		return pos + count;
	}
	/**
	 * Also sets the title to the step format with title, position and total count; the container
	 * calls this whenever it updates its buttons, so the title stays current.
	 */
	@Override
	public boolean canFlipToNextPage() {

		// The step title is applied only when the wizard asks for steps.
		if (wizard.getShowSteps()) {
			String format = Messages.getString("Page_stepFormat", null);
			String title = String.format(format, pageInfo.getPageTitle(), calculatePagePos(), calculatePageCount());
			setTitle(title);
		}
		return super.canFlipToNextPage();
	}

	/**
	 * Returns the page enablement condition and, as a side effect, fills the description's
	 * placeholder with the current value, so the description is updated each time visibility is
	 * checked.
	 */
	public boolean isPageVisible() {
		// The wizard selection under this key fills the placeholder; when it is null or empty, the
		// device id is used instead.
		String strID = wizard.getWizardSelection("com.lorridor.projectWizard.processor.");
		if (strID == null || strID.length() == 0) {
			strID = wizard.getDeviceId();
		}
		// The replacement starts from the description in PageInfo, which still has the
		// placeholder, so it can run again with a new value.
		if (strID != null && this.getPageInfo().getPageDescription() != null) {
			this.setDescription(this.getPageInfo().getPageDescription().replace("${Processor}", strID));
		}
		// This condition decides visibility; findNextPage and isPageComplete both depend on it.
		return wizard.evaluateConditionID(this.pageInfo.getPageEnablementCondition());
	}
	
	/**
	 * The description this page was built from.
	 */
	public PageInfo getPageInfo() {
		return pageInfo;
	}

	// Fired from the getting components page
	public void updateContentHelp(String content) {
		// Line endings are normalised before the text is shown or stored.
		String temp = null;
		// When the text has no "\n", each bare "\r" becomes "\r\n": "a\rb" becomes "a\r\nb". Text
		// that already has "\n" is kept as it is. Without a help control, only the first text is
		// stored, and that stored text is used when the control is created.
		if (!content.contains("\n")) {
			temp = content.replace("\r", "\r\n");
		}
		else {
			temp = content;
		}

		// Uses existing contentHelp text if it is available
		if (contentHelpText != null) 
			contentHelpText.setText(temp);
		else if (contentText == null) 
			contentText = temp;
		
	}

	// setting the enabled state from code doesn't fire any events, so notify the affected controls here;
	// composites are handled recursively
	public static void enableControlWithNotify(Control c, boolean enabled) {
		// The old state is kept so that events are sent only on a real change.
		boolean previouslyEnabled = c.getEnabled();  // temporary save enabled state
		c.setEnabled(enabled);
		if (c instanceof Button) {
			Button b = (Button)c;
			// A browse button, recognised by its text, gets an "enabledStateChange" event on every
			// real change in either direction; its listener re-validates when enabled and
			// otherwise just refreshes the status.
			if (enabled != previouslyEnabled && b.getText().equals("Browse...")) {
				Event event = new Event();
				event.data = "enabledStateChange";
				b.notifyListeners(SWT.Selection, event);
			}
		}
		else if (c instanceof Combo) {
			// Disabling a combo sends nothing; only a change from disabled to enabled sends an
			// event.
			Combo combo = (Combo) c;
			// Enabling a combo sends the synthetic creation event. Its listener then records the
			// shown choice and skips validateElementsInPages.
			if (enabled && !previouslyEnabled) {
				// The artificial creation event is reused so the combo's listener treats the
				// change as an initial selection.
				Event e = new Event();
				e.data = "WIZARD_WIDGET_CREATED";
				combo.notifyListeners(SWT.Selection, e);
			}
		}
		else if (c instanceof Group) {
			// Group is a Composite, so it must be tested before Composite; both branches relayout
			// the parent and then handle the children recursively.
			c.getParent().layout();
            Control[] children = ((Group)c).getChildren();
            for (Control child : children) {
            	enableControlWithNotify(child, enabled);
            }
		}
		else if (c instanceof Composite) {
			// Every child is enabled or disabled through this method, so nested browse buttons and
			// combos are notified too.
			c.getParent().layout();
            Control[] children = ((Composite)c).getChildren();
            for (Control child : children) {
            	enableControlWithNotify(child, enabled);
            }
		}
	}

	/**
	 * The base class disposes its control first, then doDispose runs.
	 */
	@Override
	public void dispose() {
		super.dispose();
		doDispose();
	}

	/**
	 * Has no body; dispose calls it after the base class cleanup.
	 */
	private void doDispose() {
	}

	/**
	 * For each post action, loads the class named by classId through its bundle, creates an
	 * instance and calls getActiveValue with the wizard, this page and the action's data. Failures
	 * are logged and the next action is tried.
	 */
	private void executePostActions(ArrayList<PostAction> postActions){
        for (PostAction postAction : postActions) {
            // Null entries in the list are skipped.
            if (postAction == null)
            	continue;
			String className = postAction.classId;
			try {
				// Class.forName is the fallback when the bundle returns null.
				Class<?> loader = postAction.bundle.loadClass(className);
				if (loader == null) loader = Class.forName(className);
                Object o = null;
                
         		try {
                    // Any failure to create the instance is logged, and o stays null.
                    o = loader.newInstance();
     		    } 
         		catch (Exception ex) {
         			Logger.log(ex);
     		    }
                
                // The instance must implement IElementDynamicValueLoader; a WizardException from
                // it is logged and the loop goes on.
                if (o != null) {
                	try {
                		((IElementDynamicValueLoader)o).getActiveValue(wizard, this, postAction.subItems, postAction.uiId, postAction.defaultValue, postAction.condition);
                	} catch (WizardException ex) {
                	    Logger.log(ex);
                	}
                }
			} catch (ClassNotFoundException ex) {
				Logger.log(ex);
			}
        }
	}
	/**
	 * Exclude choices that have flag excludeIfOnlyOne set, if only one choice left in the list

	 * @param choices
	 */
	static void adjustIfOnlyOneChoice(List<ElementChoice> choices) {
		// Leaves the list unchanged unless removing its excludeIfOnlyOne choices would leave fewer
		// than two. Examples: [A(exclude), B] becomes [B]; [A(exclude), B, C] stays the same;
		// [A(exclude)] becomes empty.
		boolean hasExclude = false;
		// optimization, only copy, if there is something to change
		for (ElementChoice choice : choices) {
			if (choice.excludeIfOnlyOne) {
				hasExclude = true;
				break;
			}
		}
		// The copy is made only when at least one choice carries the flag.
		if (!hasExclude)
			return;

		// The caller's list is only changed when the check below passes.
		List<ElementChoice> temp = new ArrayList<ElementChoice>(choices);
		for (Iterator<ElementChoice> iterator = temp.iterator(); iterator.hasNext();) {
			ElementChoice next = iterator.next();
			if (next.excludeIfOnlyOne) {
				iterator.remove();
			}
		}
		// When fewer than two remain, the caller's list is replaced in place by the remaining
		// choices.
		if (temp.size() < 2) {
			choices.clear();
			choices.addAll(temp);
		}
	}

	/**
	 * Validates this page and every page reached through getNextPage, in order, then refreshes the
	 * container's buttons; the cast expects each of those pages to be a Page.
	 */
	private void validateElementsInPages() {
		// Selection of one component may affect validation of items on this and following pages,
		// so validate all of them in page order
		Page page = this;
		// A page's own validateElements also refreshes its status, so every page's message and
		// complete flag are brought up to date.
		while (page != null) {
		    page.validateElements();
			page = (Page) page.getNextPage();
		}
		
		IWizardContainer container = getContainer(); //get wizard container
		IWizardPage currentPage = container.getCurrentPage(); // get page which is interesting
		if (currentPage != null) {
			// on update buttons the method currentPage.isPageComplete() is also called now
		    container.updateButtons(); // update finished states and enable/disable buttons
		}
	}

	
	/**
	 * Re-validates each recorded element through its widget's stored listener; composites such as
	 * radio groups have their children visited instead. The final updateStatus is needed because
	 * the individual validators may return early without refreshing the status.
	 */
	private void validateElements() {
		Iterator<ValidatedElement> iter = validatedElements.values().iterator();
		while (iter.hasNext()) {
			ValidatedElement velem = iter.next();
			// A combo is validated directly, though Combo is a Composite subclass and would
			// otherwise reach the composite branch.
			if (velem.widget instanceof Combo) {
			    validate(velem.widget);
			}
			else if (velem.widget instanceof Composite) {
				validateComposite((Composite) velem.widget);
			}
			else {
			  validate(velem.widget);
			}
		}
		// make sure messages set properly
		updateStatus();		
	}

	/**
	 * Dispatches on the listener stored under the data key; widgets without one, such as labels,
	 * are ignored.
	 */
	private void validate(Widget widget) {
		// Radio buttons and check boxes carry their button listener; combos and single-select
		// lists carry their flat-list listener.
		SWTEventListener listener = (SWTEventListener) widget.getData(WIDGET_DATA_LISTENER);
		if (listener instanceof WizardEditFieldChangeListener) {
			((WizardEditFieldChangeListener)listener).validateEditField();
		}
		else if (listener instanceof Page.WizardButtonSelectionListener) {
			((Page.WizardButtonSelectionListener)listener).validateButton();
		}
		else if (listener instanceof WizardFlatListSelectionListener) {
			((WizardFlatListSelectionListener)listener).validateFlatListElement();
		}
		else if (listener instanceof WizardBrowseGroupModifyListener) {
			((WizardBrowseGroupModifyListener)listener).validateText();
		} else {
			assert(listener == null) : "Unexpected listener type : " + listener.getClass().getName();
		}
	}

	// to validate composite sub-controls in recursive manner
	private void validateComposite(Composite comp) {
		// Children are visited recursively; any child with a recognised listener validates itself.
		Control[] children = comp.getChildren();
		// Combos are validated themselves and their inner structure is not visited.
		for (Control child : children) {
			if (child instanceof Combo) {
				validate(child);
			}
			else if (child instanceof Composite) {
				validateComposite((Composite)child);
			}
			else {
				validate(child);
			}
		}
	}
	
	/**
	 * 
	 * @param id
	 * @return true if element is currently not visible or not enabled, otherwise false
	 */
	private boolean isInvisibleOrDisabled(String id) {
        // A null display condition means no restriction; the display check comes before the
        // enablement check.
        String conditionId = this.wizard.getDisplayConditionByUiId(id);
        if (conditionId != null && !wizard.evaluateConditionID(conditionId)) {
            return true; // element is not visible, controls are non-existing
        }
        // An element that is visible but disabled also counts, so its messages are cleared and not
        // shown.
        conditionId = this.wizard.getEnablementConditionByUiId(id);
        if (conditionId != null && !wizard.evaluateConditionID(conditionId)) {
            return true; // element is not enabled, for now skip its validation
        }
        return false;
	}

}
