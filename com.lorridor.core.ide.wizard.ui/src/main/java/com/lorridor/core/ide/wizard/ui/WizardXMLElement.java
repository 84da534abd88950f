package com.lorridor.core.ide.wizard.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Simple wrapper for use with the extension loaders.
 *
 */
public class WizardXMLElement {
    /**
     * The element's tag.
     */
    private final String             tagName;

    /**
     * The element's collection of attributes. Maps from attribute name to value. Not nulllable.
     */
    private final Map<String, String> attributes;

    /**
     * The element's child elements. Will never be null.
     */
    private WizardXMLElement[]       childElems;

    /**
     * The element's parent. May be null.
     */
    private WizardXMLElement         parent;

    /**
     * The bundle for the element.
     */
    private Bundle                   bundle;

    /**
     * Create and load an element from an extension's configuration elements.
     *
     * @param extension
     *            the extension whose config elements to use.
     * @return a newly created element containing everything from the config elements.
     */
    public static WizardXMLElement createFromConfigurationElements(final IExtension extension) {
        return new WizardXMLElement(extension);
    }

    /**
     * Create and load an element from an XML file.
     *
     * @param xmlFilePath
     *            the path of the file to load the data from
     * @param bundle
     *            the plugin that owns the file.
     * @return a newly created element containing everything from the file.
     * @throws SAXException
     *             if the method had trouble parsing the XML.
     * @throws IOException
     *             if the method had trouble reading the file.
     */
    public static WizardXMLElement createFromXMLFile(final File xmlFilePath, final Bundle bundle)
            throws SAXException, IOException {
        final XMLReader reader = XMLReaderFactory.createXMLReader();
        // Do not resolve external entities.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

        // Builds the element tree while SAX streams the file. The stack holds one entry per
        // element that has opened but not yet closed, innermost on top.
        final class ExtensionHandler extends DefaultHandler {
            class ExtStackData {
                WizardXMLElement      elem;
                ArrayList<WizardXMLElement> tempChildren;
            }

            private Stack<ExtStackData>  stack       = new Stack<ExtStackData>();
            private WizardXMLElement           rootElement = null;

            /*
             * (non-Javadoc)
             *
             * @see
             * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
             * java.lang.String, org.xml.sax.Attributes)
             */
            @Override
            public void startElement(final String uri, final String localName, final String qName,
                    final Attributes attributes) throws SAXException {
                // Each stack entry pairs an element with a growable child list, because the final
                // child count is unknown until the element's end tag.
                final ExtStackData newElem = new ExtStackData();

                final Map<String, String> attrs = new HashMap<String, String>();
                final int attrCount = attributes.getLength();
                for (int i = 0; i < attrCount; ++i) {
                    // Attributes are keyed by local name, so two attributes that differ only by
                    // namespace prefix collapse into one entry, and the later value wins.
                    final String name = attributes.getLocalName(i);
                    final String value = attributes.getValue(i);
                    attrs.put(name, value);
                }
                // This element starts with null parent and null children. Both are filled in by
                // endElement when it closes.
                newElem.elem = new WizardXMLElement(localName, attrs, bundle);
                newElem.tempChildren = new ArrayList<WizardXMLElement>();

                // If there's anything on the stack, add this element to the
                // top element's children.
                if (!stack.empty()) {
                    // Adding the child at its start tag keeps siblings in document order.
                    stack.peek().tempChildren.add(newElem.elem);
                }

                stack.push(newElem);
            }

            /*
             * (non-Javadoc)
             *
             * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String ,
             * java.lang.String , java.lang.String)
             */
            @Override
            public void endElement(final String uri, final String localName, final String qName)
                    throws SAXException {
                // SAX only delivers balanced start and end events for well-formed input, so this
                // pop always matches the entry pushed by the corresponding startElement.
                final ExtStackData newElem = stack.pop();

                // Set the childElems of the element popped from the stack.
                newElem.elem.childElems = newElem.tempChildren.toArray(new WizardXMLElement[newElem.tempChildren
                        .size()]);

                // Set the proper parents for the child elements.
                for (final WizardXMLElement child : newElem.elem.childElems) {
                    // Parents are linked only after the child list is final. Each child has
                    // already closed, because end tags arrive innermost first.
                    child.parent = newElem.elem;
                }

                // If there's nothing left on the stack, save the newly popped
                // element as the root element.
                if (stack.empty()) {
                    // Only the document element empties the stack, so this runs once per parse.
                    rootElement = newElem.elem;
                }
            }

            /**
             * Get the root element for the tree.
             *
             * @return the root element of the tree.
             */
            public WizardXMLElement getRootElement() {
                return rootElement;
            }
        }

        final ExtensionHandler saxHandler = new ExtensionHandler();
        reader.setContentHandler(saxHandler);

        // The stream is closed even when parse throws a SAXException.
        try (final FileInputStream fileStream = new FileInputStream(xmlFilePath)) {
            final InputSource input = new InputSource(fileStream);

            reader.parse(input);
        }

        return saxHandler.getRootElement();
    }

    /**
     * Create a new wizard element from an extension.
     *
     * @param extension
     *            the extension to use to create the element.
     */
    private WizardXMLElement(final IExtension extension) {
        // Save the bundle.
        final String bundleName = extension.getContributor().getName();
        // Platform.getBundle returns null if the contributor is not installed. The assert checks
        // this only when assertions are enabled.
        bundle = Platform.getBundle(bundleName);
        assert bundle != null;

        final IConfigurationElement[] elems = extension.getConfigurationElements();
        // The root built from an extension gets a fixed tag and no attributes. Its children are
        // the extension's top-level configuration elements.
        tagName = "extension";
        attributes = new HashMap<String, String>();
        childElems = new WizardXMLElement[elems.length];
        parent = null;

        for (int i = 0; i < elems.length; i++) {
            // The bundle must already be set on this object, because each child copies it from its
            // parent.
            childElems[i] = new WizardXMLElement(elems[i], this);
        }
    }

