/*
 * Holds the selection state of a multi-page wizard described by WizardInfo, and keeps its SWT
 * controls in line with the enablement, display and fill conditions that depend on that state.
 * Pages register their widgets through the register methods. Selection changes arrive through
 * addUISelection, removeUISelection and editFieldModified, which rerun updateControlEnabledStates
 * to enable controls, restore radio choices and rebuild lists, trees and combos. Every condition
 * is answered by evaluateConditionID, which treats selected IDs as true and otherwise evaluates a
 * Condition against a handler backed by this object's maps. getUIValuePossibilities and its
 * companions enumerate reachable combinations of element values, using the same selectedItems map
 * as scratch state.
 */
package com.lorridor.core.ide.wizard.ui;

import com.lorridor.core.ide.wizard.internal.ui.Tracing;
import com.lorridor.core.ide.wizard.ui.Page.TreeItemDigitsComparator;
import com.lorridor.core.ide.wizard.ui.Page.WizardTreeItem;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.RuntimeElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Most registration lists start as null and are created on first registration, so every reader
 * checks them for null; the maps built in the constructor are read without such checks. An id
 * counts as selected when it is a key in selectedItems. The mapped page, which may be null, only
 * decides whether a hidden page masks that selection.
 */
public class WizardUI {
	
	/**
	 * Source of pages and conditions; when it is null, evaluateConditionID answers true for every
	 * condition.
	 */
	private WizardInfo wizardInfo;
	
	// contains mapping from UIElement IDs to their hierarchy information
	private HashMap<String, UIElementHierarchy> uiElementIDs;
	
	// contains mapping from selected IDs to their page (null when not bound to a page)
	private HashMap<String, Page> selectedItems;
	
	// to keep track of all controls with a separate definition of enablement
	private ArrayList<ControlEnablementCondition> controlsWithEnablements;

	// Tree items with attached enablements
	private ArrayList<WizardTreeItemEnablementCondition> wizardTreeItemEnablementCondition;

	// Lists with enablement conditions
	private ArrayList<ListEnablementCondition> listsWithEnablements;

	// to keep track of all controls without a separate definition of enablement
	private ArrayList<ControlEnablementCondition> controlsWithoutEnablements;
	
	// to keep track of all controls with dynamic choices
	private ArrayList<ControlWithDymanicElementChoices> controlWithDymanicElementChoices;
	
	// to keep track of all controls with real choices
	private HashMap<String,ControlWithRealElementChoices> controlWithRealElementChoices;

	// to keep track of all control choices to store
	private HashMap<String,ArrayList<UIElement.ElementChoice>> storeDymanicElementChoices;

	// to keep track of all radio groups with enablement conditions
	private ArrayList<RadioGroupEnablementCondition> radioGroupsWithEnablements;
	
	/**
	 * Real Text widgets by UI element id. getEditFieldText consults this map before
	 * virtualEditTexts, so a registered widget always shadows a virtual value with the same id.
	 */
	private HashMap<String, Text> editTexts;
	/**
	 * Combo widgets by id, read only through getComboBoxById; the combos whose text maps to real
	 * values are tracked separately in controlWithRealElementChoices.
	 */
	private HashMap<String, Combo> comboBoxes;
	
	// Contains a mapping from ID to Text for virtual edit fields
	private HashMap<String,String> virtualEditTexts;
	
	// to keep track of all controls with a display condition
	private ArrayList<ControlEnablementCondition> controlsWithDisplayConditions;

	// to keep track of different ui element parents
	class UIElementHierarchy {
		/**
		 * parentId is null for top-level elements and for choices registered without a parent, and
		 * isContainedBy stops climbing there. hasChildren is what childElementLeafSelected reports
		 * as a non-leaf.
		 */
		String parentId;
		boolean hasChildren;
		public UIElementHierarchy(String parentId,boolean hasChildren)
		{
			this.parentId=parentId;
			this.hasChildren=hasChildren;
		}
	}

	/**
	 * One registration of a control with one condition string. The same Control can appear in two
	 * lists at once: once with its enablement condition and once with its display condition. id is
	 * null when the control was registered without a UIElement.
	 */
	private class ControlEnablementCondition {
		public final Control c;
		public final String condition;
		public final String id;
		public final UIElement ui;
		public ControlEnablementCondition(Control c, String condition, String id, UIElement ui) {
			// Checked only when the JVM runs with assertions enabled.
			assert(c!=null);
			this.c = c; this.condition = condition; this.id = id; this.ui = ui;
		}
		
		@Override
		public String toString() {
			return String.format("id=%s, condition=%s",id,condition); //$NON-NLS-1$
		}
	}

	/**
	 * Public because getRadioElementChoices hands it out. updateControlEnabledStates pairs the
	 * group's Button children with ui's element choices by position, so the n-th button is
	 * compared with the n-th choice.
	 */
	public class RadioGroupEnablementCondition {
		public final Composite group;
		public final UIElement ui;
		Page page;
		public RadioGroupEnablementCondition(Composite c, UIElement e,Page p) { group = c; ui = e;this.page=p; }
	}

	/**
	 * Pairs a wizard tree item with the condition that decides whether it is present in its parent
	 * node's sub-items. A null condition is handled as false, so such an item is only ever
	 * removed.
	 */
	private class WizardTreeItemEnablementCondition {
		public final WizardTreeItem treeItem;
		public final String condition;
		public final String id;
		public WizardTreeItemEnablementCondition(WizardTreeItem treeItem, String condition, String id) {
			this.treeItem = treeItem; this.condition = condition; this.id = id;
		}
	}

	/**
	 * A list whose items are filtered by each choice's enablement condition; page is what the
	 * selections made for its choices are recorded under.
	 */
	private class ListEnablementCondition {
		public final List list;
		UIElement ui;
		Page page;
		public ListEnablementCondition(List list,UIElement element,Page page) { this.list = list;this.ui=element; this.page=page; }
	}
	
	/**
	 * A control refilled from its element's choices, filtered by display conditions. Only Combo
	 * controls are refilled; other controls are only used for lookups by element id.
	 */
	private class ControlWithDymanicElementChoices {
		public final UIElement ui;
		public final Control control;
		public final Page page;
		public ControlWithDymanicElementChoices(UIElement element,Control control,Page page) { ui=element; this.control=control; this.page=page; }
	}

	/**
	 * Maps the text shown in a combo back to the stringValue or doubleValue of the choice with the
	 * same name.
	 */
	private class ControlWithRealElementChoices {
		public final UIElement ui;
		public final Combo control;
		public final Page page;
		public ControlWithRealElementChoices(UIElement element,Combo control,Page page) { ui=element; this.control=control; this.page=page; }
	}

	// create a pool to hold Trees by ElementUI Id so later can sync the TreeItem selection with selectedItems
	private Map<String, Tree> treesPool = new HashMap<String, Tree>();
	/**
	 * Handed to each dynamic variable resolver in doGetObjectValue; null until setOriginalProject
	 * is called.
	 */
	private IResource origProject = null;

	// Step display state
	private boolean showSteps = false;
	/**
	 * Only stored and returned here.
	 */
	private String device_id = null;


	/**
	 * Creates the maps that are read without null checks; the other registries stay null until a
	 * page registers something.
	 */
	public WizardUI(WizardInfo info) {
		this.wizardInfo = info;
		selectedItems = new HashMap<String, Page>();
		uiElementIDs = new HashMap<String, UIElementHierarchy>();
		editTexts = new HashMap<String, Text>();
		virtualEditTexts = new HashMap<String, String>();
		comboBoxes = new HashMap<String, Combo>();
	}
	
	public WizardInfo getWizardInfo() {
		return wizardInfo;
	}

	public boolean getShowSteps() {
		return showSteps;
	}

	public void setShowSteps(boolean show) {
		showSteps = show;
	}

        public void setDeviceId(String device_id) {
                this.device_id = device_id;
        }   

        public String getDeviceId() {
                return device_id;
                
       }   

	/**
	 * With simplePages, a page is added only when its page enablement condition holds against the
	 * selections present at this moment, a null condition counting as true; otherwise every page
	 * is added. One update pass then runs after all pages exist, so the controls registered up to
	 * this point start in the state their conditions give.
	 */
	public void addPages(Wizard wizard, boolean simplePages) {
		ArrayList<PageInfo> pages = wizardInfo.getPages();
		for (PageInfo page : pages) {
		        if (simplePages) {
		                if (evaluateConditionID(page.getPageEnablementCondition())) {
		                    wizard.addPage( new Page(this, page));
		                }         
		        } else 
			        wizard.addPage( new Page(this, page));
		}
		
		updateControlEnabledStates();
	}
	
	
	/**
	 * Same as the filtered variant, with every page added.
	 */
	public void addPages(Wizard wizard) {
		ArrayList<PageInfo> pages = wizardInfo.getPages();
		for (PageInfo page : pages) {
			wizard.addPage( new Page(this, page));
		}
		
		updateControlEnabledStates();
	}

	/*
	 * The possible values of a UI element, collected independently of any user interaction.
	 */
	public class UIPossibility {
		
		/**
		 * The enumeration's view of one element: every value it may take. An empty array means the
		 * element takes part with no value, which the generators turn into a selection of the
		 * element id itself.
		 */
		UIElement ui;
		Object[] possibilities = new Object[0];
		
		public UIPossibility(UIElement element) { ui=element; }
		/**
		 * booleanChoices is not read: any call gives the two values TRUE and FALSE in that order,
		 * so a checkbox yields a checked branch and an unchecked branch.
		 */
		public UIPossibility(UIElement element, Boolean booleanChoices) {
			this(element);
			possibilities = new Object[2];
			possibilities[0] = Boolean.TRUE;
			possibilities[1] = Boolean.FALSE;
		}
		
		/**
		 * Only leaf choices become values. For choices A (with sub-items A1 and A2) and B, the
		 * values are A1, A2 and B, and each leaf is registered with this element as its parent.
		 */
		public UIPossibility(UIElement element, ArrayList<UIElement.ElementChoice> elementChoices) {
			this(element);
			ArrayList<UIElement.ElementChoice> flattenChoices = flatten(elementChoices);
			possibilities = new Object[flattenChoices.size()];
			for (int i = 0; i < flattenChoices.size(); i++)
				possibilities[i] = flattenChoices.get(i);
		}
		
		/**
		 * dummy only tells this constructor apart from the element-choice one, since both list
		 * parameters erase to ArrayList. Tree nodes are turned into element choices built from
		 * only their id and name.
		 */
		public UIPossibility(UIElement element, ArrayList<WizardTreeItem> nodes, boolean dummy) {
			this(element);
			ArrayList<UIElement.ElementChoice> flattenChoices = flattenItems(nodes);
			possibilities = new Object[flattenChoices.size()];
			for (int i = 0; i < flattenChoices.size(); i++)
				possibilities[i] = flattenChoices.get(i);
		}

