/*
 * Checks that changes to a graduated scale placed in a JGoDocument are recorded as undoable edits,
 * and that undo and redo restore them. place puts a scale in a document so that its changes get
 * recorded. undoAndRedo reads a property through a Change, sets it, and checks that undo brings
 * back the old value and redo the new one. The tests check a sequence of moves and property
 * changes, run undoAndRedo over each listed property, and check that ignored values leave nothing
 * to undo.
 */
package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.EllipticalScaleTest.elliptical;
import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static com.elvivan.jgo.instruments.LinearScaleTest.pt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.function.Consumer;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class UndoRedoTest {
    /**
     * Only changes made after this call are recorded: addObjectAtTail makes the document the
     * scale's layer, and an object without a layer reports its changes to nobody. Adding an object
     * records no edit itself.
     */
    static JGoDocument place(AbstractGraduatedScale scale) {
        JGoDocument doc = new JGoDocument();
        doc.addObjectAtTail(scale);
        return doc;
    }

    @Test
    void movesAndPropertyChangesAreUndoneAndRedone() {
        GraduatedScaleLinear s = linear(0, 0, 200, 0);
        JGoDocument doc = place(s);
        s.setStartPoint(new Point(0, 100));
        s.setMaximum(50);
        // This goes through setBoundingRect, which wraps its change in one CompoundEdit, so the
        // move counts as a single undo step.
        s.setTopLeft(10, 10);
        // The start point (0, 100) and end point (200, 0) span a 200 by 100 rect, which is then
        // moved to (10, 10).
        assertEquals(new Rectangle(10, 10, 200, 100), s.getBoundingRect());
        // With maximum 50, the value 50 falls on the end point (200, 0), which the move shifts by
        // (10, 10) to (210, 10).
        assertEquals(pt(210, 10), s.getPointForValue(50));
        doc.undo();
        doc.undo();
        doc.undo();
        // Three undos empty the history, which shows that each of the three calls above recorded
        // exactly one step.
        assertFalse(doc.canUndo());
        assertEquals(new Rectangle(0, 0, 200, 0), s.getBoundingRect());
        // Before the changes, the value 50 lies halfway along the line from (0, 0) to (200, 0).
        assertEquals(pt(100, 0), s.getPointForValue(50));
        doc.redo();
        doc.redo();
        doc.redo();
        assertFalse(doc.canRedo());
        assertEquals(new Rectangle(10, 10, 200, 100), s.getBoundingRect());
        assertEquals(pt(210, 10), s.getPointForValue(50));
    }

    /** Changes a property of a scale to a new value and reads it back. */
    record Change<S extends AbstractGraduatedScale>(String name, Consumer<S> set, Function<S, Object> get) {
    }

    static <S extends AbstractGraduatedScale> void undoAndRedo(S s, Change<S> c) {
        JGoDocument doc = place(s);
        // Values are compared with equals, so the getter must hand back a value that the later set
        // cannot change in place.
        Object old = c.get().apply(s);
        c.set().accept(s);
        Object changed = c.get().apply(s);
        assertTrue(doc.canUndo(), c.name());
        doc.undo();
        assertEquals(old, c.get().apply(s), c.name());
        doc.redo();
        assertEquals(changed, c.get().apply(s), c.name());
    }

    @Test
    void everyKindOfValueIsRestored() {
        JGoText template = new JGoText();
        Color red = new Color(255, 0, 0);
        for (Change<AbstractGraduatedScale> c : java.util.List.<Change<AbstractGraduatedScale>>of(
                new Change<>("maximum", s -> s.setMaximum(50), s -> s.getMaximum()),
                new Change<>("minimum", s -> s.setMinimum(-50), s -> s.getMinimum()),
                new Change<>("tickLengthLeft", s -> s.setTickLengthLeft(8), s -> s.getTickLengthLeft()),
                new Change<>("tickLengthRight", s -> s.setTickLengthRight(8), s -> s.getTickLengthRight()),
                new Change<>("tickUnit", s -> s.setTickUnit(2.5), s -> s.getTickUnit()),
                new Change<>("tickBase", s -> s.setTickBase(0.5), s -> s.getTickBase()),
                new Change<>("tickMajorFrequency", s -> s.setTickMajorFrequency(4), s -> s.getTickMajorFrequency()),
                new Change<>("tickColor", s -> s.setTickColor(red), s -> s.getTickColor()),
                new Change<>("tickLabels", s -> s.setTickLabels(false), s -> s.isTickLabels()),
                new Change<>("labelStyle", s -> s.setLabelStyle(2), s -> s.getLabelStyle()),
                new Change<>("labelFrequency", s -> s.setLabelFrequency(3), s -> s.getLabelFrequency()),
                new Change<>("labelDistance", s -> s.setLabelDistance(4), s -> s.getLabelDistance()),
                new Change<>("labelTemplate", s -> s.setLabelTemplate(template), s -> s.getLabelTemplate()),
                new Change<>("labelFormat", s -> s.setLabelFormat("{0}"), s -> s.getLabelFormat()),
                new Change<>("tickMajorLengthRatio", s -> s.setTickMajorLengthRatio(3), s -> s.getTickMajorLengthRatio()),
                new Change<>("tickMajorWidth", s -> s.setTickMajorWidth(4), s -> s.getTickMajorWidth()),
                new Change<>("tickWidth", s -> s.setTickWidth(1), s -> s.getTickWidth())))
            undoAndRedo(linear(0, 0, 200, 0), c);
        // The end point is copied, so old keeps the point from before the change even if
        // getEndPoint returns the scale's own instance.
        undoAndRedo(linear(0, 0, 200, 0), new Change<GraduatedScaleLinear>("endPoint",
                s -> s.setEndPoint(new Point(50, 60)), s -> new Point(s.getEndPoint())));
        undoAndRedo(elliptical(new Rectangle(0, 0, 100, 100), 0, 90), new Change<GraduatedScaleElliptical>(
                "startAngle", s -> s.setStartAngle(45), s -> s.getStartAngle()));
        undoAndRedo(elliptical(new Rectangle(0, 0, 100, 100), 0, 90), new Change<GraduatedScaleElliptical>(
                "sweepAngle", s -> s.setSweepAngle(-30), s -> s.getSweepAngle()));
        // a resize: the arc follows its bounds
        undoAndRedo(elliptical(new Rectangle(0, 0, 100, 100), 0, 90), new Change<GraduatedScaleElliptical>(
                "bounds", s -> s.setBoundingRect(new Rectangle(0, 0, 300, 100)), s -> s.getPointForValue(0)));
    }

    @Test
    void ignoredValuesRecordNothing() {
        GraduatedScaleLinear s = linear(0, 0, 200, 0);
        JGoDocument doc = place(s);
        // A zero tick unit and a zero major frequency are ignored, and so is a label template
        // already placed in a document. Neither these nor setMaximum(100) may leave an edit to
        // undo.
        s.setTickUnit(0);
        s.setTickMajorFrequency(0);
        s.setMaximum(100);
        JGoText placed = new JGoText();
        // Adding the text records no edit, so it cannot turn canUndo true on its own.
        doc.addObjectAtTail(placed);
        s.setLabelTemplate(placed);
        assertFalse(doc.canUndo());
    }
}