    /**
     * Create a new wizard element from a configuration element. The bundle is taken from the
     * given parent.
     *
     * @param elem
     *            the configuration element to create an Element from.
     * @param parent
     *            the parent element.
     */
    private WizardXMLElement(final IConfigurationElement elem, final WizardXMLElement parent) {
        this.tagName = elem.getName();
        final String[] attNames = elem.getAttributeNames();
        this.attributes = new HashMap<String, String>();
        this.parent = parent;
        // Every element in an extension-built tree shares the root's bundle.
        this.bundle = parent.bundle;

        for (final String att : attNames) {
            this.attributes.put(att, elem.getAttribute(att));
        }

        // Recursively load the children.
        final IConfigurationElement[] children = elem.getChildren();
        final ArrayList<WizardXMLElement> newChildren = new ArrayList<WizardXMLElement>(
                children.length);
        for (final IConfigurationElement child : children) {
            newChildren.add(new WizardXMLElement(child, this));
        }
        this.childElems = newChildren.toArray(new WizardXMLElement[newChildren.size()]);
    }

    /**
     * Used only by the SAX handler. The parent and child array stay unset until endElement assigns
     * them.
     */
    private WizardXMLElement(final String localName, final Map<String, String> attrs,
            final Bundle bundle) {
        assert localName != null && attrs != null && bundle != null;

        tagName = localName;
        attributes = attrs;
        this.bundle = bundle;
    }

    /**
     * @return the tag name for this element.
     */
    public String getName() {
        return this.tagName;
    }

    /**
     * Get all of the children of this element.
     *
     * @return the list of children of this node, or an empty list if none.
     */
    public WizardXMLElement[] getChildren() {
        // This returns the internal array, so changes made by callers alter the tree itself.
        return this.childElems;
    }

    /**
     * Convenience function for getting a named attribute.
     *
     * @param attr
     *            the attribute to extract from this element
     * @return the attribute value.
     * @throws WizardException
     *             if the attribute is missing.
     */
    public String getRequiredAttribute(final String attr) throws WizardException {
        final String value = attributes.get(attr);

        // Only an absent attribute fails. An attribute present with an empty string is returned
        // as-is.
        if (value == null) {
            // Value is required, throw an exception since we didn't find it.
            final String id = attributes.get("id");

            if (id == null) {
                // ID is also missing, this element might not have an ID,
                // but this is very unlikely. Throw a simpler exception.
                throw new WizardException(
                        Messages.getString("ExtensionLoader_missingRequiredAttr", new Object[] { attr, tagName, id })); //$NON-NLS-1$
            } else {
                // If we know the element's ID then throw a more informative
                // exception.
                throw new WizardException(Messages
                        .getString("ExtensionLoader_missingRequiredAttr_with_id", new Object[] { attr, //$NON-NLS-1$
                                tagName, id }));
            }
        }

        return value;
    }

    /**
     * Convenience function for getting an optional attribute.
     *
     * @param attr
     *            the attribute to extract from this element
     * @param defaultVal
     *            the default value to use if the attribute is missing.
     * @return the attribute value or the default value if not found.
     */
    public String getOptionalAttribute(final String attr, final String defaultVal) {
        String value = attributes.get(attr);

        // An empty string found in the map is kept. The default applies only when the key is
        // absent, and the default may itself be null.
        if (value == null) {
            // Return the default value.
            value = defaultVal;
        }

        return value;
    }

    /**
     * Convenience function that throws an exception if the element's tag name doesn't match the
     * expected value.
     *
     * @param expectedTag
     *            the expected tag
     * @throws WizardException
     *             if the tag does not match.
     */
    public void checkTag(final String expectedTag) throws WizardException {
        if (!hasTag(expectedTag)) {
            // This never returns normally, so nothing after this call runs on a mismatch.
            this.throwIllegalElementException();
        }
    }

    /**
     * Does this element have the given tag name?
     *
     * @param expectedTag
     *            the expected tag name.
     * @return true if the tag matches, false otherwise.
     */
    public boolean hasTag(final String expectedTag) {
        // The match is exact and case-sensitive. A null expectedTag throws NullPointerException.
        return expectedTag.equals(tagName);
    }

    /**
     * Convenience function for throwing an exception about an illegal element being near an element
     * that was being read.
     *
     * @return the WizardException that was thrown
     * @throws WizardException
     *             always thrown
     */
    public WizardException throwIllegalElementException() throws WizardException {
        String parentName;
        // Only a root element has no parent, so its message names the parent as unknown.
        if (parent != null) {
            parentName = parent.tagName;
        } else {
            parentName = "<unknown>"; //$NON-NLS-1$
        }

        throw new WizardException(Messages.getString(
                "ExtensionLoader_wizardException2", new Object[] { tagName, parentName })); //$NON-NLS-1$
    }

    /**
     * @return the bundle
     */
    public Bundle getBundle() {
        return bundle;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        if (attributes != null) {
            final String id = attributes.get("id");
            final String title = attributes.get("title");

            // Produces, for example, "a (b)" for id "a" and title "b". A missing id or title
            // prints as "null", for example "null (null)".
            return String.format("%s (%s)", id, title);
        } else {
            return toString();
        }
    }
}
