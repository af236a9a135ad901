package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static com.elvivan.jgo.instruments.TicksAndLabelsTest.inked;
import static com.elvivan.jgo.instruments.TicksAndLabelsTest.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoView;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class PaintTest {
    /** A view that counts its rendering hints, which a scale applies only to its cached image. */
    static class CountingView extends JGoView {
        int hints = 0;

        CountingView(AbstractGraduatedScale scale) {
            super(new JGoDocument());
            getDocument().addObjectAtTail(scale);
        }

        public void applyRenderingHints(Graphics2D g) {
            hints++;
            super.applyRenderingHints(g);
        }
    }

    @Test
    void theExampleWindowShowsBothScales() {
        BufferedImage img = render(new JGoView(Example.createDocument()), 500, 420);
        assertTrue(inked(img, 240, 60, 0));    // the linear scale's line
        assertTrue(inked(img, 240, 40, 3));    // its label "50"
        assertTrue(inked(img, 140, 240, 1));   // the dial's arc at 9 o'clock
        assertTrue(inked(img, 155, 324, 3));   // its label "0", outside the start of the arc
        assertFalse(inked(img, 240, 240, 20)); // nothing at the dial's centre
    }

    @Test
    void paintsFromACachedImageOnlyAtZoomOne() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        CountingView view = new CountingView(s);
        Graphics2D g = new BufferedImage(460, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
        s.paint(g, view);
        assertTrue(view.hints > 0);              // the image was drawn
        view.hints = 0;
        s.paint(g, view);
        assertEquals(0, view.hints);             // and used again
        s.setTickColor(java.awt.Color.red);
        s.paint(g, view);
        assertTrue(view.hints > 0);              // a change drops it, even one of colour alone
        view.setScale(2);
        view.hints = 0;
        s.paint(g, view);
        view.setScale(1);
        s.paint(g, view);
        assertTrue(view.hints > 0);              // painting directly at zoom 2 dropped it too
    }

    @Test
    void paintsDirectlyAtOtherZoomsAndWithoutBuffering() {
        GraduatedScaleLinear s = linear(20, 50, 420, 50);
        CountingView view = new CountingView(s);
        view.setScale(2);
        BufferedImage img = render(view, 900, 200);
        assertTrue(inked(img, 600, 100, 0));     // (300, 50) in the document
        assertTrue(inked(img, 120, 60, 6));      // the label "10" at (60, 30)
        AbstractGraduatedScale.setDefaultBufferingImage(false);
        try {
            view.setScale(1);
            view.hints = 0;
            img = new BufferedImage(460, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            s.paint(g, view);
            assertEquals(0, view.hints);
            assertTrue(inked(img, 300, 50, 0));
        } finally {
            AbstractGraduatedScale.setDefaultBufferingImage(true);
        }
    }
}