		/* map the tree of Wizard Tree items into the plain list of element choices */
		private ArrayList<UIElement.ElementChoice> flattenItems(ArrayList<WizardTreeItem> elementChoices) {
			// Depth-first walk of the tree nodes. A node without sub-items becomes a value, and a
			// node with sub-items is replaced by its leaves, so intermediate nodes never appear as
			// values and get no registration here.
			ArrayList<UIElement.ElementChoice> result = new ArrayList<UIElement.ElementChoice>();
			for (int i = 0; i < elementChoices.size(); i++) {
				WizardTreeItem item = elementChoices.get(i);
				UIElement.ElementChoice choice = new UIElement.ElementChoice(item.id, item.name);
				if (item.subItems==null || item.subItems.size()==0) {
					// Leaves at any depth record the element, not their intermediate node, as
					// parent, so isContainedBy reaches the element in one step.
					registerUIElement(choice.id, ui.getId(), choice.subItems!=null && choice.subItems.size()>0);	
					result.add(choice);
				} else
					result.addAll(flattenItems(item.subItems));
			}
			return result;
		}
		
		// maps the tree of element choices into a plain list of its leaf choices
		private ArrayList<UIElement.ElementChoice> flatten(ArrayList<UIElement.ElementChoice> elementChoices) {
			// Same walk as flattenItems but over element choices. It keeps the original choice
			// objects, so their enablement and display condition ids stay available to the
			// generators.
			ArrayList<UIElement.ElementChoice> result = new ArrayList<UIElement.ElementChoice>();
			for (int i = 0; i < elementChoices.size(); i++) {
				UIElement.ElementChoice choice = elementChoices.get(i);
				if (choice.subItems==null || choice.subItems.size()==0) {
					// register ui element choice id, so that info such as the parent of it can easily be retrieved.
					registerUIElement(choice.id, ui.getId(), choice.subItems!=null && choice.subItems.size()>0);	
					result.add(choice);
				} else
					result.addAll(flatten(choice.subItems));
			}
			return result;
		}
		
		/**
		 * A single fixed value, used for edit fields.
		 */
		public UIPossibility(UIElement element, String possibility) {
			this(element);
			possibilities = new Object[1];
			possibilities[0] = possibility;
		}
		
		public String toString() {
			return ui+" : "+possibilities; //$NON-NLS-1$
		}
		
	}
	
	/**
	 * One chosen value for one element inside a Possibility. select and unselect translate the
	 * value into selectedItems keys: a null value or TRUE selects the element id, and an
	 * ElementChoice selects the choice id. FALSE and a String select nothing.
	 */
	class UISelection {
		UIElement ui;
		Object value;
		public String toString() {			
			return ui.toString()+" : "+value; //$NON-NLS-1$
		}
		public UISelection(UIElement element, Object value) { ui=element; this.value=value;}
		public UISelection(UIElement element) { ui=element; value=null; }
		
		/**
		 * Entries are put with a null page, so evaluateConditionID never masks them through page
		 * visibility.
		 */
		public void select() {
			if (value==null) {
				selectedItems.put(ui.getId(), null);
			} else {
				if (value instanceof Boolean && ((Boolean)value).booleanValue())
					selectedItems.put(ui.getId(), null);
				if (value instanceof UIElement.ElementChoice)
					selectedItems.put(((UIElement.ElementChoice)value).id, null);
			}
		}
		
		/**
		 * Removes exactly the key that select would have added, including a key that was already
		 * present before select ran.
		 */
		public void unselect() {
			if (value==null) {
				selectedItems.remove(ui.getId());
			} else {
				if (value instanceof Boolean && ((Boolean)value).booleanValue())
					selectedItems.remove(ui.getId());
				if (value instanceof UIElement.ElementChoice)
					selectedItems.remove(((UIElement.ElementChoice)value).id);
			}
		}	
		
	}

	/**
	 * An ordered list of selections describing one full or partial run through the wizard. Copies
	 * are shallow: the list is new, but the UISelection objects are shared.
	 */
	public static class Possibility implements Cloneable {
		public Possibility(Possibility current) {
			// A null source leaves the list empty, as initialised by the field declaration.
			if (current!=null)
				selections = (ArrayList<UISelection>) current.selections.clone();
		}

		public String toString() {
			return selections.toString();
		}
		public Possibility() {}
		
		ArrayList<UISelection> selections = new ArrayList<UISelection>();

		@Override
		protected Object clone() {
			// Builds a fresh instance instead of calling super.clone, so only the selection list
			// is copied.
			Possibility poss = new Possibility();
			poss.selections = (ArrayList<UISelection>) selections.clone();
			return poss;
		}
	}
	
	// List of files added to the project
	public class AddedFileList {
		/**
		 * files keeps the order of setAddedFileList's input; linked is set separately by
		 * setAddedFileLink.
		 */
		public Vector<String> files = new Vector<String>();
		public boolean linked = false;
	}
	AddedFileList addedFileList = new AddedFileList();
	
	 /**
	  * Replaces the list. Old entries are dropped first, then each name is added with one pair of
	  * surrounding double quotes stripped, so a quoted "lib.c" is stored as lib.c. A null array
	  * leaves the list empty.
	  */
	 public void setAddedFileList(String[] files) {
		  if(addedFileList != null) {
			  if(addedFileList.files!= null) 
				  addedFileList.files.removeAllElements();
		  }
		  if (files != null) {
		  	for (String file : files) {
			  if (file.startsWith("\"") && file.endsWith("\"")){ //$NON-NLS-1$ //$NON-NLS-2$
				  file = file.substring(1, file.length() -1);
			  }
		  	addedFileList.files.add(file);
		  	}
		  }
	 }
	 public void setAddedFileLink(boolean linked) {
		  addedFileList.linked = linked;
	 }
	 
	 /**
	  * Returns null instead of an empty list, so callers treat null as meaning no added files.
	  */
	 public AddedFileList getAddedFileList() {
		 if(addedFileList.files != null) {
			 if(addedFileList.files.size() > 0) {
				 return addedFileList;
			 }
		 }
		 return null;
	 }
	 
	 public void cleanFileList() {
		  addedFileList.files.removeAllElements();
	 }
	
	/**
	 * Replays a possibility onto a fresh selection state. Edit field values are cast to String and
	 * stored as virtual edit texts under the element id, which is how getEditFieldText answers for
	 * them when no widget is registered. Every selection is then applied in order.
	 */
	public void apply(Possibility poss) {
		selectedItems.clear();
		for (UISelection selection : poss.selections) {
			// edit fields keep their value as virtual edit field
			if (selection.ui.getType()==UIElement.TYPE_EDITTEXT) {
				registerVirtualEditField(((String) selection.value), selection.ui.getId());
			}
			selection.select();
		}
	}
	
	/**
	 * preprocesses the wizard and return all value possibilities based on UI constraints.
	 */
	public Possibility[] getUIValuePossibilities() {
		// Page lists are built in wizard page order. Building them also registers every element
		// and choice id, which evaluateConditionID needs in order to tell element ids from
		// condition ids.
		ArrayList<ArrayList<UIPossibility>> uiPages = new ArrayList<ArrayList<UIPossibility>>();
		ArrayList<PageInfo> pages = wizardInfo.getPages();
		for (PageInfo pageInfo : pages) {
			ArrayList<UIPossibility> uiPossibilities = buildUIPossibilities(pageInfo);
			uiPages.add(uiPossibilities);
		}
		return generateAllPossibilities(uiPages);
	}

	/**
	 * Build the initial set of possibilities
	 */
	public LinkedList<UIPossibility> getInitialPossibilities() {
		// Produces the same ordered element list as getUIValuePossibilities without enumerating
		// it, suited to expanding one element at a time with generatePossibility and finishing
		// with generateRemainingDefaults.
		ArrayList<ArrayList<UIPossibility>> uiPages = new ArrayList<ArrayList<UIPossibility>>();
		ArrayList<PageInfo> pages = wizardInfo.getPages();
		for (PageInfo pageInfo : pages) {
			ArrayList<UIPossibility> uiPossibilities = buildUIPossibilities(pageInfo);
			uiPages.add(uiPossibilities);
		}
		
		return flatten(uiPages);
	}

	/**
	 * generates a possibility for a UIPossibility
	 */	
	public void generatePossibility(Possibility parent,
			ArrayList<Possibility> results, UIPossibility pos) {
		// Replays the parent so that visibility and enablement are judged against its selections.
		// Each usable value adds a copy of the parent extended by that one selection, and a hidden
		// or disabled choice is skipped. An element with no values adds one copy that selects the
		// element id. If the element itself is hidden or disabled nothing is added, and when
		// results is still empty the parent itself is put into it.
		selectedItems.clear();
		apply(parent);
		if (isVisible(pos.ui) && isEnabled(pos.ui)) {
			for (int i=0;i<pos.possibilities.length;i++) {
				if (pos.possibilities[i] instanceof UIElement.ElementChoice) {
					if (!isVisible((UIElement.ElementChoice)pos.possibilities[i]) || !isEnabled((UIElement.ElementChoice)pos.possibilities[i]))
						continue;
				}
				Possibility wizPos = new Possibility(parent);
				// Copies share the parent's selection objects but not its list, so adding to one
				// copy leaves the parent and the other copies unchanged.
				results.add(wizPos);
				UISelection selection = new UISelection(pos.ui,pos.possibilities[i]);
				wizPos.selections.add(selection);
			}
			if (pos.possibilities.length==0) {
				Possibility wizPos = new Possibility(parent);
				results.add(wizPos);
				UISelection selection = new UISelection(pos.ui);
				wizPos.selections.add(selection);
			}
		}
		// keep the parent state if no new possibility could be derived
		if (results.size()==0)
			results.add(parent);
	}

	/**
	 * check what the wizard would do at this point in time, if the default values 
	 * would be used in further values. This is used, to determine the final values of a possibility
	 * since the enablement conditions will disable some of them.
	 * @param wizPos
	 * @param possibilities
	 */
	public void generateRemainingDefaults(Possibility wizPos,LinkedList<UIPossibility> possibilities) {
		// Appends a default selection for every remaining element to wizPos itself, whether the
		// element is visible or not. Each selection is applied at once, so later defaults are
		// judged against earlier ones. The possibilities list is only read.
		selectedItems.clear();
		apply(wizPos);
		Iterator<UIPossibility> it = possibilities.iterator();
		while (it.hasNext()) {
			UIPossibility pos = it.next();
			UISelection selection = new UISelection(pos.ui,getDefaultValue(pos));
			wizPos.selections.add(selection);
			selection.select();
		}

	}

    /**
     * Picks the first choice that matches the element's default id (any choice when there is no
     * default) and is visible and enabled. When no choice qualifies, or the values are not
     * choices, the first value is taken. With choices [a disabled, b] and no default the result is
     * b; with default a it is a. Boolean values never equal a default string, so a checkbox
     * defaults to TRUE. An edit field gives its single value, and no values gives null.
     */
    private Object getDefaultValue(UIPossibility pos) {
	    String defaultValue = pos.ui.getDefaultValue();
	    if (pos.possibilities.length>0 && pos.possibilities[0] instanceof UIElement.ElementChoice) {
	        for (Object object : pos.possibilities) {
                UIElement.ElementChoice choice = (UIElement.ElementChoice) object;
                if ((defaultValue==null || defaultValue.equals(choice.id)) && isVisible(choice) && isEnabled(choice))
                    return choice;
            }
	    } else if (defaultValue!=null) {
            for (Object value : pos.possibilities)
                if (defaultValue.equals(value))
                    return value;
        }
	    
	    if (pos.possibilities.length>0)
            return pos.possibilities[0];
        else
            return null;
	    
	}

