// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/** A line of text whose size follows the text; unless transparent it paints a background. */
public class JGoText extends JGoObject {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);

    private String text = "";
    private boolean transparent = false;

    public JGoObject copyObject(JGoCopyEnvironment env) {
        JGoText copy = (JGoText)super.copyObject(env);
        copy.text = text;
        copy.transparent = transparent;
        return copy;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        Rectangle2D size = FONT.getStringBounds(text, MEASURE);
        setBoundingRect(new Rectangle(getLeft(), getTop(),
                                      (int)Math.ceil(size.getWidth()), (int)Math.ceil(size.getHeight())));
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    private int baseline() {
        return getTop() + Math.round(FONT.getLineMetrics(text, MEASURE).getAscent());
    }

    public void paint(Graphics2D g, JGoView view) {
        if (!transparent) {
            g.setColor(Color.white);
            g.fill(getBoundingRect());
        }
        g.setColor(Color.black);
        g.setFont(FONT);
        g.drawString(text, getLeft(), baseline());
    }

    /** Writes the class element of JGoText, an SVG text element, then JGoObject's element. */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.JGoText", parent);
            me.setAttribute("text", text);
            me.setAttribute("transparent", Boolean.toString(transparent));
        }
        if (doc.SVGOutputEnabled()) {
            DomElement t = doc.createElement("text");
            t.setAttribute("x", Integer.toString(getLeft()));
            t.setAttribute("y", Integer.toString(baseline()));
            t.setAttribute("font-family", "sans-serif");
            t.setAttribute("font-size", Integer.toString(FONT.getSize()));
            t.appendChild(doc.createTextNode(text));
            parent.appendChild(t);
        }
        super.SVGWriteObject(doc, parent);
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument root, DomElement parent, DomElement me) {
        if (me != null) {
            text = me.getAttribute("text");
            transparent = me.getAttribute("transparent").equals("true");
            super.SVGReadObject(doc, root, parent, me.getNextSiblingJGoClassElement());
        }
        return parent.getNextSibling();
    }
}
