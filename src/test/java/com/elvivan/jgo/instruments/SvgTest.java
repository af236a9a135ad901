/*
 * Round-trips documents of scales through DomDoc, whose SVG output can also carry jgo:class
 * elements from which the scales are read back. save sets both switches and writes to memory, load
 * reads the bytes into a new document, and parse gives the root element for direct checks.
 * svgElements counts only drawing output, so elements of the same tag inside class data are left
 * out. The tests check that properties survive the round trip, that a shared label template is
 * written once and comes back shared, that either output can be switched off, and that exported
 * positions match the painted ones.
 */
package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.CopyTest.assertSameProperties;
import static com.elvivan.jgo.instruments.CopyTest.setAll;
import static com.elvivan.jgo.instruments.EllipticalScaleTest.elliptical;
import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static com.elvivan.jgo.instruments.TicksAndLabelsTest.render;
import static com.elvivan.jgo.instruments.TicksAndLabelsTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SvgTest {
    /**
     * classes switches setGenerateJGoXML and svg switches setGenerateSVG. The file comes back as
     * bytes so it can be both reloaded and parsed.
     */
    static byte[] save(JGoDocument doc, boolean classes, boolean svg) throws Exception {
        DomDoc dom = new DomDoc();
        dom.setGenerateJGoXML(classes);
        dom.setGenerateSVG(svg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dom.write(doc, out);
        return out.toByteArray();
    }

    static JGoDocument load(byte[] file) throws Exception {
        JGoDocument doc = new JGoDocument();
        new DomDoc().read(doc, new ByteArrayInputStream(file));
        return doc;
    }

    static Element parse(byte[] file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(file)).getDocumentElement();
    }

    /** The elements of the tag that are SVG: not inside a class element. */
    static List<Element> svgElements(Element root, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList all = root.getElementsByTagName(tag);
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element)all.item(i);
            // It looks two levels up: an element whose parent sits directly in a jgo:class element
            // is class data.
            if (!e.getParentNode().getParentNode().getNodeName().equals("jgo:class"))
                found.add(e);
        }
        return found;
    }

    @Test
    void aDocumentOfScalesComesBackFromItsSvgFile() throws Exception {
        GraduatedScaleLinear linear = linear(20, 50, 420, 50);
        setAll(linear);
        // setAll turns labels off, so they are turned back on for the linear scale alone. The dial
        // keeps them off, which is why only the linear scale's labels are in the SVG.
        linear.setTickLabels(true);
        // A translucent tick colour, so alpha must survive the file, as assertSameProperties
        // checks it.
        linear.setTickColor(new Color(0, 0, 255, 100));
        GraduatedScaleElliptical dial = elliptical(new Rectangle(100, 100, 200, 120), 135, -270);
        setAll(dial);
        JGoDocument doc = view(linear).getDocument();
        doc.addObjectAtTail(dial);
        render(new com.elvivan.jgo.JGoView(doc), 460, 300);   // the templates hold the last labels
        byte[] file = save(doc, true, true);

        List<?> read = load(file).getObjects();
        assertEquals(2, read.size());
        assertSameProperties(linear, (AbstractGraduatedScale)read.get(0));
        assertSameProperties(dial, (AbstractGraduatedScale)read.get(1));

        Element svg = parse(file);
        assertEquals("svg", svg.getTagName());
        // each scale's line, minor ticks and major ticks; the linear scale's labels alone
        assertEquals(6, svgElements(svg, "path").size());
        // Range -5..5, base 0.25, unit 0.5 and major frequency 4 put majors every 2, at -3.75,
        // -1.75, 0.25, 2.25 and 4.25. Label frequency 2 labels every other one: three labels, the
        // second at 0.25.
        List<Element> labels = svgElements(svg, "text");
        assertEquals(3, labels.size());   // every other major tick of -3.75, -1.75, ... 4.25
        assertEquals(linear.getLabelString(0.25), labels.get(1).getTextContent());
    }

    @Test
    void aSharedTemplateIsWrittenOnceAndReadBackShared() throws Exception {
        GraduatedScaleLinear a = linear(0, 0, 100, 0);
        GraduatedScaleLinear b = linear(0, 50, 100, 50);
        a.getLabelTemplate().setText("shared");
        // b takes a's template object itself, so the two scales share one JGoText.
        b.setLabelTemplate(a.getLabelTemplate());
        a.setTickLabels(false);
        b.setTickLabels(false);
        JGoDocument doc = view(a).getDocument();
        doc.addObjectAtTail(b);
        byte[] file = save(doc, true, true);
        // Splitting on the name gives one more piece than it has occurrences, so the name must
        // appear exactly once.
        assertEquals(1, new String(file, "UTF-8").split("embeddedlabeltemplate").length - 1);
        List<?> read = load(file).getObjects();
        JGoText template = ((AbstractGraduatedScale)read.get(0)).getLabelTemplate();
        // Read back, both scales share one template, a new object that carries the written text.
        assertSame(template, ((AbstractGraduatedScale)read.get(1)).getLabelTemplate());
        assertNotSame(a.getLabelTemplate(), template);
        assertEquals("shared", template.getText());
    }

    @Test
    void eitherOutputCanBeSwitchedOff() throws Exception {
        JGoDocument doc = view(linear(20, 50, 420, 50)).getDocument();
        Element svgOnly = parse(save(doc, false, true));
        // With class output off there are no jgo:class elements. With SVG off there are no path or
        // text elements at all.
        assertEquals(0, svgOnly.getElementsByTagName("jgo:class").getLength());
        assertTrue(svgOnly.getElementsByTagName("path").getLength() > 0);
        Element classesOnly = parse(save(doc, true, false));
        assertTrue(classesOnly.getElementsByTagName("jgo:class").getLength() > 0);
        assertEquals(0, classesOnly.getElementsByTagName("path").getLength());
        assertEquals(0, classesOnly.getElementsByTagName("text").getLength());
    }

    @Test
    void theSingleTickAndItsLabelStandWhereTheyArePainted() throws Exception {
        // Five pixels hold a single tick, as in TicksAndLabelsTest. Rendering first places the
        // label template where it was painted.
        GraduatedScaleLinear s = linear(20, 50, 25, 50);
        render(s);
        Rectangle painted = new Rectangle(s.getLabelTemplate().getBoundingRect());
        Element svg = parse(save(view(s).getDocument(), false, true));
        // Saving leaves the template's painted bounds unchanged, and the SVG text's x is that
        // painted x.
        assertEquals(painted, s.getLabelTemplate().getBoundingRect());
        assertEquals(Integer.toString(painted.x), svgElements(svg, "text").get(0).getAttribute("x"));
        // Path index 1 holds the lone tick at x 20, reaching 10 below and 10 above the line at y
        // 50, the length of a major tick.
        assertEquals("M 20.0 60.0 L 20.0 40.0", svgElements(svg, "path").get(1).getAttribute("d"));
    }
}