	/**
     * Generate all Possibilities for a deterministic GUI.
     * This method is important as it does all the work in tracking possible combination values
     * which is then used to generate the test cases for the wizard.
     * @param uiPages
     * @return
     */
    private Possibility[] generateAllPossibilities(ArrayList<ArrayList<UIPossibility>> uiPages) {
		// This clears all selections, including a live wizard's, so it must not run while a user's
		// choices need to be kept. The root Possibility, which the first usable value of each
		// level extends in place, is the first result; the second and later usable values at a
		// level add new entries.
		selectedItems.clear();
		// The flattened list holds every element of every page in wizard order. That order decides
		// which selections a later element's conditions can see.
		ArrayList<Possibility> wizardPossibilities = new ArrayList<Possibility>();
		LinkedList<UIPossibility> flattenUIPossibilities = flatten(uiPages);
		Possibility root = new Possibility();
		wizardPossibilities.add(root);
		// The root already sits in the result list, so the recursion only appends the branches
		// after the first at each level.
		generateAllPossibilities(root, wizardPossibilities, flattenUIPossibilities);
		return wizardPossibilities.toArray(new Possibility[0]);
	}

	/**
	 * Takes the first element of the list and recurses over a copy of the rest, so every branch
	 * walks the same tail. Example with X (values x1, x2) followed by Y (value y1), starting from
	 * an empty root: x1 extends the root to [x1] and then to [x1, y1]. x2 is added as a new [x2],
	 * which becomes [x2, y1], giving two results.
	 */
	private void generateAllPossibilities(Possibility parent, 
			ArrayList<Possibility> wizardPossibilities,
			LinkedList<UIPossibility> flattenUIPossibilities) {
		
		// The end of the element list closes a branch, and the selections the current possibility
		// holds are final.
		if (flattenUIPossibilities.size()==0)
			return;
	
		// iterate over all uiPossibilities...
		LinkedList<UIPossibility> uiPossibilitiesCopy = (LinkedList<UIPossibility>) flattenUIPossibilities.clone();
		UIPossibility pos = uiPossibilitiesCopy.getFirst();
		uiPossibilitiesCopy.removeFirst();

		boolean wasGenerated = false;
		Possibility parentCopy = parent;
		
		// An element is considered only if it is visible and enabled under the selections applied
		// so far, so an element whose condition depends on a later element sees that element
		// unselected.
		if (isVisible(pos.ui) && isEnabled(pos.ui)) {
			// we now have a possibility to add to the current state...
			for (int i=0;i<pos.possibilities.length;i++) {
				// check if state can deliver the possibly required value
				if (pos.possibilities[i] instanceof UIElement.ElementChoice) {
					// A choice hidden or disabled under the current selections starts no branch.
					// If every choice is skipped, wasGenerated stays false and the element is
					// passed over.
					if (!isVisible((UIElement.ElementChoice)pos.possibilities[i]) || !isEnabled((UIElement.ElementChoice)pos.possibilities[i]))
						continue;
				}

				Possibility wizPos;
				// The first usable value extends the parent in place and keeps a clone taken
				// before that value is added. Each later value starts a new possibility from that
				// clone and appends it to the results, so the recursion's additions to the parent
				// never leak into siblings.
				if (parentCopy==parent) {
					wizPos = parentCopy;
					parentCopy = (Possibility) parent.clone();
				} else {
					wizPos = new Possibility(parentCopy);
					wizardPossibilities.add(wizPos);
				}

				UISelection selection = new UISelection(pos.ui,pos.possibilities[i]);
				wizPos.selections.add(selection);
				
				// now recurse with the new state
				selection.select();
				// The selection stays applied only while its subtree is explored. It is removed
				// before the next sibling value is tried, so siblings never see each other.
				generateAllPossibilities(wizPos, wizardPossibilities, uiPossibilitiesCopy);
				selection.unselect();
				wasGenerated = true;
			}
		
			// An element with no values, such as a checkbox group's none entry, adds one selection
			// of the element id. That selection goes onto the parent itself, since the loop above
			// took nothing and parentCopy is still the parent.
			if (pos.possibilities.length==0) {
			    UISelection selection = new UISelection(pos.ui);
			    parentCopy.selections.add(selection);
			    selection.select();
			    generateAllPossibilities(parentCopy, wizardPossibilities, uiPossibilitiesCopy);
			    selection.unselect();
			    wasGenerated = true;
			}
		}

		// even if we were not able to derive a new possibility we still have to
		// recurse, to check for other elements. So in that case just reuse the current
		// state without creating a new one.
		if (!wasGenerated)
			generateAllPossibilities(parentCopy, wizardPossibilities, uiPossibilitiesCopy);
	}

	/**
	 * Concatenates the page lists, keeping page order and the element order within each page.
	 */
	private LinkedList<UIPossibility> flatten(ArrayList<ArrayList<UIPossibility>> uiPages) {
		LinkedList<UIPossibility> result = new LinkedList<UIPossibility>();
		for (ArrayList<UIPossibility> uiPage : uiPages) 
			result.addAll(uiPage);
		
		return result;
	}

	/**
	 * Collect all the possible values at decision making levels in the wizard.
	 * @param pageInfo
	 * @return
	 */
	private ArrayList<UIPossibility> buildUIPossibilities(PageInfo pageInfo) {
		// One entry per supported element, in page order. Elements with choices are registered as
		// top-level and are flagged as having children when their choice list is not empty; their
		// leaf choices are registered under them by the UIPossibility constructor.
		ArrayList<UIPossibility> possibilities = new ArrayList<UIPossibility>();
		
		ArrayList<UIElement> uiElems = pageInfo.getUIElements();
		for (UIElement ui : uiElems) {
			switch (ui.getType()) {
			case UIElement.TYPE_RADIO_GROUP:
			case UIElement.TYPE_COMBOBOX:
			case UIElement.TYPE_LIST_SINGLE_SELECT:
			case UIElement.TYPE_LIST_MULTIPLE_SELECT:
			    registerUIElement(ui.getId(), null, ui.getElementChoices().size()>0); 
				possibilities.add(new UIPossibility(ui, ui.getElementChoices()));
				break;
			case UIElement.TYPE_CHECKBOX:
			    registerUIElement(ui.getId(), null, false); 
				// The checkbox branches into checked and unchecked, and only the checked branch
				// selects its id.
				possibilities.add(new UIPossibility(ui,Boolean.TRUE));
				break;
			case UIElement.TYPE_EDITTEXT:
			    registerUIElement(ui.getId(), null, false);
				// A fixed text is stored as the field's virtual value, so text conditions have
				// something to read while no widget exists.
				registerVirtualEditField("test", ui.getId()); //$NON-NLS-1$
				possibilities.add(new UIPossibility(ui,"test")); //$NON-NLS-1$
				break;
			case UIElement.TYPE_LIST_TREE: {
			    registerUIElement(ui.getId(), null, ui.getElementChoices().size()>0); 
				// The tree's choices pass through Page.removeEmptyNodes before their leaves are
				// taken as values.
				ArrayList<WizardTreeItem> nodes = Page.removeEmptyNodes(null, this, ui.getId(), ui.getElementChoices());
				possibilities.add(new UIPossibility(ui, nodes,true));
				break;
			}
			case UIElement.TYPE_CHECKBOX_GROUP: {
				// The group id is registered without children. Its possibilities are one empty
				// entry, which selects the group id itself when enumerated, followed by one
				// checked-or-unchecked entry per choice.
				registerUIElement(ui.getId(), null, false);
				ArrayList<UIElement.ElementChoice> elementChoices = ui.getElementChoices();
				
				// first the "none selected" possibility
				possibilities.add(new UIPossibility(ui));
				
				// now each possibility on its own
				for (ElementChoice elementChoice : elementChoices) {
					// Choice ids are registered as top-level, so childElementSelected on the group
					// id does not see them.
					registerUIElement(elementChoice.id, null, false);
					// Each choice becomes a separate checkbox element built from the choice,
					// registered without a parent, so it is enumerated on its own as a Boolean
					// possibility.
					UIElement choiceElement = new UIElement(UIElement.TYPE_CHECKBOX, elementChoice);
				    possibilities.add(new UIPossibility(choiceElement, Boolean.TRUE));
				}
				
				break;
			}
			default:
				// other element types are not handled by the test framework
				break;
			}
		}
		return possibilities;
	}

	/**
	 * A null condition id counts as enabled, because evaluateConditionID returns true for it.
	 */
	private boolean isEnabled(UIElement ui) {
		return evaluateConditionID(ui.getEnablementConditionID());
	}
	
	private boolean isEnabled(UIElement.ElementChoice ui) {
		return evaluateConditionID(ui.enablementConditionID);
	}
	
	/**
	 * Visibility uses the display condition, with the same rule for a null id.
	 */
	private boolean isVisible(UIElement ui) {
		return evaluateConditionID(ui.getDisplayConditionID());
	}

	private boolean isVisible(UIElement.ElementChoice ui) {
		return evaluateConditionID(ui.displayConditionID);
	}

	/**
	 * Walks back from prevPage over pages hidden by their own visibility check, and returns the
	 * first visible Page. A page that is not a Page, or null, ends the walk and is returned as it
	 * is.
	 */
	public IWizardPage adjustPreviousPage(IWizardPage prevPage) {
		while (prevPage!=null && prevPage instanceof Page) {
			Page cwPage = (Page)prevPage;
			if (cwPage.isPageVisible())
				return prevPage;

			prevPage = prevPage.getPreviousPage();

		}
		
		return prevPage;
	}

	/**
	 * The id is not used: any edited text can change any text condition, so every control is
	 * re-evaluated.
	 */
	public void editFieldModified(String id) {
		updateControlEnabledStates();
	}
	
	/**
	 * Null when the id has neither a widget nor a virtual value; the condition handler logs that
	 * case.
	 */
	public String getEditFieldText(String fieldID) {
		Text editText = editTexts.get(fieldID);
		if (editText!=null) return editText.getText();
		return virtualEditTexts.get(fieldID);
	}
	
	public String getRealStringValueSelected(String fieldID) {

		// Looks up the combo by element id, then finds the first choice whose name equals the
		// shown text and returns its stringValue. Null when no combo is registered under the id or
		// the text matches no choice name.
		ControlWithRealElementChoices combo = controlWithRealElementChoices == null ? null : controlWithRealElementChoices.get(fieldID);
		if (combo==null) return null;
		String selectedValue = combo.control.getText();
		for (int i=0;i<combo.ui.getElementChoices().size();i++) {
			UIElement.ElementChoice choice = combo.ui.getElementChoices().get(i);
			if (selectedValue.equals(choice.name))
				return choice.stringValue;
		}

		return null;
	}

	public Double getRealDoubleValueSelected(String fieldID) {
		// Same lookup as getRealStringValueSelected, returning the matching choice's doubleValue
		// instead.
		ControlWithRealElementChoices combo = controlWithRealElementChoices == null ? null : controlWithRealElementChoices.get(fieldID);
		if (combo==null) return null;
		String selectedValue = combo.control.getText();
		for (int i=0;i<combo.ui.getElementChoices().size();i++) {
			UIElement.ElementChoice choice = combo.ui.getElementChoices().get(i);
			if (selectedValue.equals(choice.name))
				return choice.doubleValue;
		}

		return null;
    }
	
