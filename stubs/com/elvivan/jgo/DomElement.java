// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;
import org.w3c.dom.Element;

/** An element of a saved file: an SVG element, or a class element holding an object's state. */
public class DomElement extends DomNode {
    DomElement(Element element) {
        super(element);
    }

    public void setAttribute(String name, String value) {
        ((Element)node).setAttribute(name, value);
    }

    /** The attribute's value; an absent attribute reads as "". */
    public String getAttribute(String name) {
        return ((Element)node).getAttribute(name);
    }

    public void appendChild(DomNode child) {
        node.appendChild(child.node);
    }

    public DomElement getNextSiblingElement() {
        for (DomNode n = getNextSibling(); n != null; n = n.getNextSibling())
            if (n instanceof DomElement)
                return (DomElement)n;
        return null;
    }

    public DomElement getNextSiblingJGoClassElement() {
        DomElement e = getNextSiblingElement();
        while (e != null && !e.node.getNodeName().equals(DomDoc.CLASS_ELEMENT))
            e = e.getNextSiblingElement();
        return e;
    }

    /** Sets an SVG colour attribute, and its opacity when the colour is not opaque. */
    void setColor(String name, Color c) {
        setAttribute(name, "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")");
        if (c.getAlpha() < 255)
            setAttribute(name + "-opacity", Float.toString(c.getAlpha() / 255f));
    }
}
