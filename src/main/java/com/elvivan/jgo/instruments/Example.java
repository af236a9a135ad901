package com.elvivan.jgo.instruments;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoView;

import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens a window with a view of a document that holds a linear and an elliptical scale. Click a
 * scale to select it, drag its handles to change it, or drag the scale to move it.
 */
public class Example {
    /** The document of the example: its two scales, both selectable. */
    public static JGoDocument createDocument() {
        GraduatedScaleLinear linear = new GraduatedScaleLinear();
        linear.setStartPoint(new Point(40, 60));
        linear.setEndPoint(new Point(440, 60));
        linear.setMinimum(0);
        linear.setMaximum(100);
        linear.setTickUnit(2);
        linear.setTickMajorFrequency(5);
        linear.setLabelFormat("{0,number,#}");

        GraduatedScaleElliptical dial = new GraduatedScaleElliptical();
        dial.setBoundingRect(new Rectangle(140, 140, 200, 200));
        dial.setStartAngle(135);
        dial.setSweepAngle(270);
        dial.setMinimum(0);
        dial.setMaximum(240);
        dial.setTickUnit(5);

        JGoDocument doc = new JGoDocument();
        for (AbstractGraduatedScale scale : new AbstractGraduatedScale[] {linear, dial}) {
            scale.setSelectable(true);
            doc.addObjectAtTail(scale);
        }
        return doc;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Graduated scales");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new JGoView(createDocument()));
            frame.setSize(500, 420);
            frame.setVisible(true);
        });
    }
}
