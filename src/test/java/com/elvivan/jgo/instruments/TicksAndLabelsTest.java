package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/**
 * A horizontal scale from (20,50): ticks reach 5 (minor) or 10 (major) above and below it, and
 * labels are centred 20 above (left) or below (right) their major tick.
 */
class TicksAndLabelsTest {
    static BufferedImage render(JGoView view, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        view.setSize(width, height);
        view.paint(g);
        g.dispose();
        return img;
    }

    /** Whether any pixel within r of (x, y) is not white (a hairline is light grey). */
    static boolean inked(BufferedImage img, int x, int y, int r) {
        for (int i = x - r; i <= x + r; i++)
            for (int j = y - r; j <= y + r; j++) {
                int rgb = img.getRGB(i, j);
                if (((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3 < 240)
                    return true;
            }
        return false;
    }

    static JGoView view(AbstractGraduatedScale scale) {
        JGoDocument doc = new JGoDocument();
        doc.addObjectAtTail(scale);
        return new JGoView(doc);
    }

    static BufferedImage render(AbstractGraduatedScale scale) {
        return render(view(scale), 460, 100);
    }

    @Test
    void drawsMajorAndMinorTicksWithFormattedLabels() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);   // 4 pixels a unit
        s.setLabelFormat("{0,number,#}%");
        BufferedImage img = render(s);
        assertTrue(inked(img, 24, 53, 1));                 // minor tick at 1
        assertFalse(inked(img, 24, 58, 1));                // only majors reach 10 out
        assertTrue(inked(img, 60, 58, 1));                 // major tick at 10
        assertTrue(inked(img, 60, 30, 4));                 // its label, on the left side
        assertFalse(inked(img, 60, 70, 4));
        assertEquals("100%", s.getLabelTemplate().getText());   // the last label drawn
    }

    @Test
    void ticksThinOutOnShortScalesDownToASingleTick() {
        GraduatedScaleLinear s = linear(20, 50, 170, 50);   // 1.5 pixels a unit: no minor ticks
        BufferedImage img = render(s);
        assertFalse(inked(img, 26, 53, 0));
        assertTrue(inked(img, 35, 58, 1));
        // 5 pixels for 10 major units: one major tick, at the tick base brought into the range
        s.setEndPoint(new Point(25, 50));
        s.setTickBase(23);
        render(s);
        assertEquals("3", s.getLabelTemplate().getText());
        s.setTickBase(-7);
        render(s);
        assertEquals("3", s.getLabelTemplate().getText());
    }

    @Test
    void labelFrequencyCountsMajorTicks() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        s.setLabelFrequency(3);
        render(s);
        assertEquals("90", s.getLabelTemplate().getText());
        s.setLabelFrequency(0);   // the same as 1
        render(s);
        assertEquals("100", s.getLabelTemplate().getText());
    }

    @Test
    void labelStylesPlaceLabelsOnEitherOrAlternateSides() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        int[][] above = {{1, 1}, {0, 0}, {1, 0}, {0, 1}};   // labels 0 and 10, per style
        for (int style = 0; style < 4; style++) {
            s.setLabelStyle(style);
            BufferedImage img = render(s);
            for (int k = 0; k < 2; k++) {
                int x = 20 + 40 * k;
                assertEquals(above[style][k] == 1, inked(img, x, 30, 3), "style " + style);
                assertEquals(above[style][k] == 0, inked(img, x, 70, 3), "style " + style);
            }
        }
        s.setTickLabels(false);
        BufferedImage img = render(s);
        assertFalse(inked(img, 60, 30, 4) || inked(img, 60, 70, 4));
    }

    @Test
    void theLeftEndOfAnArcsTickIsOutsideAllRound() {
        // clockwise, the left side of the arc is its outside: at 3, 6 and 9 o'clock alike
        GraduatedScaleElliptical s = EllipticalScaleTest.elliptical(new Rectangle(0, 0, 200, 200), 0, 180);
        Point2D.Float left = new Point2D.Float(), right = new Point2D.Float();
        float[][] outside = {{205, 100}, {100, 205}, {-5, 100}};
        for (int k = 0; k < 3; k++) {
            s.getTickEnds(50 * k, false, left, right);
            assertEquals(outside[k][0], left.x, 0.01);
            assertEquals(outside[k][1], left.y, 0.01);
        }
    }

    @Test
    void settersIgnoreValuesTheScaleCannotUse() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        s.setTickUnit(0);
        s.setTickUnit(-1);
        s.setTickMajorFrequency(0);
        s.setLabelFrequency(-1);
        s.setTickWidth(-1);
        s.setTickMajorWidth(-1);
        assertEquals(1, s.getTickUnit());
        assertEquals(10, s.getTickMajorFrequency());
        assertEquals(1, s.getLabelFrequency());
        assertEquals(0, s.getTickWidth());
        assertEquals(2, s.getTickMajorWidth());
        // a template placed in a document stays there; the scale keeps its own
        JGoText placed = new JGoText();
        new JGoDocument().addObjectAtTail(placed);
        JGoText own = s.getLabelTemplate();
        s.setLabelTemplate(placed);
        assertSame(own, s.getLabelTemplate());
        JGoText free = new JGoText();
        s.setLabelTemplate(free);
        assertSame(free, s.getLabelTemplate());
    }

    @Test
    void expandedBoundsTakeInTicksAndLabels() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        Rectangle r = AbstractGraduatedScale.copyRect(s.getBoundingRect());
        s.expandRectByPenWidth(r);
        // pen 1, labels 20 above and majors 10 below, one pixel for labels not yet measured
        assertEquals(new Rectangle(18, 28, 404, 34), r);
        render(s);
        Rectangle painted = AbstractGraduatedScale.copyRect(s.getBoundingRect());
        s.expandRectByPenWidth(painted);
        int h = s.getLabelTemplate().getHeight();
        int w = s.getLabelTemplate().getWidth();   // "100", the widest
        assertTrue(painted.contains(new Rectangle(20 - w / 2, 30 - h / 2, 400 + w, 30 + h / 2)), painted.toString());
    }
}