    /**
     * Resolves a value the conditions ask for, by type. listTree returns the data of the single
     * selected item of the tree registered under uiId. A type equal to the dynamic variable prefix
     * without its trailing colon asks each resolver that WizardInfo lists for uiId in turn, and
     * returns the first non-null answer. Any other type, or a listTree id without a registered
     * tree, throws IllegalArgumentException.
     */
    private Object doGetObjectValue(String uiId, String uiType) {
        if ("listTree".equals(uiType)) { //$NON-NLS-1$
			Tree tree = treesPool.get(uiId);
			
			if (tree == null) 
				throw new IllegalArgumentException(String.format("Unregistered %s type selection provider", uiType)); //$NON-NLS-1$
			return getSingleSelection(tree);
        } else if (IDynamicVariable.DYNAMIC_VARIABLE_PREFIX.equals(uiType+":")) { //$NON-NLS-1$
        	
        	IDynamicVariable[] dvClasses = WizardInfo.getDVClasses(uiId);
        	
        	String value = null;
        	for (IDynamicVariable dv : dvClasses) {
        		value = dv.resolveDynamicVariable(uiId,origProject,this);
        		if (value!=null) return value;
        	}
        } else {
			throw new IllegalArgumentException(String.format("Unsupported %s uiType", uiType)); //$NON-NLS-1$	
        }
        // Reached when no resolver returned a value.
        return null;
    }

    private WizardTreeItem getSingleSelection(Tree tree) {
		// Null when zero or several items are selected. The item data is cast to WizardTreeItem,
		// so a tree registered here must carry that type as item data.
		TreeItem[] selection = tree.getSelection();
		if (selection == null || selection.length != 1)
			return null;
		return (WizardTreeItem) selection[0].getData();
	}

	/**
	 * Only affects a registered widget; virtual values and unknown ids are left unchanged.
	 */
	public void setEditFieldText(String fieldID, String value) {
		Text editText = editTexts.get(fieldID);
		if (editText!=null) 
			editText.setText(value);
	}
	
	/**
	 * Skips forward over hidden pages in the same way as adjustPreviousPage. The first visible
	 * page found gets its delayed defaults chosen before it is returned.
	 */
	public IWizardPage adjustNextPage(IWizardPage nextPage) {
		while (nextPage!=null && nextPage instanceof Page) {
			Page cwPage = (Page)nextPage;
			if (cwPage.isPageVisible()) {
				// Defaults are chosen only now, so they are judged against the selections already
				// made on earlier pages.
				checkDelayedDefault(cwPage);
				return nextPage;
			}

			nextPage = nextPage.getNextPage();
		}

		return nextPage;
	}

	/**
	 * Selects a value for every element of the page whose choices have no selection yet.
	 * @param page
	 */
	void selectValuesForUI(Page page)
	{
		// Elements whose choice list is null are left alone, as is any element with an already
		// selected choice id. Otherwise the element's default choice is tried first. When that
		// gives no enabled button, every choice is tried in order and the first one that can be
		// set wins.
		ArrayList<UIElement> elements = page.getPageInfo().getUIElements();
		
		for (UIElement element : elements) {
			boolean set = false;
			
			// only consider elements with choices
			ArrayList<ElementChoice> elementChoices = element.getElementChoices();
			if (elementChoices==null)
				continue;
			
			// do not change elements that already have a selected choice
			for (ElementChoice choice : elementChoices) 
				if (selectedItems.containsKey(choice.id)) {
					set = true;
					break;
				}
			
			// now if not set, first of all consider the default value, if we have any
			if (!set) set =selectAppropriateValue(page,element,element.getDefaultValue());
			
			// in doubt also try everything
			if (!set) set =selectAppropriateValue(page,element,null);
		}
	}
	
	/**
	 * Only pages whose info asks for delayed defaults get values selected on entry.
	 */
	void checkDelayedDefault(Page page) {
		PageInfo pageInfo = page.getPageInfo();
		if (pageInfo.isDelayedDefault()) {
			selectValuesForUI(page);
		}
	}

	/**
	 * Walks the element's choices, restricted to the one whose id equals defaultValue when that is
	 * given. For each choice, the first control registered under the choice id whose enablement
	 * condition id equals the choice's is used, but only if it is an enabled Button; because of
	 * the break, a disabled first match is not passed over. A choice without an enablement
	 * condition may then use a control registered without one. A button that gets set goes through
	 * addUISelection, which reruns the condition updates.
	 */
	boolean selectAppropriateValue(Page page,UIElement element,String defaultValue) {
		boolean set = false;
		for (ElementChoice choice : element.getElementChoices()) {
			String enablementID = choice.enablementConditionID;
			if (defaultValue==null || defaultValue.equals(choice.id)) {
				// first we check the first matching control with enablements
				if (controlsWithEnablements !=null) 
					for (ControlEnablementCondition ctrl: controlsWithEnablements) {
						if (ctrl.id==null || ctrl.condition==null) continue;
						if (!ctrl.id.equals(choice.id) || !ctrl.condition.equals(enablementID)) continue;
						if (ctrl.c instanceof Button) {
							Button b = (Button) ctrl.c;
							if (b.isEnabled()) {
								b.setSelection(true);
								addUISelection(ctrl.id,page);
								set = true;
							}
						}
						break;
					}

				// if not set yet, also try elements without enablements...
				if (!set && controlsWithoutEnablements!=null) 
					for (ControlEnablementCondition ctrl: controlsWithoutEnablements) {
						if (ctrl.id==null || ctrl.condition!=null) continue;
						if (!ctrl.id.equals(choice.id) || enablementID!=null) continue;
						if (ctrl.c instanceof Button) {
							Button b = (Button) ctrl.c;
							if (b.isEnabled()) {
								b.setSelection(true);
								addUISelection(ctrl.id,page);
								set = true;
							}
						}
						break;
					}
			}
			if (set) break;
		}
		return set;
	}

	
	public boolean evaluateConditionID(String conditionID) {
		// Order of checks: a null id, or no wizard info, is true. A selected id is true unless its
		// recorded page is hidden. A registered element id that is not selected is false. Only
		// after that is the id looked up as a Condition, and an unknown id is logged and treated
		// as false. An element id therefore shadows a condition of the same name.
		if (conditionID==null || wizardInfo==null)
			return true;
		
		// selected entries are true unless their page is hidden
		if (selectedItems.containsKey(conditionID)) {
			Page page = selectedItems.get(conditionID);
			if (page!=null && !page.isPageVisible()) 
				return false;
			return true;
		}
		
		// ignore all UI element ids that have not been explicitly selected
		if (uiElementIDs.containsKey(conditionID))
		    return false;

		
		Condition c = wizardInfo.getCondition(conditionID);
		if (c==null) {
		    logError(Messages.getString("WizardUI_unknownConditionID", new Object[] { conditionID }),null); //$NON-NLS-1$
			return false;
		}
		
		// The handler gives the condition access to text fields, combo values, selection state and
		// hierarchy state. Each lookup that finds nothing is logged and returned as null or false,
		// leaving the outcome to the condition.
		return c.evaluate(new Condition.IConditionUIElementHandler() {
			public Condition findConditionByID(String id) {
				Condition c = wizardInfo.getCondition(id);
				if (c==null) {
	                logError(Messages.getString("WizardUI_unknownConditionID", new Object[] { id }),null); //$NON-NLS-1$
				}
				return c;
			}
			public String getTextFieldValue(String id) {
				String text = getEditFieldText(id);
				if (text==null) {
		            logError(Messages.getString("WizardUI_unknownTextFieldID", new Object[] { id }),null); //$NON-NLS-1$
				}
				return text;
			}
			
			public String getComboStringValue(String id) {
				String text = getRealStringValueSelected(id);
				if (text==null) {
		            logError(Messages.getString("WizardUI_unknownTextFieldID", new Object[] { id }),null); //$NON-NLS-1$
				}
				return text;
			}
			
			public Double getComboDoubleValue(String id) {
				Double text = getRealDoubleValueSelected(id);
				if (text==null) {
		            logError(Messages.getString("WizardUI_unknownTextFieldID", new Object[] { id }),null); //$NON-NLS-1$
				}
				return text;
			}
			
			// Same rule as the selected-id check above: a selection counts unless a hidden page
			// was recorded for it.
			public boolean isUIElementSelected(String id) {
				if (selectedItems.containsKey(id)) {
					Page page = selectedItems.get(id);
					if (page!=null && !page.isPageVisible()) 
						return false;
					return true;
				}
					
				if (!uiElementIDs.containsKey(id))
				    logError(Messages.getString("WizardUI_unknownUIElementID", new Object[] { id }),null); //$NON-NLS-1$

				return false;
			}
			
			// True when any selected id has containerId among its ancestors. The container's own
			// selection does not count, because the climb starts at the selected item's parent.
			public boolean childElementSelected(String containerId) {
			    if (uiElementIDs.containsKey(containerId)) {
			        // make sure a child element has been selected below containerId
    			    Set<String> keys = selectedItems.keySet();
    			    for (String selectedItem : keys)
    			    	if (isContainedBy(selectedItem, containerId))
    			    		return true;
			    } else
		            logError(Messages.getString("WizardUI_unknownUIElementID", new Object[] { containerId }),null); //$NON-NLS-1$
			    
				return false;
			}

			// Like childElementSelected, but the answer is decided by the first contained
			// selection that the key set yields: true when that item was registered without
			// children, false when it was registered with them.
			public boolean childElementLeafSelected(String containerId) {
                if (uiElementIDs.containsKey(containerId)) {
                    // make sure a child element has been selected below containerId
                    Set<String> keys = selectedItems.keySet();
                    for (String selectedItem : keys)
                        if (isContainedBy(selectedItem, containerId)) {
                            UIElementHierarchy info = uiElementIDs.get(selectedItem);
                            if (info!=null) return !info.hasChildren;
                        }
                } else
                    logError(Messages.getString("WizardUI_unknownUIElementID", new Object[] { containerId }),null); //$NON-NLS-1$
                
                return false;
            }

			// Climbs the parent chain of itemId. Example: leaf L is registered under element E,
			// and E is top-level. isContainedBy(L, E) sees parent E and returns true, while
			// isContainedBy(E, E) starts at E's null parent and returns false. A gap in the
			// registrations is logged and ends the climb with false.
			private boolean isContainedBy(String itemId, String containerId) {
			    UIElementHierarchy info = uiElementIDs.get(itemId);
			    if (info==null) {
	                logError(Messages.getString("WizardUI_missingHierarchyInformation",new Object[] { itemId }),null); //$NON-NLS-1$
	                return false;
			    }
			    
			    String selectedItemParentId = info.parentId;
			    while (selectedItemParentId!=null) {
			        if (selectedItemParentId.equals(containerId))
			            return true;
			        info = uiElementIDs.get(selectedItemParentId);
                    if (info==null) {
                        logError(Messages.getString("WizardUI_missingHierarchyInformation",new Object[] { selectedItemParentId }),null); //$NON-NLS-1$
                        break;
                    }
			        selectedItemParentId = info.parentId;
			    }

				return false;
			}

			// Delegates to doGetObjectValue, so its IllegalArgumentException reaches the condition
			// being evaluated.
			public Object getObjectValue(String uiId, String uiType) {
				return doGetObjectValue(uiId, uiType);
			}
		});
	}
	
