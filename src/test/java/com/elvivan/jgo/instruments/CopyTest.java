/*
 * Checks that copyObject gives a scale of the same class that matches the original in each
 * property setAll changes, and that owns its own start point and label template, so editing the
 * copy leaves the original alone. setAll moves every setter off its default first, so a property
 * the copy failed to carry would show up as a difference. assertSameProperties compares the
 * getters, then the linear scale's points or the elliptical scale's angles, then the ends of one
 * tick, which depend on geometry and tick settings together.
 */
package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.EllipticalScaleTest.elliptical;
import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.elvivan.jgo.JGoCopyEnvironment;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import org.junit.jupiter.api.Test;

class CopyTest {
    /** Sets every property of AbstractGraduatedScale away from its default. */
    static void setAll(AbstractGraduatedScale s) {
        // The range -5..5 with unit 0.5 and base 0.25 puts ticks at 0.25 plus multiples of 0.5, so
        // the copied tick base also shows in where ticks fall.
        s.setMinimum(-5);
        s.setMaximum(5);
        s.setTickUnit(0.5);
        s.setTickBase(0.25);
        s.setTickColor(new Color(200, 0, 0, 128));
        s.setTickWidth(2);
        s.setTickLengthLeft(3);
        s.setTickLengthRight(4);
        s.setTickMajorFrequency(4);
        s.setTickMajorWidth(3);
        s.setTickMajorLengthRatio(1.5f);
        s.setTickLabels(false);
        s.setLabelStyle(AbstractGraduatedScale.LabelStyleAlternateStartRight);
        s.setLabelFrequency(2);
        s.setLabelDistance(7);
        s.setLabelFormat("{0,number,0.0}");
    }

    /**
     * The class is compared first, so the casts below work on both scales alike. Any scale that is
     * not linear is cast as elliptical, so another subclass would need its own branch.
     */
    static void assertSameProperties(AbstractGraduatedScale a, AbstractGraduatedScale b) {
        assertEquals(a.getClass(), b.getClass());
        assertEquals(a.getBoundingRect(), b.getBoundingRect());
        assertEquals(a.getMinimum(), b.getMinimum());
        assertEquals(a.getMaximum(), b.getMaximum());
        assertEquals(a.getTickUnit(), b.getTickUnit());
        assertEquals(a.getTickBase(), b.getTickBase());
        assertEquals(a.getTickColor(), b.getTickColor());
        // Color.equals already takes alpha into account; this line makes a lost alpha fail on its
        // own.
        assertEquals(a.getTickColor().getAlpha(), b.getTickColor().getAlpha());
        assertEquals(a.getTickWidth(), b.getTickWidth());
        assertEquals(a.getTickLengthLeft(), b.getTickLengthLeft());
        assertEquals(a.getTickLengthRight(), b.getTickLengthRight());
        assertEquals(a.getTickMajorFrequency(), b.getTickMajorFrequency());
        assertEquals(a.getTickMajorWidth(), b.getTickMajorWidth());
        assertEquals(a.getTickMajorLengthRatio(), b.getTickMajorLengthRatio());
        assertEquals(a.isTickLabels(), b.isTickLabels());
        assertEquals(a.getLabelStyle(), b.getLabelStyle());
        assertEquals(a.getLabelFrequency(), b.getLabelFrequency());
        assertEquals(a.getLabelDistance(), b.getLabelDistance());
        assertEquals(a.getLabelFormat(), b.getLabelFormat());
        assertEquals(a.getLabelTemplate().getText(), b.getLabelTemplate().getText());
        assertEquals(a.getLabelTemplate().isTransparent(), b.getLabelTemplate().isTransparent());
        if (a instanceof GraduatedScaleLinear) {
            assertEquals(((GraduatedScaleLinear)a).getStartPoint(), ((GraduatedScaleLinear)b).getStartPoint());
            assertEquals(((GraduatedScaleLinear)a).getEndPoint(), ((GraduatedScaleLinear)b).getEndPoint());
        } else {
            assertEquals(((GraduatedScaleElliptical)a).getStartAngle(), ((GraduatedScaleElliptical)b).getStartAngle());
            assertEquals(((GraduatedScaleElliptical)a).getSweepAngle(), ((GraduatedScaleElliptical)b).getSweepAngle());
        }
        // getTickEnds fills the two points it is given instead of returning new ones, so four are
        // allocated: two per scale for the tick at value 1.
        Point2D.Float[] ends = {new Point2D.Float(), new Point2D.Float(), new Point2D.Float(), new Point2D.Float()};
        a.getTickEnds(1, true, ends[0], ends[1]);
        b.getTickEnds(1, true, ends[2], ends[3]);
        assertEquals(ends[0], ends[2]);
        assertEquals(ends[1], ends[3]);
    }

    @Test
    void aCopyHasEveryPropertyAndItsOwnPointsAndTemplate() {
        GraduatedScaleLinear s = linear(10, 20, 110, 70);
        setAll(s);
        // The template gets text of its own, so the copy's template must carry that text over, not
        // just exist.
        s.getLabelTemplate().setText("5.0");
        GraduatedScaleLinear c = (GraduatedScaleLinear)s.copyObject(new JGoCopyEnvironment());
        assertSameProperties(s, c);
        // The template and start point must be distinct objects. The changes made to the copy
        // below show that the original shares no state with it.
        assertNotSame(s.getLabelTemplate(), c.getLabelTemplate());
        assertNotSame(s.getStartPoint(), c.getStartPoint());
        c.setStartPoint(new Point(0, 0));
        c.getLabelTemplate().setText("other");
        // The original keeps its start point and template text after the copy's were changed.
        assertEquals(new Point(10, 20), s.getStartPoint());
        assertEquals("5.0", s.getLabelTemplate().getText());
    }

    @Test
    void anEllipticalCopyHasItsAnglesAndBounds() {
        // A negative sweep from 200 degrees checks that the copy keeps the arc's direction as well
        // as its size.
        GraduatedScaleElliptical s = elliptical(new Rectangle(5, 5, 120, 80), 200, -150);
        setAll(s);
        GraduatedScaleElliptical c = (GraduatedScaleElliptical)s.copyObject(new JGoCopyEnvironment());
        assertSameProperties(s, c);
        // Value 2 lies inside the -5..5 range setAll sets, so the copied rectangle, angles and
        // range must all agree for the points to match.
        assertEquals(s.getPointForValue(2), c.getPointForValue(2));
        c.setSweepAngle(90);
        // Changing the copy's sweep to 90 leaves the original at -150.
        assertEquals(-150, s.getSweepAngle());
    }
}
