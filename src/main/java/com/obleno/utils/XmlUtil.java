/*
 * Static helpers that read attributes, text content, child tag names, nested elements and lists of
 * them out of DOM elements. Most lookups go through getElementsByTagName, which searches all
 * descendants, not only direct children, and the text readers share getCharacterDataFromElement.
 * Missing input or a failed mandatory check is mostly reported through Awp.error and answered with
 * null; getNodesXMLContent reports a null element through Awp.debug instead.
 * getCharacterDataFromElement gives an empty string and getExtenstions an empty list rather than
 * null.
 */
package com.obleno.utils;

import com.obleno.debug.Awp;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {
    public static final String ERROR_MUSTHAVE_THEATTR = null;

    /**
     * Optional lookup: an absent or empty attribute returns null with no error message.
     */
    public static String checkForAttribute(Element element, String attributeName) {
        return checkForAttribute(element, attributeName, false);
    }

    public static String checkForAttribute(Element element, String attributeName, boolean mandatory) {
        // A null element is reported and returns null whatever mandatory is.
        if (element == null) {
            if (mandatory) {
                Awp.error("null xml");
                return null;
            } else {
                Awp.error("null xml");
                return null;
            }
        } else {
            // DOM getAttribute returns an empty string for a missing attribute, so missing and
            // empty are both treated as absent and become null.
            String attribute = element.getAttribute(attributeName);
            if (attribute != null && !attribute.equals("")) {
                return attribute;
            } else {
                // Only the mandatory form reports the missing attribute; both forms return null.
                if (mandatory) {
                    Awp.error("NodeName " + element.getNodeName() + " should contain attribute: " + attributeName);
                }

                return null;
            }
        }
    }

    /**
     * Convenience overloads that pack the allowed tag names into an array.
     */
    public static String childNodeIs(Element parent, boolean mandatory, String name1, String name2) {
        return childNodeIs(parent, mandatory, new String[]{name1, name2});
    }

    public static String childNodeIs(Element parent, boolean mandatory, String name1, String name2, String name3) {
        return childNodeIs(parent, mandatory, new String[]{name1, name2, name3});
    }

    public static String childNodeIs(Element parent, boolean mandatory, String[] sg) {
        if (parent != null) {
            Element element = null;

            // The loop keeps overwriting element, so the last element child (node type 1) is the
            // one checked; text and comment children are passed over.
            for (int i = 0; i < parent.getChildNodes().getLength(); ++i) {
                if (parent.getChildNodes().item(i).getNodeType() == 1) {
                    element = (Element) parent.getChildNodes().item(i);
                }
            }

            // With no element child at all, an error is reported even when mandatory is false.
            if (element == null) {
                Awp.error(parent.getTagName() + " : node should exist");
                return null;
            } else if (!mandatory) {
                return element.getTagName();
            } else {
                for (int j = 0; j < sg.length; ++j) {
                    // Names compare ignoring case, but the element's own spelling is returned, so
                    // sg holding linear and a child tagged Linear gives Linear.
                    if (sg[j].equalsIgnoreCase(element.getTagName())) {
                        return element.getTagName();
                    }
                }

                Awp.error("node should be one of the following" + Arrays.toString(sg));
                return null;
            }
        } else {
            Awp.error("xml is null");
            return null;
        }
    }

    public static String getCharacterDataFromElement(Element element) {
        if (element == null) {
            // A null element gives an empty string rather than null, so callers can trim the
            // result without a null check.
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            NodeList childNodes = element.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); ++i) {
                Node node = childNodes.item(i);
                // Node types 3, 4 and 8 are text, CDATA and comment, so comment text is appended
                // too; any other child, such as an element, is skipped with a message on standard
                // error.
                if (node.getNodeType() != 3 && node.getNodeType() != 4 && node.getNodeType() != 8) {
                    System.err.println("Mixed content! Skipping child element " + node.getNodeName());
                } else {
                    buffer.append(node.getNodeValue());
                }
            }

            return buffer.toString();
        }
    }

    public static ArrayList<Element> getExtenstions(Element extension, String theAtt) {
        // The same list is returned on every path, so callers get an empty list on null input,
        // never null.
        ArrayList list = new ArrayList();
        if (extension != null) {
            NodeList extensionNodes = getNodesXMLContent(extension, "Extension", true);
            if (extensionNodes == null) {
                Awp.error("No Extenstion tags were found!");
                return list;
            }

            // For each Extension descendant, the first theAtt element inside it is taken, or
            // failing that the Extension itself when its type attribute equals theAtt ignoring
            // case.
            for (int i = 0; i < extensionNodes.getLength(); ++i) {
                Element extensionElement = (Element) extensionNodes.item(i);
                if (extensionElement != null && extensionElement.getElementsByTagName(theAtt).getLength() > 0) {
                    Awp.debug("new extension found:" + theAtt);
                    list.add(extensionElement.getElementsByTagName(theAtt).item(0));
                } else if (extensionElement != null && extensionElement.getAttribute("type").equalsIgnoreCase(theAtt)) {
                    Awp.debug("new extension found::" + theAtt);
                    list.add(extensionElement);
                }
            }

            return list;
        } else {
            Awp.error("There is no Extension tag was provided");
            return list;
        }
    }

    public static int getInt(String value) {
        // Null or blank text counts as 0; any other text goes to Integer.parseInt as given, so
        // non-numeric text throws NumberFormatException.
        return value != null && !value.trim().equals("") ? Integer.parseInt(value) : 0;
    }

    public static String getNodeSimpleValue(Element theElem, String theAtt) {
        return getNodeSimpleValue(theElem, theAtt, false);
    }

    public static String getNodeSimpleValue(Element theElem, String theAtt, boolean mandatory) {
        if (theElem != null) {
            // Scans matching descendants in document order and returns the raw text of the first
            // whose trimmed text is non-empty, so an empty first tag is passed over in favour of a
            // later filled one.
            for (int i = 0; i < theElem.getElementsByTagName(theAtt).getLength(); ++i) {
                if (theElem.getElementsByTagName(theAtt).item(i).getNodeType() != 1) {
                    return null;
                }

                Node node = theElem.getElementsByTagName(theAtt).item(i);
                if (node != null && !getCharacterDataFromElement((Element) node).trim().equals("")) {
                    return getCharacterDataFromElement((Element) node);
                }
            }

            // No match, or only blank matches, gives null without an error message.
            return null;
        } else {
            Awp.error("xml should exist");
            return null;
        }
    }

    public static Element getNodeXMLContent(Element element, String tagName) {
        return getNodeXMLContent(element, tagName, false);
    }

    public static Element getNodeXMLContent(Element element, String tagName, boolean mandatory) {
        if (element != null) {
            // Only the first match decides the result: with at least one child node it is
            // returned, otherwise null, so a later match is never examined.
            for (int i = 0; i < element.getElementsByTagName(tagName).getLength(); ++i) {
                if (element.getElementsByTagName(tagName).item(i).getNodeType() != 1) {
                    continue;
                }

                Element child = (Element) element.getElementsByTagName(tagName).item(i);
                if (child != null && child.getFirstChild() != null) {
                    return child;
                }

                if (child == null && mandatory) {
                    Awp.error("xml null");
                    return null;
                }

                // A mandatory lookup reports an empty first match before returning null.
                if (mandatory && child.getFirstChild() == null) {
                    Awp.error("xml should have nodes");
                    return null;
                }

                return null;
            }
        }

        // Reached for a null element or when no tag matches, so an error is reported even for
        // optional lookups.
        Awp.error("xml must exist");
        return null;
    }
    
    public static ArrayList getNodesSimpleContent(Element noneName, String theName, boolean isMandatory) {
    	if (noneName != null) {
			NodeList nodes = noneName.getElementsByTagName(theName);

			// An empty match list is an error only when mandatory; otherwise it falls through and
			// ends as null.
			if (nodes.getLength() <= 0 && isMandatory) {
				Awp.error("node should exist[" + theName + "]");
				return null;
			} else {
				if (nodes != null) {
					// Matches with blank text are dropped, so a list of only blank tags is treated
					// like no matches.
					ArrayList answer = xmlListToStringArray(nodes);
					if (answer.size() == 0 && isMandatory) {
						Awp.error("should have at least one[" + theName + "]");
						return null;
					}
					// An empty result becomes null rather than an empty list, so callers must
					// check for null.
					if (answer.size() > 0)
						return answer;
					else
						return null;
				} else {
					return null;
				}

			}

		} else {
			Awp.error("xml is null");
			return null;
		}
    }

    public static NodeList getNodesXMLContent(Element element, String tag) {
        return getNodesXMLContent(element, tag, false);
    }

    public static NodeList getNodesXMLContent(Element element, String tag, boolean mandatory) {
        if (element != null) {
            NodeList nodes = element.getElementsByTagName(tag);
            // getElementsByTagName gives a NodeList even with no matches, so a non-null element
            // yields that list, possibly empty.
            if (nodes != null) {
                return nodes;
            }

            if (mandatory && (nodes == null || nodes.getLength() == 0)) {
                Awp.error("error " + tag + " should have nodes inside");
                return null;
            }
        } else {
            // A null element is logged at debug level only and returns null.
            Awp.debug("null xml" + "-no " + tag + " found!");
        }

        return null;
    }

    private static ArrayList<String> xmlListToStringArray(NodeList nodes) {
        ArrayList list = new ArrayList();

        for (int i = 0; i < nodes.getLength(); ++i) {
            Element el = (Element) nodes.item(i);
            // Each node is cast to Element and kept when its trimmed text is non-empty; the
            // untrimmed text is what goes into the list.
            if (!getCharacterDataFromElement(el).trim().equals("")
                    && !getCharacterDataFromElement(el).trim().equals("")) {
                list.add(getCharacterDataFromElement(el));
            }
        }

        return list;
    }
}
