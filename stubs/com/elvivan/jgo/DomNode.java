// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A node of a saved file's DOM tree. */
public class DomNode {
    final Node node;

    DomNode(Node node) {
        this.node = node;
    }

    static DomNode wrap(Node node) {
        if (node == null)
            return null;
        return (node instanceof Element) ? new DomElement((Element)node) : new DomNode(node);
    }

    public DomNode getNextSibling() {
        return wrap(node.getNextSibling());
    }
}
