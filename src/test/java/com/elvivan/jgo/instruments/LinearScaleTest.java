package com.elvivan.jgo.instruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.geom.Point2D;
import org.junit.jupiter.api.Test;

class LinearScaleTest {
    static GraduatedScaleLinear linear(int x1, int y1, int x2, int y2) {
        GraduatedScaleLinear s = new GraduatedScaleLinear();
        s.setStartPoint(new Point(x1, y1));
        s.setEndPoint(new Point(x2, y2));
        return s;
    }

    static Point2D.Float pt(float x, float y) {
        return new Point2D.Float(x, y);
    }

    @Test
    void mapsValuesAndPointsAlongTheSegment() {
        GraduatedScaleLinear s = linear(0, 0, 200, 0);
        assertEquals(pt(50, 0), s.getPointForValue(25));
        assertEquals(25, s.getValueAtPoint(pt(50, 30)), 1e-9);
        DoubleRef v = new DoubleRef();
        assertTrue(s.getIntersectionWithLine(pt(50, -10), pt(50, 10), v));
        assertEquals(25, v.value, 1e-9);
    }

    @Test
    void valueAtPointInEachDirectionOfTheSegment() {
        // vertical: the y ratio; oblique: the projection onto the segment; beyond an end: clamped
        assertEquals(25, linear(0, 0, 0, 200).getValueAtPoint(pt(10, 50)), 1e-9);
        assertEquals(50, linear(0, 0, 100, 100).getValueAtPoint(pt(100, 0)), 1e-4);
        assertEquals(100, linear(0, 0, 200, 0).getValueAtPoint(pt(300, 5)), 1e-9);
        assertEquals(0, linear(200, 0, 0, 0).getValueAtPoint(pt(300, 5)), 1e-9);
        // zero length: every point is the minimum, every value the single point
        GraduatedScaleLinear dot = linear(5, 5, 5, 5);
        dot.setMinimum(10);
        assertEquals(10, dot.getValueAtPoint(pt(50, 50)), 1e-9);
        assertEquals(pt(5, 5), dot.getPointForValue(40));
    }

    @Test
    void pointForValueEndsAndEmptyRange() {
        GraduatedScaleLinear s = linear(10, 20, 110, 70);
        s.setMinimum(-50);
        s.setMaximum(50);
        assertEquals(pt(10, 20), s.getPointForValue(-50));
        assertEquals(pt(110, 70), s.getPointForValue(50));
        assertEquals(pt(60, 45), s.getPointForValue(0));
        s.setMaximum(-50);
        assertEquals(pt(10, 20), s.getPointForValue(7));
    }

    @Test
    void intersectionWithLinesThatMissOrRunParallel() {
        GraduatedScaleLinear s = linear(0, 0, 200, 0);
        DoubleRef v = new DoubleRef();
        // a vertical line past the end meets the segment's line outside it: clamped, not found
        assertFalse(s.getIntersectionWithLine(pt(300, -10), pt(300, 10), v));
        assertEquals(100, v.value, 1e-9);
        // a parallel line never meets it
        assertFalse(s.getIntersectionWithLine(pt(0, 10), pt(100, 10), v));
        // an oblique line across a vertical scale, and across an oblique one
        assertTrue(linear(0, 0, 0, 200).getIntersectionWithLine(pt(-10, 40), pt(10, 60), v));
        assertEquals(25, v.value, 1e-4);
        assertTrue(linear(0, 0, 100, 100).getIntersectionWithLine(pt(0, 100), pt(100, 0), v));
        assertEquals(50, v.value, 1e-4);
    }
}
