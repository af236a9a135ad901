package com.elvivan.jgo.instruments;

/**
 * A holder through which a method hands back a double value along with its own result, as
 * getIntersectionWithLine does.
 */
public class DoubleRef {
    public double value;
}
