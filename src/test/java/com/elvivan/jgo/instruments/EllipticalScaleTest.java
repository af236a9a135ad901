/*
 * Tests how an elliptical scale maps values to points on an arc of the ellipse inside its bounding
 * rectangle, and points back to values. Angles are in degrees, clockwise on screen from 3 o'clock,
 * and the default range 0..100 is spread evenly by angle over the sweep. A point off the arc takes
 * the value of the nearer end, and getIntersectionWithLine then returns false with that value.
 * Also covered are arcs that pass 360, negative sweeps, full turns in either direction, how the
 * angle setters normalize, and a bounding rectangle of zero height.
 */
package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.LinearScaleTest.pt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import org.junit.jupiter.api.Test;

class EllipticalScaleTest {
    static GraduatedScaleElliptical elliptical(Rectangle r, double start, double sweep) {
        GraduatedScaleElliptical s = new GraduatedScaleElliptical();
        s.setBoundingRect(r);
        s.setStartAngle(start);
        s.setSweepAngle(sweep);
        return s;
    }

    /**
     * A tolerance of 0.01, since points on an arc come out with rounding error.
     */
    static void assertNear(Point2D.Float expected, Point2D.Float actual) {
        assertEquals(expected.x, actual.x, 0.01);
        assertEquals(expected.y, actual.y, 0.01);
    }

    @Test
    void mapsValuesAndPointsAlongTheArc() {
        // clockwise from 3 o'clock through 6 o'clock to 9 o'clock
        GraduatedScaleElliptical s = elliptical(new Rectangle(0, 0, 200, 100), 0, 180);
        assertNear(pt(200, 50), s.getPointForValue(0));
        assertNear(pt(100, 100), s.getPointForValue(50));
        assertNear(pt(0, 50), s.getPointForValue(100));
        // (100, 90) is straight below the centre (100, 50), at 90 degrees, half of the 180 sweep.
        // So it gives 50 though it lies 10 inside the ellipse: only its direction counts.
        assertEquals(50, s.getValueAtPoint(pt(100, 90)), 1e-9);
        DoubleRef v = new DoubleRef();
        // The line from the centre through (150, 90) meets the arc. The value found equals that of
        // (150, 90) itself, which lies in the same direction.
        assertTrue(s.getIntersectionWithLine(pt(100, 50), pt(150, 90), v));
        assertEquals(s.getValueAtPoint(pt(150, 90)), v.value, 1e-9);
        // a value off the axes: the point lies on the ellipse
        Point2D.Float p = s.getPointForValue(25);
        // The ellipse equation with centre (100, 50) and radii 100 and 50.
        assertEquals(1, Math.pow((p.x - 100) / 100, 2) + Math.pow((p.y - 50) / 50, 2), 1e-4);
    }

    @Test
    void pointsOffTheArcGiveTheNearerEnd() {
        // A quarter arc from 3 to 6 o'clock on a circle centred (100, 100).
        GraduatedScaleElliptical s = elliptical(new Rectangle(0, 0, 200, 200), 0, 90);
        DoubleRef v = new DoubleRef();
        // Straight up points at 270: 90 from the start at 0 and 180 from the end at 90. So the
        // start value 0 comes back, with false.
        assertFalse(s.getIntersectionWithLine(pt(100, 100), pt(100, 0), v));  // 270: nearer the start
        assertEquals(0, v.value, 1e-9);
        // (0, 90) is at about 186 degrees: 96 past the end and 174 short of the start, so the end
        // value 100.
        assertFalse(s.getIntersectionWithLine(pt(100, 100), pt(0, 90), v));   // about 186: nearer the end
        assertEquals(100, v.value, 1e-9);
    }

    @Test
    void arcsThatCrossThreeOClockOrRunCounterclockwise() {
        Rectangle r = new Rectangle(0, 0, 200, 200);
        // 300 through 360 to 60: 30 degrees is 90 of 120 along
        GraduatedScaleElliptical crossing = elliptical(r, 300, 120);
        assertEquals(75, crossing.getValueAtPoint(pt(100 + 87, 100 + 50)), 0.1);
        // (100, 200) is at 90 degrees: 30 past the end at 60 and 150 short of the start at 300.
        assertEquals(100, crossing.getValueAtPoint(pt(100, 200)), 1e-9);    // 90: off, nearer the end
        // counterclockwise from 3 o'clock up to 12 o'clock
        GraduatedScaleElliptical ccw = elliptical(r, 0, -90);
        assertEquals(100, ccw.getValueAtPoint(pt(100, 0)), 1e-9);
        assertEquals(50, ccw.getValueAtPoint(pt(200, 0)), 1e-9);
        assertNear(pt(100, 0), ccw.getPointForValue(100));
        // (150, 200) is at about 63 degrees, on the side away from the arc: 63 from the start at 0
        // and 207 from the end at 270.
        assertEquals(0, ccw.getValueAtPoint(pt(150, 200)), 1e-9);            // off the arc, nearer the start
    }

    @Test
    void aFullTurnOfAnEllipseIsWholeInEitherDirection() {
        // Both +360 and -360 draw the whole ellipse. The path fills the rectangle, and a point 2
        // inside the bottom edge hits while the centre misses.
        for (double sweep : new double[] {360, -360}) {
            GraduatedScaleElliptical s = elliptical(new Rectangle(0, 0, 200, 120), 0, sweep);
            assertEquals(new Rectangle(0, 0, 200, 120), s.getPath().getBounds());
            assertFalse(s.isPointInObj(new Point(100, 60)));    // the centre is not on the band
            assertTrue(s.isPointInObj(new Point(100, 118)));
        }
    }

    @Test
    void startAngleIsNormalizedAndSweepClamped() {
        GraduatedScaleElliptical s = new GraduatedScaleElliptical();
        s.setStartAngle(-90);
        assertEquals(270, s.getStartAngle());
        s.setStartAngle(370);
        assertEquals(10, s.getStartAngle());
        // 360 is kept as 360 rather than folded to 0, though 370 became 10.
        s.setStartAngle(360);
        assertEquals(360, s.getStartAngle());
        // Sweeps beyond a full turn are clamped to 360 or -360, not folded, and keep their sign.
        s.setSweepAngle(400);
        assertEquals(360, s.getSweepAngle());
        s.setSweepAngle(-400);
        assertEquals(-360, s.getSweepAngle());
        s.setSweepAngle(-45);
        assertEquals(-45, s.getSweepAngle());
    }

    @Test
    void aFlatEllipseActsAsItsBoundingEdge() {
        // the line meets the edge left of the centre, at 180 degrees: the end of the arc
        GraduatedScaleElliptical s = elliptical(new Rectangle(0, 50, 200, 0), 0, 180);
        DoubleRef v = new DoubleRef();
        // The vertical line at x 50 still counts as meeting the arc, though the ellipse has no
        // height.
        assertTrue(s.getIntersectionWithLine(pt(50, 0), pt(50, 100), v));
        assertEquals(100, v.value, 1e-9);
    }
}
