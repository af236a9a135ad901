// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Saves a document as one SVG file, each object in its own g element, and reads such a file back.
 * Beside its SVG, each object writes a class element for each class in its chain, from which it is
 * built again by class name; either kind of output can be switched off. One DomDoc writes or reads
 * one file.
 */
public class DomDoc {
    static final String CLASS_ELEMENT = "jgo:class";

    private record Reference(JGoObject object, String attribute, String id) {
    }

    private final Document dom = newBuilder().newDocument();
    private boolean generateJGoXML = true;
    private boolean generateSVG = true;
    private final Map<Object, String> ids = new IdentityHashMap<>();
    private final Map<String, Object> objectsById = new HashMap<>();
    private final List<Reference> references = new ArrayList<>();

    private static DocumentBuilder newBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean JGoXMLOutputEnabled() {
        return generateJGoXML;
    }

    public boolean SVGOutputEnabled() {
        return generateSVG;
    }

    public boolean isGenerateJGoXML() {
        return generateJGoXML;
    }

    public void setGenerateJGoXML(boolean generate) {
        generateJGoXML = generate;
    }

    public void setGenerateSVG(boolean generate) {
        generateSVG = generate;
    }

    public DomElement createElement(String tag) {
        return new DomElement(dom.createElement(tag));
    }

    DomNode createTextNode(String text) {
        return new DomNode(dom.createTextNode(text));
    }

    /** Appends to parent the element that holds the state of one class of an object. */
    public DomElement createJGoClassElement(String className, DomElement parent) {
        DomElement e = createElement(CLASS_ELEMENT);
        e.setAttribute("name", className);
        parent.appendChild(e);
        return e;
    }

    // references between objects

    String referenceId(Object obj) {
        return ids.computeIfAbsent(obj, o -> Integer.toString(ids.size() + 1));
    }

    /** Whether the object has been written, or referred to, already. */
    public boolean isRegisteredReference(Object obj) {
        return ids.containsKey(obj);
    }

    /** The element's attribute gets the object's id. */
    public void registerReferencingNode(DomElement element, String attribute, Object obj) {
        element.setAttribute(attribute, referenceId(obj));
    }

    /** Once the file is read, obj's SVGUpdateReference gets the object read with that id. */
    public void registerReferencingObject(JGoObject obj, String attribute, String id) {
        references.add(new Reference(obj, attribute, id));
    }

    void registerReferencedObject(String id, Object obj) {
        objectsById.put(id, obj);
    }

    // writing and reading

    public void write(JGoDocument document, OutputStream out) throws TransformerException {
        Element svg = dom.createElement("svg");
        svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
        svg.setAttribute("xmlns:jgo", "urn:com.elvivan.jgo");
        dom.appendChild(svg);
        Rectangle extent = new Rectangle();
        for (JGoObject obj : document.getObjects()) {
            DomElement g = createElement("g");
            svg.appendChild(g.node);
            obj.SVGWriteObject(this, g);
            Rectangle r = JGoObject.copyRect(obj.getBoundingRect());
            if (obj instanceof JGoDrawable)
                ((JGoDrawable)obj).expandRectByPenWidth(r);
            extent.add(r);
        }
        svg.setAttribute("width", Integer.toString(extent.x + extent.width));
        svg.setAttribute("height", Integer.toString(extent.y + extent.height));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(dom), new StreamResult(out));
    }

    /** Reads a file written by write into the document, recording no undoable edits. */
    public void read(JGoDocument document, InputStream in) throws IOException, SAXException {
        Document file = newBuilder().parse(in);
        boolean suspended = document.undoSuspended;
        document.undoSuspended = true;
        try {
            SVGTraverseChildren(document, DomNode.wrap(file.getDocumentElement()), null, true);
            for (Reference r : references)
                r.object().SVGUpdateReference(r.attribute(), objectsById.get(r.id()));
        } finally {
            document.undoSuspended = suspended;
        }
    }

    /**
     * Builds the objects stored in the g elements under node, each from its first class element,
     * in the group given (or none), and adds them to the document when addToDocument is true.
     */
    public void SVGTraverseChildren(JGoDocument document, DomNode node, JGoObject group, boolean addToDocument) {
        DomNode n = DomNode.wrap(node.node.getFirstChild());
        while (n != null) {
            Node c = n.node.getNodeName().equals("g") ? n.node.getFirstChild() : null;
            while (c != null && !c.getNodeName().equals(CLASS_ELEMENT))
                c = c.getNextSibling();
            if (c == null) {
                n = n.getNextSibling();
                continue;
            }
            DomElement me = new DomElement((Element)c);
            JGoObject obj;
            try {
                obj = JGoObject.newInstance(Class.forName(me.getAttribute("name")).asSubclass(JGoObject.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + me.getAttribute("name"), e);
            }
            obj.parent = group;
            n = obj.SVGReadObject(this, document, (DomElement)n, me);
            if (addToDocument)
                document.addObjectAtTail(obj);
        }
    }
}