	/**
	 * Logs only when tracing is on; otherwise errors such as unknown condition ids pass silently.
	 */
	protected void logError(String message, Throwable ex) {
		if (Tracing.DEBUG)
			Tracing.log(IStatus.ERROR, message, ex);
	}

	protected void logWarning(String message) {
		if (Tracing.DEBUG)
			Tracing.log(new Status(IStatus.WARNING, WizardUIPlugin.PLUGIN_ID, message));
	}

	/**
	 * Records id as selected under page. With a null page the selection is only recorded, and
	 * neither content help nor control states are updated. The update pass itself can change
	 * selectedItems again, for example when it rebuilds lists or combos.
	 */
	public void addUISelection(String id,Page page) {
		
		if (id==null)
			return;
		
		// if this is already selected, do not recheck the enablement
		// conditions to prevent infinite recursion.
		if (selectedItems.containsKey(id)) 
			return;
		
		selectedItems.put(id, page);
		if (page != null) {
			updateContentHelp(id, page);
			updateControlEnabledStates();
		}
	}
	
	/**
	 * Adds a selection like addUISelection, with the content help update being optional.
	 */
	public void addUISelection(String id,Page page, boolean updateContentHelp){
		
		// The first variant with the content help update made optional; control states are still
		// updated whenever page is not null.
		if (id==null)
			return;
		
		// if this is already selected, do not recheck the enablement
		// conditions to prevent infinite recursion.
		if (selectedItems.containsKey(id)) 
			return;
		
		selectedItems.put(id, page);
		if (page != null) {
			if (updateContentHelp)
				updateContentHelp(id, page);
			updateControlEnabledStates();
		}
	}
	
	/**
	 * Updates the content help and the state of all controls without changing the selection.
	 */
	public void updateAllControlEnabledStates(String id,Page page){
		
		// Refreshes the content help and every control without touching selectedItems; nothing
		// happens for a null id or a null page.
		if (id==null)
			return;
		
		if (page != null) {
				updateContentHelp(id, page);
			updateControlEnabledStates();
		}
	}
	
	void removeUISelection(String id) {
		// HashMap.remove returns the mapped page, so a selection recorded with a null page, or one
		// that is not present, is removed without an update pass.
		if (selectedItems.remove(id)!=null) 
			updateControlEnabledStates();
	}
	
	public void addSimpleUISelection(String id, Page page) {
	    
        // Unlike addUISelection, an existing entry is overwritten with the new page, and no
        // content help or control update runs here.
        if (id==null)
            return;
        
        selectedItems.put(id, page);
    }
	
    public void removeSimpleUISelection(String id) {
        // Removes the entry without any update pass.
        selectedItems.remove(id);
    }

    public boolean removeSimpleRadioSelection(String id) {
        // Clears the selection of every choice of the radio group registered under id, with no
        // update pass. Returns false when no such group is registered.
        if (radioGroupsWithEnablements!=null)
            for (RadioGroupEnablementCondition radio : radioGroupsWithEnablements)
                if (radio.ui.getId().equals(id)) {
                    // still simply remove all radio items
                    for (ElementChoice choice : radio.ui.getElementChoices())
                        selectedItems.remove(choice.id);
                    return true;
                }
        return false;
    }
    
    public boolean removeSimpleComboBoxSelection(String id) {
        // Searches the dynamic-choice controls, then the lists, then the real-value combos, and
        // clears every choice id of the first element registered under id. No update pass runs;
        // false when nothing matches.
        if (controlWithDymanicElementChoices!=null)
            for (ControlWithDymanicElementChoices control : controlWithDymanicElementChoices) 
                if (control.ui.getId().equals(id)) {
                    // still simply remove all selectable items
                    for (ElementChoice choice : control.ui.getElementChoices())
                        selectedItems.remove(choice.id);
                    return true;
                }
        
        if (listsWithEnablements!=null)
            for (ListEnablementCondition control : listsWithEnablements) 
                if (control.ui.getId().equals(id)) {
                    // still simply remove all selectable items
                    for (ElementChoice choice : control.ui.getElementChoices())
                        selectedItems.remove(choice.id);
                    return true;
                }
        
        if (controlWithRealElementChoices!=null)
            for (ControlWithRealElementChoices control : controlWithRealElementChoices.values()) 
                if (control.ui.getId().equals(id)) {
                    // still simply remove all selectable items
                    for (ElementChoice choice : control.ui.getElementChoices())
                        selectedItems.remove(choice.id);
                    return true;
                }
        return false;
                    
    }

    /**
	 * Shows the content help of the UI element or element choice with the given id on the page.
	 * @param id
	 * @param page
	 */
	void updateContentHelp(String id, Page page) {
		// Finds the element whose id is id and shows its content help, or its title when it has
		// none. Otherwise the choices and runtime-element choices of each element are handed to
		// checkChoice, which shows the help of a matching choice at any depth.
		PageInfo info = page.getPageInfo();
		ArrayList<UIElement> elements = info.getUIElements();
		boolean set = false;
		for (UIElement element : elements) {
			if (element.getId().equals(id)) {
				if (element.getContentHelp() != null) {
					page.updateContentHelp(element.getContentHelp());
					set = true;
				} else {
					page.updateContentHelp(element.getTitle());
				}
				set = true;
				break;
			} else {
			    if (element.getElementChoices()!=null || element.getRuntimeElements()!=null) {
			        if (element.getElementChoices()!=null)
			        for (ElementChoice choice : element.getElementChoices()) {
						set = checkChoice(choice, id, page);
						if (set) 
							break;
			        }
			        if (element.getRuntimeElements()!=null)
			            for (RuntimeElement runtimeElement : element.getRuntimeElements()) {
			                ArrayList<ElementChoice> choices = runtimeElement.getElementChoices();
			                if (choices!=null)
			                    for (ElementChoice choice : choices) {
			                        set = checkChoice(choice, id, page);
			                        if (set)
			                            break;
			                    }
			            }
			    }
				if (set)
					break;
			}
		}
	}

    /**
     * Returns wizard selection value for selected ID widget.
     * 
     * @param ID - Wizard's widget ID
     * @return - String Id desired component from Wizard (ID_SWITCH, e.g.) or empty space
     */
    public String getWizardSelection(String ID) {
        // Scans the selected ids that contain ID, strips ID's length from the front and keeps the
        // text before the next dot. Example: ID mode. with selected key mode.fast.on gives fast,
        // which is returned at once. A tail without a dot is kept, but the scan goes on, so the
        // last such tail in key-set order is returned. No match at all gives an empty string.
        Set<Map.Entry<String, Page>> items = selectedItems.entrySet();
        Iterator<Map.Entry<String, Page>> iterator = items.iterator();
        String selectionID = ""; //$NON-NLS-1$
        while (iterator.hasNext()) {
            Map.Entry<String, Page> entry = iterator.next();
            if (entry.getKey().contains(ID)) {
                selectionID = entry.getKey().substring(ID.length(),
                        entry.getKey().length());
                if (selectionID.contains(".")) { //$NON-NLS-1$
                    int index = selectionID.indexOf("."); //$NON-NLS-1$
                    selectionID = selectionID.substring(0, index);
                    return selectionID;
                }
            }
        }
        return selectionID;
    }
    
    /**
     * Returns parent ID (if any) for specified uiElementID.
     * 
     * @param id - Wizard's UI element ID
     * @return - ID of the parent element (or empty if none )
     */
    public String getUIElementID(String id) {

        // Empty when id is unknown; a registered top-level id returns its null parent.
        String ID = ""; //$NON-NLS-1$

        if (uiElementIDs.containsKey(id)) {
            ID = uiElementIDs.get(id).parentId;
        }
        return ID;
    }
	
	/**
	 * Shows the content help of the choice with the given id, searching the sub choices as well.
	 * @param choice
	 * @param id
	 * @param page
	 * @return set
	 */
	boolean checkChoice(ElementChoice choice, String id, Page page)
	{
		// A matching id counts as found even without content help, in which case the help already
		// shown is left unchanged. Otherwise the result is whether any sub-item matched, searched
		// recursively.
		boolean set = false;
		if (choice.id.equals(id)) {
		   	if (choice.contentHelp != null) {
			   	page.updateContentHelp(choice.contentHelp);
			}
		   	set = true;
	   } else {
	         if (choice.subItems != null) {
	        	 for (ElementChoice subChoice: choice.subItems) {
	                 set |= checkChoice(subChoice, id, page);
	        	 }
	        	 return set;
	         }
	   }

		return set; 
		
	}

    /**
     * Remember a row of the page that contains list and is disabled/enabled due to changes over the page
     * E.g. toggling Checkbox contained on the page affects list being disabled.
     * 
     * @param list
     * @param ui
     * @param page
     */
    void registerListUpdate(List list, UIElement ui, Page page) {
        // Lists are updated in registration order during each update pass.
        if (listsWithEnablements == null) {
            listsWithEnablements = new ArrayList<ListEnablementCondition>();
        }
        listsWithEnablements.add(new ListEnablementCondition(list, ui, page));
    }

