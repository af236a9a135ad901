package com.elvivan.jgo.instruments;

import java.awt.geom.Point2D;

/**
 * A graduated scale: a value range laid over a coordinate system, between whose values and
 * points in document coordinates it converts.
 */
public interface GraduatedScale {
    /** The minimum value of the value range. */
    double getMinimum();

    /** The maximum value of the value range. */
    double getMaximum();

    /** The value of the scale which corresponds to the given point. */
    double getValueAtPoint(Point2D.Float pnt);

    /** The point corresponding to the value of the scale. */
    Point2D.Float getPointForValue(double val);

    /**
     * Whether the scale intersects the line through the two points; the value at that location
     * is stored in <code>valRef</code>.
     */
    boolean getIntersectionWithLine(Point2D.Float start, Point2D.Float end, DoubleRef valRef);
}