    void registerControlUpdate(Control c, String enabledCondition,
            String displayCondition, UIElement ui) {
        // The id comes from ui and is null without one. A control goes into the enablement list
        // when it has an enablement condition and into the no-enablement list otherwise. It also
        // goes into the display list when it has a display condition, so one control can be
        // registered twice.
        String id = null;
        if (ui != null) {
            id = ui.getId();
        }
        if (enabledCondition != null) {
            if (controlsWithEnablements == null) {
                controlsWithEnablements = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithEnablements.add(new ControlEnablementCondition(c,
                    enabledCondition, id, ui));
        } else {
            if (controlsWithoutEnablements == null) {
                controlsWithoutEnablements = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithoutEnablements.add(new ControlEnablementCondition(c,
                    enabledCondition, id, ui));
        }

        if (displayCondition != null) {
            if (controlsWithDisplayConditions == null) {
                controlsWithDisplayConditions = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithDisplayConditions.add(new ControlEnablementCondition(c,
                    displayCondition, id, ui));
        }
    }

    void registerControlUpdate(Control c, String enabledCondition, String displayCondition, UIElement ui, String id) {
        // Same as the overload above, but with id passed in rather than taken from ui.
        if (enabledCondition != null) {
            if (controlsWithEnablements == null) {
                controlsWithEnablements = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithEnablements.add(new ControlEnablementCondition(c, enabledCondition, id, ui));
        } else {
            if (controlsWithoutEnablements == null) {
                controlsWithoutEnablements = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithoutEnablements.add(new ControlEnablementCondition(c, enabledCondition, id, ui));
        }

        if (displayCondition != null) {
            if (controlsWithDisplayConditions == null) {
                controlsWithDisplayConditions = new ArrayList<ControlEnablementCondition>();
            }
            controlsWithDisplayConditions.add(new ControlEnablementCondition(c, displayCondition, id, ui));
        }
    }

    void registerControlWithDynamicChoices(UIElement ui, Control combo,Page page) {

        // Appends in registration order, and the update pass refills the combos in that order.
        if (controlWithDymanicElementChoices == null) {
            controlWithDymanicElementChoices = new ArrayList<ControlWithDymanicElementChoices>();
        }
        ControlWithDymanicElementChoices element = new ControlWithDymanicElementChoices(ui, combo,page);
        controlWithDymanicElementChoices.add(element);
    }
	
	void registerControlWithRealElementChoices(UIElement ui, Combo combo, Page page) {
		// Keyed by the element id, so a later registration for the same id replaces the earlier
		// one.
		if (controlWithRealElementChoices == null) {
			controlWithRealElementChoices = new HashMap<String,ControlWithRealElementChoices>();
		}
		ControlWithRealElementChoices element = new ControlWithRealElementChoices(ui, combo, page);
		controlWithRealElementChoices.put(ui.getId(), element);
	}
	
    public UIElement getControlWithRealElementChoices(String ID) {
        if (controlWithRealElementChoices == null)
            return null;

        // Returns the element, not the control; null when nothing is registered under ID.
        ControlWithRealElementChoices element = controlWithRealElementChoices.get(ID);
        return element == null ? null : element.ui;
    }
    
    public Set<String> getControlWithRealElementChoices() {
        if (controlWithRealElementChoices == null)
            return null;
        
        // Returns the map's live key set, not a copy, or null before any registration.
        return controlWithRealElementChoices.keySet();
    } 

    public UIElement getControlWithDynamicChoices(String ID) {
        if (controlWithDymanicElementChoices == null)
            return null;

        // Linear search in which the first registration with a matching element id wins.
        Iterator<ControlWithDymanicElementChoices> iterator = controlWithDymanicElementChoices.iterator();
        while (iterator.hasNext()) {
            ControlWithDymanicElementChoices element = iterator.next();
            if (element.ui.getId().equals(ID))
                return element.ui;
        }

        return null;
    }

	public RadioGroupEnablementCondition getRadioElementChoices(String ID) {
		if (radioGroupsWithEnablements == null)
			return null;

		// Linear search by element id that returns the whole registration, including its group
		// composite and page.
		Iterator<RadioGroupEnablementCondition> iterator = radioGroupsWithEnablements.iterator();
		while (iterator.hasNext()) {
			RadioGroupEnablementCondition element = iterator.next();
			if (element.ui.getId().equals(ID))
				return element;
		}

		return null;
	}

    public Control getControlUpdate(String ID) {
        // Searches the controls without enablement, then those with enablement, then those with
        // display conditions, and returns the control of the first entry registered under ID. A
        // control listed in two lists is found in the first of them.
        if (controlsWithoutEnablements != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithoutEnablements.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.c;
                }
            }
        }
        if (controlsWithEnablements != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithEnablements.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.c;
                }
            }
        }
        if (controlsWithDisplayConditions != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithDisplayConditions.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.c;
                }
            }            
        }
        return null;
    }

    public UIElement getElementUpdate(String ID) {
        // Same search order as getControlUpdate, returning the UIElement of the first match, which
        // is null for controls registered without one.
        if (controlsWithoutEnablements != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithoutEnablements.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.ui;
                }
            }
        }
        if (controlsWithEnablements != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithEnablements.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.ui;
                }
            }
        }
        if (controlsWithDisplayConditions != null) {
            Iterator<ControlEnablementCondition> iterator = controlsWithDisplayConditions.iterator();
            while (iterator.hasNext()) {
                ControlEnablementCondition ctrl = iterator.next();
                if ((ctrl.id != null) && ctrl.id.equals(ID)) {
                    return ctrl.ui;
                }
            }            
        }
        return null;
    }

	/**
	 * register a store choices in memory in addition to the UI.
	 */
	void registerStoreDymanicElementChoices(String uiID, ArrayList<ElementChoice> elementChoices) {

		// Stores the list itself under uiID, replacing any earlier list;
		// getStoreDymanicElementChoices returns that same list.
		if (storeDymanicElementChoices == null) {
			storeDymanicElementChoices = new HashMap<String, ArrayList<ElementChoice>>();
		}
		storeDymanicElementChoices.put(uiID, elementChoices);

	}
	
	public ArrayList<ElementChoice> getStoreDymanicElementChoices(String ID) {

		if (storeDymanicElementChoices == null)
			return null;

		return storeDymanicElementChoices.get(ID);
	}

	/**
	 * Adds enablement condition for a wizard tree item
	 * 
	 * @param treeItem
	 * @param enabledCondition
	 * @param id
	 */
	void registerTreeItemUpdate(WizardTreeItem treeItem,
			String enabledCondition, String id) {
		
		// Appends the item unless the loop below finds an entry with the same id, in which case
		// the earlier entry and its condition are kept. The empty-list branch behaves the same as
		// the not-found case.
		if (wizardTreeItemEnablementCondition == null) {
			wizardTreeItemEnablementCondition = new ArrayList<WizardTreeItemEnablementCondition>();
		}
		
		// add treeItem if there is no other item
		if (wizardTreeItemEnablementCondition.size() == 0) {
			wizardTreeItemEnablementCondition
					.add(new WizardTreeItemEnablementCondition(treeItem,
							enabledCondition, id));
		} else {
			// has treeItem already been added?

			boolean treeItemFound = false;
			for (int index = 0; index < wizardTreeItemEnablementCondition
					.size(); index++) {
				if (wizardTreeItemEnablementCondition.get(index).id == treeItem.id) {
					// treeItem already in list
					treeItemFound = true;
					break;
				}
			}
			if (!treeItemFound) {
				wizardTreeItemEnablementCondition
						.add(new WizardTreeItemEnablementCondition(treeItem,
								enabledCondition, id));
			}
		}
	}
	
	void registerUIElement(String id,String parentID, boolean hasChildren) {
		// A duplicate id is logged and then overwritten, so the last registration decides the
		// parent and the child flag.
		if (uiElementIDs.containsKey(id))
		    logError(Messages.getString("WizardUI_duplicateUIElementID", new Object[] { id }),null); //$NON-NLS-1$
		uiElementIDs.put(id, new UIElementHierarchy(parentID,hasChildren));
	}

	void registerRadioGroupWithEnablements(Composite c, UIElement e,Page p) {
		if (radioGroupsWithEnablements == null) {
			radioGroupsWithEnablements = new ArrayList<RadioGroupEnablementCondition>();
		}
		radioGroupsWithEnablements.add(new RadioGroupEnablementCondition(c, e,p));		
	}

	void registerEditField(Text editText, String id) {
		// A later Text registered for the same id replaces the earlier one.
		editTexts.put(id, editText);
	}

	void registerCombo(Combo comboBox, String id) {
		comboBoxes.put(id, comboBox);
	}
	
	
	void registerTree(Tree tree, String elementUIId) {
		// Trees are stored under the id of the element they show. Tree-item updates climb the
		// registered parent ids until one of them names a tree here.
		treesPool.put(elementUIId, tree);
	}
	
	public Text getEditFieldById(String ID) {
		return editTexts.get(ID);
	}

	public Combo getComboBoxById(String ID) {
		return comboBoxes.get(ID);
	}
	
	public void  setCheckBox(String ID,boolean newValue) {
		// Finds the first entry registered under ID in the no-enablement, enablement and display
		// lists, in that order, and lets DynamicCheckBoxElementChoicesLoader set the value on that
		// element's page. An unknown ID does nothing, and a WizardException is printed rather than
		// passed on.
		DynamicCheckBoxElementChoicesLoader checkButtonClass = new DynamicCheckBoxElementChoicesLoader();
		
		try {
			Iterator<ControlEnablementCondition> iterator = controlsWithoutEnablements == null ? null : controlsWithoutEnablements.iterator();
			while (iterator != null && iterator.hasNext()) {
				ControlEnablementCondition element = iterator.next();
				if ((element.id != null) && element.id.equals(ID)) {
					checkButtonClass.setCheckBoxValue(this, element.ui.getPage(), ID,newValue);
					return;
				}
			}
			 iterator = controlsWithEnablements == null ? null : controlsWithEnablements.iterator();
			while (iterator != null && iterator.hasNext()) {
				ControlEnablementCondition element = iterator.next();
				if ((element.id != null) && element.id.equals(ID)) {
					checkButtonClass.setCheckBoxValue(this, element.ui.getPage(), ID,newValue);
					return;
				}
			}
			 iterator = controlsWithDisplayConditions == null ? null : controlsWithDisplayConditions.iterator();
			while (iterator != null && iterator.hasNext()) {
				ControlEnablementCondition element = iterator.next();
				if ((element.id != null) && element.id.equals(ID)) {
					checkButtonClass.setCheckBoxValue(this, element.ui.getPage(), ID,newValue);
					return;
				}
			}
		} catch (WizardException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getEditFieldUIElementID(Text editText) {
		// Reverse lookup by equals over all registered widgets; null when the widget is not
		// registered.
		Set<String> keys = editTexts.keySet();
		for (String key : keys) {
			Text value = editTexts.get(key);
			if (value.equals(editText))
				return key;
		}
		
		return null;
	}
	
	void registerVirtualEditField(String text, String id) {
		virtualEditTexts.put(id, text);
	}
	
	public void refreshTreeSelections(String Id) {
		// get the element's parent id
		UIElementHierarchy elem = uiElementIDs.get(Id);
		// Id is a tree item id whose registered parent is the element id of a tree. Every
		// top-level item of that tree, and every descendant carrying data, gets its check mark
		// from selectedItems.
		if (elem != null) {
			Tree parentTree = treesPool.get(elem.parentId);
			if (parentTree != null) {
				TreeItem[] items = parentTree.getItems();
				for (TreeItem itm : items) {			
					refreshTreeNode(itm);
				} 
			}
		}		
	}
	
	public void refreshTreeNode(TreeItem itm) {
		// An item is checked exactly when its WizardTreeItem id is selected, and unchecked when it
		// carries no data. Children without data are not visited.
		if (itm.getData() != null) {
			if (selectedItems.containsKey(((WizardTreeItem) itm.getData()).id)) {
				itm.setChecked(true);
			} else {
				itm.setChecked(false);
			}
		} else {
			itm.setChecked(false);
		}
		for (TreeItem subItem : itm.getItems()) {
			if (subItem.getData() != null) {
				refreshTreeNode(subItem);
			}
		}
		
	}
	
	public String getEnablementConditionByUiId(String id) {
		// Returns the condition of the first enablement entry registered under id; null when there
		// is none or the list was never created.
		if (controlsWithEnablements != null) {
			for (ControlEnablementCondition condition : controlsWithEnablements) {
				String controlId = condition.id;
				if (id.equals(controlId))
					return condition.condition;
			}
		}
		return null;
	}
	
	public String getDisplayConditionByUiId(String id) {
		// Same lookup over the display-condition entries.
		if (controlsWithDisplayConditions != null) {
		      for (ControlEnablementCondition condition : controlsWithDisplayConditions) {
			      String controlId = condition.id;
			      if (id.equals(controlId))
			      return condition.condition;
		      }
  		}
	  return null;
	}

	/**
	 * Method is called whenever selection state changes in a wizard page.
	 * This will be able to update all controls with an UIElement currently,
	 * i.e. all controls with real elements managed by this class.
	 */
    private void updateControlEnabledStates() {

        // One pass evaluates, in this order, control enablement, radio groups, lists, display
        // conditions, tree items and dynamic combos. Only a list whose contents changed asks for
        // another pass, because its new selection can change conditions evaluated earlier in the
        // pass. The loop ends once a pass changes no list, and the tree and combo phases change
        // selectedItems without requesting another pass.
        boolean requireAnotherUpdate = true;
        while (requireAnotherUpdate) {
            requireAnotherUpdate = false;

            if (controlsWithEnablements != null) {
                Iterator<ControlEnablementCondition> iterator = controlsWithEnablements.iterator();
                while (iterator.hasNext()) {
                    ControlEnablementCondition ctrl = iterator.next();
                    // Page.enableControlWithNotify receives the result for every entry on every
                    // pass, not only for entries whose result changed.
                    boolean enabled = evaluateConditionID(ctrl.condition);
                    Page.enableControlWithNotify(ctrl.c, enabled);
                }
            }
            if (radioGroupsWithEnablements != null) {
                Iterator<RadioGroupEnablementCondition> iterator = radioGroupsWithEnablements.iterator();
                while (iterator.hasNext()) {
                    RadioGroupEnablementCondition radioGrp = iterator.next();
                    // The selection of each group is rebuilt with this priority: the button
                    // selected before the pass, then a button whose choice's default condition
                    // holds, then the first enabled button. Example: with no button selected and
                    // the second choice's isDefaultValueID true, the second button is selected
                    // even if the first is enabled.
                    Button defaultChoice = null;
                    Button currentChoice = null;
                    Button firstEnabledChoice = null;
                    int index = 0;
                    for (Control c : radioGrp.group.getChildren()) {
                        if (c instanceof Button) {
                            // set defaultChoice (if defined)
                            Button button = (Button) c;
                            if (radioGrp.ui.getElementChoices() != null) {
                                ElementChoice choice = radioGrp.ui.getElementChoices().get(index);
                                // A default only counts when the button text equals the choice
                                // name at the same position and the choice's default condition
                                // holds; a later match replaces an earlier one.
                                if (button.getText().equals(choice.name)
                                        && (choice.isDefaultValueID != null)
                                        && evaluateConditionID(choice.isDefaultValueID)) {
                                    defaultChoice = button;
                                }
                            }
                            // check for the current choice
                            if (button.getSelection()) {
                                currentChoice = button;
                            }
                            // check for first enabled item
                            if (firstEnabledChoice == null) {
                                if (button.isEnabled()) {
                                    firstEnabledChoice = button;
                                }
                            }
                            // unselect as selection is only restored below if
                            // currentChoice != null
                            ((Button) c).setSelection(false);
                            // index counts Button children only, so other children in the group do
                            // not shift the pairing with choices.
                            index++;
                        }
                    }
                    if (currentChoice != null) {
                        currentChoice.setSelection(true);
                    } else if (defaultChoice != null) {
                        defaultChoice.setSelection(true);
                    } else if (firstEnabledChoice != null) {
                        firstEnabledChoice.setSelection(true);
                    }
                }
            }
            if (listsWithEnablements != null) {
                Iterator<ListEnablementCondition> iterator = listsWithEnablements.iterator();
                while (iterator.hasNext()) {
                    boolean changed = false;

                    ListEnablementCondition ctrl = iterator.next();
                    // The current list selection, by item text, taken before the list is rebuilt
                    // so that it can be restored afterwards.
                    java.util.List<?> selection = Arrays.asList(ctrl.list.getSelection());
                    ArrayList<String> newList = new ArrayList<String>();
                    ArrayList<String> newListIDs = new ArrayList<String>();
                    ArrayList<String> toRemoveList = new ArrayList<String>();
                    ArrayList<String> toRemoveListID = new ArrayList<String>();
                    Page page = ctrl.page;
                    ArrayList<ElementChoice> choices = ctrl.ui.getElementChoices();
                    for (ElementChoice choice : choices) {
                        // A choice with an enablement condition is kept only while the condition
                        // holds, and its selection state is copied into selectedItems under the
                        // list's page. A choice without a condition is always kept, and its
                        // selection state is not touched here.
                        if (choice.enablementConditionID != null) {
                            boolean enabled = evaluateConditionID(choice.enablementConditionID);
                            if (enabled) {
                                newList.add(choice.name);
                                // check if it is to add to list
                                changed |= ctrl.list.indexOf(choice.name) == -1;
                                newListIDs.add(choice.id);
                                if (selection.contains(choice.name)) {
                                    selectedItems.put(choice.id, page);
                                } else {
                                    selectedItems.remove(choice.id);
                                }
                            } else {
                                // A choice whose condition no longer holds is deselected, and it
                                // is marked for removal only if the list still shows its name.
                                selectedItems.remove(choice.id);
                                // Check if to remove from list
                                if (ctrl.list.indexOf(choice.name) != -1) {
                                    toRemoveList.add(choice.name);
                                    toRemoveListID.add(choice.id);
                                }
                            }
                        } else {
                            newList.add(choice.name);
                            newListIDs.add(choice.id);
                        }
                    }
                    // select the first available item if nothing is selected
                    if (selection.size() == 0 && newListIDs.size() > 0) {
                        // This happens only when nothing is shown as selected: the first kept id
                        // becomes selected, and row 0 of the list as it stands is highlighted.
                        selectedItems.put(newListIDs.get(0), page);
                        ctrl.list.select(0);
                    }
                    // list items that shall no longer be in list require an update
                    for (int i = 0; i < toRemoveList.size(); i++) {
                        // A marked name that no kept choice shares forces a rebuild; a name also
                        // kept under another choice does not.
                        if (!newList.contains(toRemoveList.get(i))) {
                            changed = true; // trigger list update
                            break;
                        }
                    }
                    // Update list if flagged
                    if (changed) {
                        // A rebuilt list can change conditions evaluated earlier in the pass, so
                        // the whole pass is repeated. Names are selected again by text, and a name
                        // that is no longer present gives index -1.
                        requireAnotherUpdate = true;
                        ctrl.list.setItems(newList.toArray(new String[0]));
                        // Select all selected items
                        int[] indices = new int[selection.size()];
                        for (int i = 0; i < indices.length; i++)
                            indices[i] = ctrl.list.indexOf((String) selection
                                    .get(i));
                        ctrl.list.select(indices);
                    }
                }
            }
            if (controlsWithDisplayConditions != null) {
                Iterator<ControlEnablementCondition> iterator = controlsWithDisplayConditions
                        .iterator();
                // Every display-conditioned control is collected, whether its visibility changed
                // or not.
                ArrayList<Control> changed = new ArrayList<Control>();
                while (iterator.hasNext()) {
                    ControlEnablementCondition ctrl = iterator.next();
                    boolean visible = evaluateConditionID(ctrl.condition);
                    // The layout data must be GridData; exclude keeps a hidden control from taking
                    // space in its parent's grid.
                    ctrl.c.setVisible(visible);
                    ((GridData) ctrl.c.getLayoutData()).exclude = !visible;
                    changed.add(ctrl.c);
                }
                // One layout of all their ancestors up to the shell, once every control is set, so
                // a group is sized with its boxes shown or hidden.
                if (!changed.isEmpty())
                    changed.get(0).getShell().layout(changed.toArray(new Control[0]));
            }
            // Tree phase: each registered tree item is added to or removed from its parent node's
            // sub-items according to its condition, and the tree that shows that parent is found
            // through treesPool.
            if (wizardTreeItemEnablementCondition != null) {
                Iterator<WizardTreeItemEnablementCondition> iterator = wizardTreeItemEnablementCondition.iterator();
                while (iterator.hasNext()) {
                    WizardTreeItemEnablementCondition ctrl = iterator.next();
                    // A null condition is forced to false, so such an item is always handled as
                    // one to remove.
                    boolean enablementCondition = evaluateConditionID(ctrl.condition);
                    if (ctrl.condition == null) {
                        enablementCondition = false; 
                    }
                    boolean redrawTree = false;
                    // Removal path. Every node under the parent, except a node that is itself the
                    // item, loses any sub-item with the item's id. When a node loses one, the
                    // selections of the item, its remaining siblings and the node are cleared with
                    // their content help emptied, the tree's selection listeners are notified, and
                    // the node's SWT children are rebuilt from the remaining sub-items.
                    if (!enablementCondition) {
                        // item is already deleted (or not yet added)
                        if (ctrl.treeItem.parent == null) {
                            continue;
                        }
                        String parentId = ctrl.treeItem.parent.id;
                        // A parent without a registration is skipped, since its tree cannot be
                        // located.
                        if (uiElementIDs.containsKey(parentId)) {
                            UIElementHierarchy elem = uiElementIDs.get(parentId);
                            // The tree is first looked up under the parent's own parent id, and
                            // the climb below only runs when that lookup fails.
                            Tree parentTree = treesPool.get(elem.parentId);
                            String pId = parentId;

                            try {
                                // This climbs the registered parents until one of them owns a Tree
                                // in treesPool. A break in the chain is logged, and the item is
                                // left as it is.
                                while (parentTree == null) {
                                    elem = uiElementIDs.get(pId);
                                    if (elem == null) {
                                        throw new Exception(Messages.getString("WizardUI_ElementNotFound", new Object[] { pId })); //$NON-NLS-1$
                                    }
                                    if (elem.parentId == null) {
                                        throw new Exception(Messages.getString("WizardUI_NoValidParent", new Object[] { parentId })); //$NON-NLS-1$
                                    }
                                    parentTree = treesPool.get(elem.parentId);                                
                                    pId = elem.parentId;
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                                continue;
                            }
                            TreeItem[] children = null;
                            // Without a climb, the tree's top-level items are searched directly.
                            // After a climb, the children of the node whose id is the parent id
                            // are searched, and that node is found by getMatchingNode.
                            if (pId == parentId) 
                                children = parentTree.getItems();
                            else {
                                TreeItem[] items = parentTree.getItems();
                                children = getMatchingNode(items, parentId).getItems();
                            }
                            for (int index = 0; index < children.length; index++) {
                                WizardTreeItem treeRoot = (WizardTreeItem) children[index].getData();
                                redrawTree = false;
                                if (!treeRoot.id.equals(ctrl.id)) {
                                    ArrayList<WizardTreeItem> subItems = treeRoot.subItems;

                                    ArrayList<WizardTreeItem> newsubItems = new ArrayList<WizardTreeItem>();
                                    for (int subItemsIndex = 0; subItemsIndex < subItems.size(); subItemsIndex++) {
                                        if (!subItems.get(subItemsIndex).id.equals(ctrl.id)) {
                                            newsubItems.add(subItems.get(subItemsIndex));
                                        } else {
                                            redrawTree = true;
                                        }
                                    }                          
                                    // Each selection event goes out as an empty Event, so
                                    // listeners get no item in it.
                                    if (selectedItems.get(ctrl.id) != null && redrawTree) {
                                        selectedItems.get(ctrl.id).updateContentHelp(""); //$NON-NLS-1$
                                        selectedItems.remove(ctrl.id);
                                        parentTree.notifyListeners(SWT.Selection, new Event());

                                    }
                                    // the child is removed, so the selections below the parent are reset
                                    if (redrawTree) {
                                        for (int subItemsIndex = 0; subItemsIndex < subItems.size(); subItemsIndex++) {
                                            // Only siblings that stay are cleared here; the
                                            // removed item's own selection was cleared above.
                                            if (!subItems.get(subItemsIndex).id.equals(ctrl.id) && selectedItems.get(subItems.get(subItemsIndex).id) != null) {
                                                selectedItems.get(subItems.get(subItemsIndex).id).updateContentHelp("");//$NON-NLS-1$
                                                selectedItems.remove(subItems.get(subItemsIndex).id);
                                            }
                                        }
                                        if (selectedItems.get(treeRoot.id) != null) {
                                            Event e = new Event();
                                            e.item = children[index];
                                            children[index].setChecked(false);
                                            parentTree.notifyListeners(SWT.Selection, new Event());
                                            selectedItems.get(treeRoot.id).updateContentHelp(""); //$NON-NLS-1$
                                            selectedItems.remove(treeRoot.id);
                                        } 

                                        // The WizardTreeItem model is updated before the SWT items
                                        // are rebuilt. Each new TreeItem gets its model item as
                                        // data and its name as text at the same index.
                                        treeRoot.subItems = newsubItems;
                                        children[index].removeAll(); // TODO: keep status of the wizard tree item
                                        children[index].setData(treeRoot);
                                        for (int i = 0; i < treeRoot.subItems.size(); i++) {
                                            TreeItem treeSubItem = new TreeItem(children[index], SWT.NONE, i);
                                            treeSubItem.setData(treeRoot.subItems.get(i));                                  
                                            treeSubItem.setText(treeRoot.subItems.get(i).name);

                                        }
                                    } 
                                } else {
                                    // A node that is itself the item is not changed.
                                    redrawTree = true;
                                }
                            } 
                            // After the children are handled, the tree's top item is expanded
                            // through its viewer, so the tree must carry a TreeViewer under
                            // Page.WIDGET_DATA_VIEWER.
                            TreeItem topTreeItem = parentTree.getTopItem();
                            if (topTreeItem != null) {
                                ((TreeViewer) parentTree.getData(Page.WIDGET_DATA_VIEWER)).setExpandedState(topTreeItem.getData(), true);
                            }
                        }
                        continue;
                    } else {
                        // item is already added (or deleted)
                        if (ctrl.treeItem.parent == null) {
                            continue;
                        }
                        String parentId = ctrl.treeItem.parent.id;
                        // Addition path: redrawTree starts true and is cleared when the parent
                        // node already lists the item, in which case the rebuild is skipped.
                        redrawTree = true;
                        if (uiElementIDs.containsKey(parentId)) {
                            // Child is to be added so rebuild the complete parent sub tree
                            UIElementHierarchy elem = uiElementIDs.get(parentId);
                            Tree parentTree = treesPool.get(elem.parentId);
                            String pId = parentId;
                            try {
                                while (parentTree == null) {
                                    elem = uiElementIDs.get(pId);
                                    if (elem == null)
                                        throw new Exception(Messages.getString("WizardUI_ElementNotFound", new Object[] { pId })); //$NON-NLS-1$
                                    if (elem.parentId == null)
                                        throw new Exception(Messages.getString("WizardUI_NoValidParent", new Object[] { parentId })); //$NON-NLS-1$
                                        parentTree = treesPool.get(elem.parentId);                                
                                        pId = elem.parentId;
                                    }
                            } catch (Exception e) {
                                Logger.log(e);
                                continue;
                            }
                            TreeItem[] children = null;
                            if (pId == parentId) {
                                children = parentTree.getItems();
                            } else {
                                TreeItem[] items = parentTree.getItems();
                                children = getMatchingNode(items, parentId).getItems();
                            }
                            for (int index = 0; index < children.length; index++) {
                                WizardTreeItem treeRoot = (WizardTreeItem) children[index].getData();
                                if (treeRoot != null) {
                                    // Only the node whose id is the parent id receives the item;
                                    // other nodes are skipped.
                                    if (!treeRoot.id.equals(parentId)) 
                                        continue;
                                    ArrayList<WizardTreeItem> subItems = treeRoot.subItems;
                                    ArrayList<WizardTreeItem> newsubItems = new ArrayList<WizardTreeItem>();
                                    for (int subItemsIndex = 0; subItemsIndex < subItems.size(); subItemsIndex++) {
                                        if (subItems.get(subItemsIndex).id.equals(ctrl.id)) {
                                            redrawTree = false;
                                            break;
                                        }
                                        newsubItems.add(subItems.get(subItemsIndex));
                                    }
                                    if (!redrawTree) {
                                        break;
                                    }
                                    // The item is inserted and the sub-items are sorted with
                                    // TreeItemDigitsComparator, so its position follows that
                                    // comparator's ordering rather than the order of registration.
                                    newsubItems.add(ctrl.treeItem);
                                    TreeItemDigitsComparator comparator = new TreeItemDigitsComparator();
                                    Collections.sort(newsubItems, comparator);
                                    treeRoot.subItems = newsubItems;
                                    children[index].removeAll(); // TODO: keep status of the wizard tree item
                                    children[index].setData(treeRoot);
                                    for (int i = 0; i < treeRoot.subItems.size(); i++) {
                                        TreeItem treeSubItem = new TreeItem(children[index], SWT.NONE, i);
                                        treeSubItem.setData(treeRoot.subItems.get(i));                                  
                                        treeSubItem.setText(treeRoot.subItems.get(i).name);
                                    }
                                    // After an insertion, every selection below the parent and the
                                    // parent's own selection are cleared with their content help
                                    // emptied, so the rebuilt subtree starts unselected.
                                    for (int subItemsIndex = 0; subItemsIndex < newsubItems.size(); subItemsIndex++) {
                                        if (selectedItems.get(newsubItems.get(subItemsIndex).id) != null) {
                                            selectedItems.get(newsubItems.get(subItemsIndex).id).updateContentHelp(""); //$NON-NLS-1$
                                            selectedItems.remove(newsubItems.get(subItemsIndex).id);
                                        }
                                    }
                                    if (selectedItems.get(treeRoot.id) != null) {
                                        Event e = new Event();
                                        e.item = children[index];
    							children[index].setChecked(false);
                                        parentTree.notifyListeners(SWT.Selection, new Event());
                                        selectedItems.get(treeRoot.id).updateContentHelp(""); //$NON-NLS-1$
                                        selectedItems.remove(treeRoot.id);
                                    }
                                } 
                            }
                            TreeItem topTreeItem = parentTree.getTopItem();
                            if (topTreeItem != null) {
                                ((TreeViewer) parentTree.getData(Page.WIDGET_DATA_VIEWER)).setExpandedState(topTreeItem.getData(), true);
                            }
                        }
                    }
                }
            }
            // Combo phase: each combo with dynamic choices is refilled when its visible choices
            // differ from what it shows.
            if (controlWithDymanicElementChoices != null) {
                Iterator<ControlWithDymanicElementChoices> iterator = controlWithDymanicElementChoices.iterator();
                while (iterator.hasNext()) {
                    ControlWithDymanicElementChoices element = iterator.next();
                    // A null fill condition always refills, an empty one never does, and any other
                    // is evaluated.
                    if ((element.ui.getFillCondition()==null) || ((element.ui.getFillCondition().length()!=0) &&
                       evaluateConditionID(element.ui.getFillCondition()))) {
                        String defaultValue = null;

                        ArrayList<ElementChoice> choices = element.ui.getElementChoices();
                        ArrayList<ElementChoice> newList = new ArrayList<ElementChoice>();
                        // Choices hidden by their display condition are dropped. The kept ones are
                        // copies built from id, name, default condition and excludeIfOnlyOne.
                        for (ElementChoice choice : choices) {
                            if (choice.displayConditionID != null) {
                                boolean enabled = evaluateConditionID(choice.displayConditionID);
                                if (enabled) {
                                    newList.add(new ElementChoice(choice.id, choice.name, false, choice.isDefaultValueID,choice.excludeIfOnlyOne));
                                }
                            } else {
                                newList.add(new ElementChoice(choice.id, choice.name, false, choice.isDefaultValueID,choice.excludeIfOnlyOne));
                            }
                        }
                        if (element.control instanceof Combo) {
                            String[] items = ((Combo) element.control).getItems();

                            // The list passes through Page.adjustIfOnlyOneChoice before it is
                            // compared with the combo's items.
                            Page.adjustIfOnlyOneChoice(newList);
                            
                            boolean unchanged = false;
                            // The combo counts as unchanged only when it shows the same names in
                            // the same order; otherwise it is refilled.
                            if (items.length == newList.size()) {
                                unchanged = true;
                                for (int i = 0; i < newList.size(); i++) {
                                    unchanged &= newList.get(i).name.equals(items[i]);
                                }
                            }
                            // All original choice ids are deselected, not just the dropped ones,
                            // before a new selection is made below.
                            if (!unchanged) {
                                // clear all the ElementChoice IDs in selectedItems
                                for (int i=0;i<choices.size();i++) {
                                    ElementChoice choice = choices.get(i);
                                    selectedItems.remove(choice.id);
                                }
                                ((Combo) element.control).removeAll();
                                int i = 0;
                                // The default index comes from the element's default id, replaced
                                // by any item whose default condition holds, with the last such
                                // item winning. The special value last picks the final item, and
                                // with no match the index is 0. Example: items A, B and C with
                                // element default B give 1; if C's default condition also holds,
                                // the index is 2.
                                defaultValue = element.ui.getDefaultValue();
                                int defIndex = 0;
                                Iterator<ElementChoice> iterator2 = newList.iterator();
                                while (iterator2.hasNext()) {
                                    ElementChoice item = iterator2.next();
                                    boolean isDefaultValue = (item.isDefaultValueID == null) ? false : evaluateConditionID(item.isDefaultValueID);
                                    if (isDefaultValue) {
                                        defaultValue = item.id;
                                    }
                                    ((Combo) element.control).add(item.name);
                                    if (newList.get(i).id.equals(defaultValue)) {
                                        defIndex = i;
                                    }
                                    i++;
                                }
                                if ((defaultValue != null) && defaultValue.equals("last")) { //$NON-NLS-1$
                                    defIndex = i - 1;
                                }
                                ((Combo) element.control).select(defIndex);
                                // A single item is selected regardless of the default; otherwise
                                // the item at the default index is selected.
                                if (newList.size() > 0) {      
                                    
                                    // check for single entry, then select this entry
                                    if (newList.size()==1)
                                        selectedItems.put(newList.get(0).id, element.page);
                                    else
                                        selectedItems.put(newList.get(defIndex).id, element.page);
                                    
                                    // pass a generic widget create event to make sure we
                                    // update the content help for that widget, as it can be the only
                                    // one disabled for the possible selection. 
                                    Event e = new Event();
                                    e.data = "WIZARD_WIDGET_CREATED"; //$NON-NLS-1$
                                    ((Combo) element.control).notifyListeners(SWT.Selection, e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    TreeItem getMatchingNode(TreeItem[] items, String nodeId) {
        // Depth-first search through the items and their descendants for the node whose data id is
        // nodeId; null when none is found. Every visited item must carry a WizardTreeItem as data.
        TreeItem item = null;
        for (int index = 0; index < items.length; index++) {
            WizardTreeItem wti = (WizardTreeItem) items[index].getData();
            if (wti.id == nodeId) {
                return items[index];
            } else {
                item = getMatchingNode(items[index].getItems(), nodeId);
                if (item != null) {
                    break;
                }
            }
            
        }
        return item;
    }

	public void setOriginalProject(IResource project) {
		// The project passed to dynamic variable resolvers; it is only stored here.
		origProject  = project;
	}

	public IResource getOriginalProject() {
		return origProject;
	}
 }
