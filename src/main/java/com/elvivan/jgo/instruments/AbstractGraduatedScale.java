package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * An AbstractGraduatedScale is a generic class of linear or radial scales --
 * any scaled range over which ticks are drawn.
 * It contains a range interval (minimum/maximum) and tick-mark properties
 * that are drawn over that range.
 * <p>
 * It contains a separate JGoText used as a template
 * for all labels in the scale.
 * <p>
 * This base class also contains properties for tick rendering,
 * including size, colors, widths, frequency, and label distances,
 * and methods for painting.
 * <p>
 * The primary task of a subclass is to define its coordinate system.
 * The coordinate system information includes a path that bounds the
 * scale, such that it implement the {@link #computePath} method.
 * It also includes methods for converting between a point and a value
 * (implementations of {@link #getValueAtPoint} and {@link #getPointForValue}),
 * the ends of each tick mark ({@link #getTickEnds}), and the
 * location of the label that appears next to each major tick mark
 * ({@link #getLabelCenter}).
 * <p>
 * If the {@link #isDefaultBufferingImage} value is true,
 * the whole scale is drawn into one cached image
 * when the view's zoom factor is exactly 1.0.
 * To turn this off, call {@link #setDefaultBufferingImage} with false.
 *
 */
public abstract class AbstractGraduatedScale extends JGoDrawable implements GraduatedScale {
    // Label Styles
    public static final int LabelStyleLeft = 0;
    /**
     * The two alternate styles start on the named side and switch sides after each label that
     * computeTicks places.
     */
    public static final int LabelStyleRight = 1;
    public static final int LabelStyleAlternateStartLeft = 2;
    public static final int LabelStyleAlternateStartRight = 3;

    // Integer codes describing changes to the instance
    public static final int ChangedMaximum = 13001;
    /**
     * Each code is the flag passed to update and must have a matching case in both
     * copyNewValueForRedo and changeValue.
     */
    public static final int ChangedMinimum = 13002;
    public static final int ChangedTickLengthLeft = 13003;
    public static final int ChangedTickLengthRight = 13004;
    public static final int ChangedTickUnit = 13005;
    public static final int ChangedTickBase = 13006;
    public static final int ChangedTickMajorFrequency = 13007;
    public static final int ChangedTickColor = 13008;
    public static final int ChangedTickLabels = 13009;
    public static final int ChangedLabelStyle = 13010;
    public static final int ChangedLabelFrequency = 13011;
    public static final int ChangedLabelDistance = 13012;
    public static final int ChangedLabelTemplate = 13013;
    public static final int ChangedLabelFormat = 13014;
    public static final int ChangedTickMajorLengthRatio = 13015;
    public static final int ChangedTickMajorWidth = 13016;
    public static final int ChangedTickWidth = 13017;

    // Buffered image rendering can help if lots of lines are being drawn
    static private boolean defaultBufferingImage = true;

    // Values


    /**
     * Holds value of property maximum.
     */
    private double maximum = 100.0;

    /**
     * Holds value of property minimum.
     */
    private double minimum = 0.0;

    /**
     * Holds value of property tickUnit.
     */
    private double tickUnit = 1.0;

    /**
     * Holds value of property tickBase.
     */
    private double tickBase = 0.0;

    /**
     * Holds value of property tickColor.
     */
    private Color tickColor = JGoBrush.ColorBlack;

    /**
     * Holds value of property tickWidth.
     */
    private int tickWidth = 0;

    /**
     * Holds value of property tickLengthRight.
     */
    private float tickLengthRight = 5;

    /**
     * Holds value of property tickLengthLeft.
     */
    private float tickLengthLeft = 5;

    /**
     * Holds value of property tickMajorFrequency.
     */
    private int tickMajorFrequency = 10;

    /**
     * Holds value of property tickMajorWidth.
     */
    private int tickMajorWidth = 2;

    /**
     * Holds value of property tickMajorLengthRatio.
     */
    private float tickMajorLengthRatio = 2;

    /**
     * Holds value of property tickLabels.
     */
    private boolean tickLabels = true;

    /**
     * Holds value of property labelStyle.
     */
    private int labelStyle = LabelStyleLeft;

    /**
     * Holds value of property labelFrequency.
     */
    private int labelFrequency = 1;

    /**
     * Holds value of property labelDistance.
     */
    private int labelDistance = 10;

    /**
     * Holds value of property labelFormat.
     */
    private String labelFormat = "{0,number}";

    /**
     * Holds value of property labelTemplate.
     */
    private JGoText labelTemplate = null;

    // These values are computed as a side effect of paintLabel and computeTicks
    private int labelHeight = 0;
    /**
     * Set only by paintLabel and computeTicks. labelHeight and labelWidth only ever increase.
     */
    private int labelWidth = 0;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    /**
     * Derived caches, rebuilt from the properties by getPath and computeTicks. As transient fields
     * they are skipped by Java serialization.
     */
    private transient GeneralPath scalePath = null;
    private transient GeneralPath minorTickPath = null;
    private transient GeneralPath majorTickPath = null;
    /**
     * labelStrings and labelCenters are parallel lists. Index j of one matches index j of the
     * other.
     */
    private transient ArrayList labelStrings = null;
    private transient ArrayList labelCenters = null;
    private transient BufferedImage buffer = null;  // a cached image of the drawable

  // Construction

    /**
     * Construct a new scale with default characteristics.
     * The scale is not selectable.
     * @see #computePath
     */
    protected AbstractGraduatedScale() {
        super();
        // A scale is not selectable by default. The template is transparent so that labels draw no
        // background over the ticks.
        setSelectable(false);
        this.labelTemplate = new JGoText();
        labelTemplate.setTransparent(true);
    }

    /**
     * Copy this instance, returning a graduated scale of the same type with all of the tick properties.
     */
    public JGoObject copyObject(JGoCopyEnvironment env) {
        AbstractGraduatedScale newobj = (AbstractGraduatedScale)super.copyObject(env);
        newobj.maximum = this.maximum;
        newobj.minimum = this.minimum;
        newobj.tickUnit = this.tickUnit;
        newobj.tickBase = this.tickBase;
        newobj.tickColor = this.tickColor;
        newobj.tickWidth = this.tickWidth;
        newobj.tickLengthRight = this.tickLengthRight;
        newobj.tickLengthLeft = this.tickLengthLeft;
        newobj.tickMajorFrequency = this.tickMajorFrequency;
        newobj.tickMajorWidth = this.tickMajorWidth;
        newobj.tickMajorLengthRatio = this.tickMajorLengthRatio;
        newobj.tickLabels = this.tickLabels;
        newobj.labelStyle = this.labelStyle;
        newobj.labelFrequency = this.labelFrequency;
        newobj.labelDistance = this.labelDistance;
        newobj.labelFormat = this.labelFormat;
        // The template is copied rather than shared, because painting labels mutates its text and
        // position.
        newobj.labelTemplate = (JGoText)this.labelTemplate.copyObject(env);
        return newobj;
    }

  // Properties

    /**
     * Get the minimum value of the value range for this scale.
     */
    public double getMinimum() {
        return minimum;
    }

    /**
     * Set the minimum value of the value range for this scale.
     */
    public void setMinimum(double _minimum) {
        double old = minimum;
        // Only a real change resets the path and records an edit. The old value is boxed for undo.
        if (old != _minimum) {
            minimum = _minimum;
            resetPath();
            update(ChangedMinimum, 0, new Double(old));
        }
    }

    /**
     * Get the maximum value of the value range for this scale.
     */
    public double getMaximum() {
        return maximum;
    }

    /**
     * Set the maximum value of the value range for this scale.
     */
    public void setMaximum(double _maximum) {
        double old = maximum;
        if (old != _maximum) {
            maximum = _maximum;
            resetPath();
            update(ChangedMaximum, 0, new Double(old));
        }
    }

        /**
        * Get the difference between the <a>maximum</a>
        * and the <a>minimum</a> values.
        * This does not depend on the physical size of the scale.
        */
    public double getRange() {
        return getMaximum() - getMinimum();
    }


    // tick and label properties

    /**
     * The difference between the values of ticks marked on the scale.
     */
    public double getTickUnit() {
        return this.tickUnit;
    }

    /**
     * Set the difference between the values of ticks marked on the scale.
     */
    public void setTickUnit(double v) {
        double old = this.tickUnit;
        // Non-positive units are ignored, because ticks are counted by dividing by tickUnit and
        // the tick loop steps by it.
        if (old != v && v > 0) {
            this.tickUnit = v;
            resetPath();
            update(ChangedTickUnit, 0, new Double(old));
        }
    }

    /**
     * Get the value for which a tick will be drawn, ignoring boundaries.
     * Ticks will be drawn at this value plus or minus any integral multiple
     * of the <a>tickUnit</a> value if that is within the minimum-maximum
     * range.
     */
    public double getTickBase() {
        return tickBase;
    }

    /**
     * Set the value for which a tick will be drawn, ignoring boundaries.
     */
    public void setTickBase(final double base) {
        double old = this.tickBase;
        if (old != base) {
            this.tickBase = base;
            resetPath();
            update(ChangedTickBase, 0, new Double(old));
        }
    }

    /**
     * Return the color in which the ticks are drawn.
     */
    public Color getTickColor() {
        return tickColor;
    }

    /**
     * Set the color in which the ticks are drawn.
     */
    public void setTickColor(Color v) {
        Color old = this.tickColor;
        // Compared by reference, so an equal but distinct Color still counts as a change.
        if (old != v) {
            this.tickColor = v;
            resetPath();
            update(ChangedTickColor, 0, old);
        }
    }

    /**
     * Return the stroke-width in which the minor ticks are drawn.
     *
     */
    public int getTickWidth() {
        return tickWidth;
    }

    /**
     * Set the stroke-width in which the minor ticks are drawn.
     * Default width is 0.
     *
     */
    public void setTickWidth(int v) {
        int old = this.tickWidth;
        if (old != v && v >= 0) {
            this.tickWidth = v;
            resetPath();
            // Integer properties pass their old value in the int argument of update. Double and
            // object properties use the object argument.
            update(ChangedTickWidth, old, null);
        }
    }

    /**
     * Length of minor tick to left of scale
     */
    public float getTickLengthLeft()
    {
        return this.tickLengthLeft;
    }

    /**
     * Length of minor tick to left of scale
     */
    public void setTickLengthLeft(float v)
    {
        float old = this.tickLengthLeft;
        if (old != v) {
            this.tickLengthLeft = v;
            resetPath();
            // The old float is boxed as a Double to match getValueDouble in changeValue.
            update(ChangedTickLengthLeft, 0, new Double(old));
        }
    }

    /**
     * Length of minor tick to right of scale
     */
    public float getTickLengthRight()
    {
        return this.tickLengthRight;
    }

    /**
     * Length of minor tick to right of scale
     */
    public void setTickLengthRight(float v)
    {
        float old = this.tickLengthRight;
        if (old != v) {
            this.tickLengthRight = v;
            resetPath();
            update(ChangedTickLengthRight, 0, new Double(old));
        }
    }

    /**
     * Frequency (in units of <a>tickUnit</a>) of major ticks
     */
    public int getTickMajorFrequency()
    {
        return this.tickMajorFrequency;
    }

    /**
     * Frequency (in units of <a>tickUnit</a>) of major ticks
     */
    public void setTickMajorFrequency(int spacing)
    {
        int old = this.tickMajorFrequency;
        // At least 1, because the major unit is tickUnit times this value and is used as a
        // divisor.
        if (old != spacing && spacing >= 1) {
            this.tickMajorFrequency = spacing;
            resetPath();
            update(ChangedTickMajorFrequency, old, null);
        }
    }

    /**
     * Thickness of tick marks at major intervals.
     */
    public int getTickMajorWidth()
    {
        return this.tickMajorWidth;
    }

    /**
     * Thickness of tick marks at major intervals.
     */
    public void setTickMajorWidth(int v)
    {
        int old = this.tickMajorWidth;
        if (old != v && v >= 0) {
            this.tickMajorWidth = v;
            resetPath();
            update(ChangedTickMajorWidth, old, null);
        }
    }

    /**
     * Ratio of length of major tick to length of minor tick.
     */
    public float getTickMajorLengthRatio()
    {
        return this.tickMajorLengthRatio;
    }

    /**
     * Ratio of length of major tick to length of minor tick.
     */
    public void setTickMajorLengthRatio(float v)
    {
        float old = this.tickMajorLengthRatio;
        if (old != v) {
            this.tickMajorLengthRatio = v;
            resetPath();
            update(ChangedTickMajorLengthRatio, 0, new Double(old));
        }
    }

    /**
     * Whether tick label should be shown at major intervals
     */
    public boolean isTickLabels()
    {
        return this.tickLabels;
    }

    /**
     * Whether tick label should be shown at major intervals.
     */
    public void setTickLabels(boolean v)
    {
        boolean old = this.tickLabels;
        if (old != v) {
            this.tickLabels = v;
            resetPath();
            // The old boolean is recorded as 1 or 0.
            update(ChangedTickLabels, (old) ? 1 : 0, null);
        }
    }

    /**
     * The positioning of the labels,
     * <a>LabelStyleLeft</a>, <a>LabelStyleRight</a>,
     * <a>LabelStyleAlternateStartLeft</a>, or <a>LabelStyleAlternateStartRight</a>.
     */
    public int getLabelStyle()
    {
        return this.labelStyle;
    }

    /**
     * Set the positioning of the labels.
     */
    public void setLabelStyle(int v)
    {
        int old = this.labelStyle;
        if (old != v) {
            this.labelStyle = v;
            resetPath();
            update(ChangedLabelStyle, old, null);
        }
    }

    /**
     * The frequency (in units of <a>tickMajorFrequency</a>) of labels.
     * The default is one, i.e. a label for each major tick.  Increasing
     * this to 2 will show every other one, 3 will show a label every
     * third major tick, and so on.
     */
    public int getLabelFrequency()
    {
        return this.labelFrequency;
    }

    /**
     * The frequency (in units of <a>tickMajorFrequency</a>) of labels.
     * See the getter for a more complete description.
     */
    public void setLabelFrequency(int v)
    {
        int old = this.labelFrequency;
        // Zero is accepted and labels every major tick, the same as 1.
        if (old != v && v >= 0) {
            this.labelFrequency = v;
            resetPath();
            update(ChangedLabelFrequency, old, null);
        }
    }

    /**
     * Distance/spacing between label and major tick.
     * For <a>LabelStyleLeft</a> and <a>LabelStyleRight</a> this is the actual
     * distance.  For <a>LabelStyleAlternateStartLeft</a> and <a>LabelStyleAlternateStartRight</a>
     * this is the spacing for from a label position to the next label position.
     */
    public int getLabelDistance()
    {
        return this.labelDistance;
    }

    /**
     * Distance/spacing between label and major tick.
     * See the getter for a more complete description.
     */
    public void setLabelDistance(int v)
    {
        int old = this.labelDistance;
        if (old != v) {
            this.labelDistance = v;
            resetPath();
            update(ChangedLabelDistance, old, null);
        }
    }

    /**
     * The format by which values on the scale are converted to labels.
     * This should be a MessageFormat string where the variable {0}
     * is the numeric value of the corresponding tick.
     * The default value is "{0,number}".
     */
    public String getLabelFormat()
    {
        return this.labelFormat;
    }

    /**
     * The format by which values on the scale are converted to labels.
     * See the getter for a more complete description.
     */
    public void setLabelFormat(String v)
    {
        String old = this.labelFormat;
        // Also handles null on either side without calling equals on null.
        if (old != v && (old == null || !old.equals(v))) {
            this.labelFormat = v;
            resetPath();
            update(ChangedLabelFormat, 0, old);
        }
    }

    /**
     * The 'JGoText' that is used as a template for all of the labels for the ticks.
     */
    public JGoText getLabelTemplate()
    {
        return this.labelTemplate;
    }

    /**
     * The 'JGoText' that is used as a template for all of the labels for the ticks.
     * The label must not have a parent or belong to any layer; otherwise it is ignored.
     */
    public void setLabelTemplate(JGoText v)
    {
        JGoText old = this.labelTemplate;
        // A template that already has a parent or a layer is ignored, so the scale keeps its
        // previous template.
        if (old != v && v.getParent() == null && v.getLayer() == null) {
            this.labelTemplate = v;
            resetPath();
            update(ChangedLabelTemplate, 0, old);
        }
    }

    // basic geometric support

    /**
     * Compute the intersection of the scale with the given line.
     * The line is specified using two points.
     * Returns whether an intersection was found;
     * the value at that location is stored in <code>valRef</code>.
     */
    public abstract boolean getIntersectionWithLine(Point2D.Float start,
                Point2D.Float end,
                DoubleRef valRef);

    /**
     * Compute the value of the scale which corresponds to the given point.
     * The point is in document coordinates.
     */
    public abstract double getValueAtPoint(final Point2D.Float pnt);

    /**
     * Compute the point corresponding to the value of the scale.
     * The point is in document coordinates.
     */
    public abstract Point2D.Float getPointForValue(double val);

    /**
     * Compute the ends of a tick to be drawn for a particular value.
     * @param val       the value
     * @param major     whether this is a major tick
     * @param tickStart the starting point (document coords)
     * @param tickEnd   the ending point (document coords)
     */
    public abstract void getTickEnds(double val, boolean major,
                                     Point2D.Float tickStart, Point2D.Float tickEnd);

    /**
     * Compute the string for a label to be drawn for a particular value.
     * The default implementation just formats the <a>labelFormat</a> string
     * with a Double containing the value.
     *
     */
    public String getLabelString(double val)
    {
        // MessageFormat formats the number in the default locale, so 1000 may become "1,000".
        return MessageFormat.format(getLabelFormat(), new Double(val));
    }

    /**
     * Return the location of the label for a particular value.
     * The <a>leftLabel</a> parameter tells you whether this label will be
     * positioned to the left or the right of the tick.
     * Returned value is in document coordinates.
     *
     */
    public abstract Point getLabelCenter(double val, boolean leftLabel);

    /**
     * Paint the label for this value.
     */
    public void paintLabel(Graphics2D g,
                    JGoView view,
                    Point center,
                    String labelString)
    {
        // The template is shared by every label, so each call overwrites its text and position.
        // Callers must not rely on its previous text.
        JGoText t = getLabelTemplate();
        t.setText(labelString);
        // labelHeight and labelWidth only ever grow. They are the largest label seen so far and
        // feed the padding in expandRectByPenWidth.
        if (t.getHeight() > this.labelHeight) {
            this.labelHeight = t.getHeight();
        }
        if (t.getWidth() > this.labelWidth) {
            this.labelWidth = t.getWidth();
        }
        // Centre the text on the given point. Example: center (100,50) and a 30x12 text give
        // top-left (85,44).
        t.setTopLeft(center.x - t.getWidth()/2,
                     center.y - t.getHeight()/2);
        t.paint(g, view);
    }

    /**
     * Draw the tick marks and labels for the scale.  If we have made
     * a buffered image, then prefer to draw using that unchanged.
     * @param g the graphics context
     * @param view the view in which we are drawing
     */
    public void paint(Graphics2D g, JGoView view)
    {
        // The cached image holds pixels in document units, so it is used only when one view pixel
        // equals one document unit.
        if (isDefaultBufferingImage() && view.getScale() == 1.0) {
            // now BufferedImage / Raster code assume zoom level is 1.0
            Rectangle rect = copyRect(getBoundingRect());
            expandRectByPenWidth(rect);
            {
                // The image is rebuilt only when the cache was dropped by resetPath or the padded
                // bounds changed size.
                if (buffer == null ||
                    buffer.getWidth() != rect.width ||
                    buffer.getHeight() != rect.height
                ) {
                    // paintLabel grows labelWidth and labelHeight, which enlarge
                    // expandRectByPenWidth. If the bounds changed, draw once more into an image of
                    // the new size so that labels are not clipped.
                    int old_height = labelHeight;
                    int old_width = labelWidth;
                    drawScale(g, view, rect);
                    // drawing may have enlarged the label sizes, and so the bounds
                    Rectangle newRect = copyRect(getBoundingRect());
                    expandRectByPenWidth(newRect);
                    if (!rect.equals(newRect)) {
                        drawScale(g, view, newRect);
                        rect = newRect;
                    }
                }
                // The image is placed at the rect's top-left in document coordinates, undoing the
                // translation applied while it was drawn.
                g.drawImage(buffer, rect.x, rect.y, rect.width, rect.height, null);
            }
        }
        else {
            drawScale(g, view, null);
        }
    }

    private void drawScale(Graphics2D g, JGoView view, Rectangle rect) {
        Graphics2D bufferG = null;
        // Translating by -rect.x, -rect.y maps document coordinates onto image pixels, so all
        // drawing code below works in document coordinates either way.
        if (isDefaultBufferingImage() && rect != null) {
            // rect is the buffered rectangle; make the buffered image the same width and height,
            // starting with the rect's top left corner being the image's top left corner
            this.buffer = new BufferedImage(rect.width, rect.height,
                                             BufferedImage.TYPE_INT_ARGB);
            bufferG = this.buffer.createGraphics();
            bufferG.translate(-rect.x, -rect.y);
            view.applyRenderingHints(bufferG);
            g = bufferG;
        }
        else {
            // Any earlier image is discarded when drawing directly, so a later buffered paint must
            // rebuild it.
            this.buffer = null;
        }

        // getPath must run before the tick paths and label lists are read, because building the
        // path fills them.
        GeneralPath p = getPath();

        drawPath(g, getPen(), getBrush(), p);
        // # of pixels per unit
        double scale = view.getScale();
        double pixelLength = scale * getLength();
        // Same density thresholds as computeTicks, but in view pixels, so zooming can change
        // whether ticks or only a single tick are drawn.
        boolean major_ticks = (getRange() > 0 &&
                pixelLength > getRange()/(getTickMajorFrequency() * getTickUnit()));
        boolean minor_ticks = (major_ticks &&
                pixelLength/2 > getRange()/getTickUnit());

        if (major_ticks) {
            if (minor_ticks) {
                JGoPen minorPen = JGoPen.make(65535,
                        getTickWidth(),
                        getTickColor());
                drawPath(g, minorPen, null, this.minorTickPath);
            }
            JGoPen majorPen = JGoPen.make(65535,
                    getTickMajorWidth(),
                    getTickColor());
            if (this.labelStrings == null) {
                drawPath(g, majorPen, null, this.majorTickPath);
            } else {
                drawPath(g, majorPen, null, this.majorTickPath);
                for (int j=0; j<this.labelStrings.size(); j++) {
                    String label = (String)this.labelStrings.get(j);
                    paintLabel(g, view, (Point)this.labelCenters.get(j), label);
                }
            }
        } else {
            // there aren't enough ticks to fill the range,
            // so show just one
            double tick = getTickUnit();
            double val = getTickBase();
            double majorUnit = tick * getTickMajorFrequency();
            // put val within the range
            if (val < getMinimum()) {
                // Result lies in [minimum, minimum+majorUnit]. Example: tickBase 0, minimum 23,
                // majorUnit 10 gives 30.
                val += (1 + (int)((getMinimum() - val)/majorUnit)) * majorUnit;
            } else if (val > getMinimum() + majorUnit) {
                val -= ((int)((val - getMinimum())/majorUnit)) * majorUnit;
            }
            // draw a major tick for that value
            Point2D.Float tickStart = new Point2D.Float();
            Point2D.Float tickEnd = new Point2D.Float();
            getTickEnds(val, true, tickStart, tickEnd);
            JGoPen majorPen = JGoPen.make(65535,
                    getTickMajorWidth(),
                    getTickColor());
            drawLine(g, majorPen, (int)tickStart.x, (int)tickStart.y,
                                   (int)tickEnd.x,   (int)tickEnd.y);

            if (isTickLabels()) {
                boolean _left = true;
                if (getLabelStyle() == LabelStyleRight ||
                    getLabelStyle() == LabelStyleAlternateStartRight) {
                    _left = false;
                }
                String label = getLabelString(val);
                Point labelCenter = getLabelCenter(val, _left);
                paintLabel(g, view, labelCenter, label);
            }
        }

        // Only the offscreen graphics is disposed. The caller's graphics stays open.
        if (bufferG != null) {
            // release the graphics of the offscreen image
            bufferG.dispose();
        }
    }

    /**
     * Returns the scale's path, which contains its tick marks, constructing
     * it if that has not been done yet.
     */
    public GeneralPath getPath() {
        // Built lazily. Building also recomputes the ticks, labels and margins through makePath.
        if (this.scalePath == null) {
            this.scalePath = makePath();
        }
        return this.scalePath;
    }

    /**
     * Discard any state derived from the <a>path</a>.
     * This is used, for example, to recompute the list of label strings
     * and tick endpoints after changing a property of the scale.
     * This should be called by every method that affects the geometry
     * of the scale, properties of the scale, or the scale's features.
     */
    protected void resetPath() {
        // The outline is dropped and rebuilt by getPath. The tick paths are emptied in place and
        // refilled by computeTicks. Dropping the image forces paint to redraw it.
        if (this.scalePath != null) {
            this.scalePath = null;
        }
        if (this.minorTickPath != null) {
            this.minorTickPath.reset();
        }
        if (this.majorTickPath != null) {
            this.majorTickPath.reset();
        }
        if (this.buffer != null) {
            this.buffer = null;  // renew the image
        }
    }

    /**
     * Fill in the outline path of the scale.  Subclasses must implement this.
     * See also getPath, resetPath, and makePath.
     */
    protected abstract void computePath(GeneralPath path);

    /**
     * Returns a new path for the scale, which always constructs a new path,
     * and recomputes the ticks and labels.
     * @see #getPath
     */
    public GeneralPath makePath()
    {
        // Always a fresh outline. computeTicks runs after computePath, so subclasses may rely on
        // their geometry being set when tick ends are asked for.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
        computePath(p);
        computeTicks();
        return p;
    }

    /**
     * Compute the list of tick positions.
     */
    void computeTicks() {
        // The tick paths are reused and emptied rather than replaced, while the label lists are
        // always new.
        if (this.minorTickPath == null) {
            this.minorTickPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
        } else {
            this.minorTickPath.reset();
        }
        if (this.majorTickPath == null) {
            this.majorTickPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
        } else {
            this.majorTickPath.reset();
        }
        this.labelStrings = new ArrayList();
        this.labelCenters = new ArrayList();
        // extent of the ticks and labels, used for the margins
        boolean firstCorner = false;
        float l=0, t=0, r=0, b=0;

        double tick = getTickUnit();
        double val = getTickBase();
        double pixelLength = getLength();

        int majorSpacing = getTickMajorFrequency();

        // should we draw any tick marks at all?
        boolean minor_ticks = (getRange() > 0 &&
                pixelLength > getRange()/(majorSpacing * tick));
        // The lists were already replaced and the paths emptied, so an early return leaves no
        // ticks and no labels, and the margins keep their previous values.
        if (!minor_ticks)
            return;
        // maybe we shouldn't draw minor ticks
        boolean show_minor = (pixelLength/2 > getRange()/tick);

        boolean _left = true;
        if (this.getLabelStyle() == LabelStyleRight ||
            this.getLabelStyle() == LabelStyleAlternateStartRight) {
            _left = false;
        }

        int labelSpacing = this.getLabelFrequency();
        int spacing = majorSpacing; // counts tick marks
        int l_spacing = labelSpacing; // counts major tick marks, not each tick mark
        double majorUnit = tick * majorSpacing;
        // put val within the range
        if (val < getMinimum()) {
            val += (1 + (int)((getMinimum() - val)/majorUnit)) * majorUnit;
        } else if (val > getMinimum() + majorUnit) {
            val -= ((int)((val - getMinimum())/majorUnit)) * majorUnit;
        }
        // Slide val back to the first tick at or after the minimum, and preset spacing so that the
        // major cadence still lands on the aligned major value. Example: minimum 23, tickUnit 1,
        // frequency 10, val 30 gives steps 7, val 23 and spacing 2. Ticks 23 through 29 are minor
        // and 30 is major.
        if (val >= getMinimum() + tick) {
            // unless val is exactly equal to Minimum,
            // there will be at least one tick mark before val
            int steps = (int)((val - getMinimum())/tick);
            val -= steps * tick;
            spacing = majorSpacing - 1 - steps;
            // A negative result would never reach the major threshold in step, so restart as
            // though val were major.
            if (spacing < 0)
                spacing = majorSpacing;
        }
        Point2D.Float minPoint = getPointForValue(getMinimum());
        Point2D.Float tickStart = new Point2D.Float();
        Point2D.Float tickEnd = new Point2D.Float();
        // Until the first label is placed, the extent also covers the point at the minimum.
        Point labelCenter = new Point((int)minPoint.x, (int)minPoint.y);
        while (val <= getMaximum()) {
            // spacing counts ticks since the last major one. Reaching majorSpacing-1 makes this
            // tick major, and setting -1 makes the following increment restart the count at 0.
            if (spacing >= majorSpacing-1) {
                spacing = -1;
                getTickEnds(val, true, tickStart, tickEnd);
                this.majorTickPath.moveTo(tickStart.x, tickStart.y);
                this.majorTickPath.lineTo(tickEnd.x, tickEnd.y);
                // l_spacing counts major ticks since the last label. A labelFrequency of 0 acts
                // like 1, because l_spacing is never below -1.
                if (isTickLabels() && l_spacing >= labelSpacing-1) {
                    l_spacing = -1;
                    String label = getLabelString(val);
                    labelCenter = getLabelCenter(val, _left);
                    this.labelStrings.add(label);
                    this.labelCenters.add(labelCenter);
                    // The alternating styles switch sides only after a label is actually added,
                    // not on every major tick.
                    if (this.getLabelStyle() == LabelStyleAlternateStartLeft ||
                        this.getLabelStyle() == LabelStyleAlternateStartRight) {
                        _left = !_left;
                    }
                }
                l_spacing++;
            } else if (show_minor) {
                getTickEnds(val, false, tickStart, tickEnd);
                this.minorTickPath.moveTo(tickStart.x, tickStart.y);
                this.minorTickPath.lineTo(tickEnd.x, tickEnd.y);
            }
            // l, t, r and b accumulate the extent of every tick end and label center. They are
            // seeded from the first tick, so no zero corner leaks into the extent.
            if (!firstCorner) {
                firstCorner = true;
                l = Math.min(labelCenter.x, Math.min(tickStart.x, tickEnd.x));
                t = Math.min(labelCenter.y, Math.min(tickStart.y, tickEnd.y));
                r = Math.max(labelCenter.x, Math.max(tickStart.x, tickEnd.x));
                b = Math.max(labelCenter.y, Math.max(tickStart.y, tickEnd.y));
            } else {
                l = Math.min(l, Math.min(labelCenter.x, Math.min(tickStart.x, tickEnd.x)));
                t = Math.min(t, Math.min(labelCenter.y, Math.min(tickStart.y, tickEnd.y)));
                r = Math.max(r, Math.max(labelCenter.x, Math.max(tickStart.x, tickEnd.x)));
                b = Math.max(b, Math.max(labelCenter.y, Math.max(tickStart.y, tickEnd.y)));
            }
            val += tick;
            spacing++;
        }
        // Margins are how far the ticks and label centers reach beyond the bounding rect, never
        // negative. Right and bottom round up so that fractional overhang is kept.
        if (firstCorner) {
            Rectangle rect = getBoundingRect();
            this.marginLeft = (int)Math.max(0, rect.x - l);
            this.marginTop = (int)Math.max(0, rect.y - t);
            this.marginRight = (int)Math.ceil(Math.max(0, r - (rect.x+rect.width)));
            this.marginBottom = (int)Math.ceil(Math.max(0, b - (rect.y+rect.height)));
        }
    }

    /**
     * Expands the rectangle to include the tick marks and labels
     * that extend beyond the bounding rectangle.
     */
    public void expandRectByPenWidth(Rectangle rect) {
        super.expandRectByPenWidth(rect);

        float labelWidth = 0;
        float labelHeight = 0;
        if (isTickLabels()) {
            labelWidth = this.labelWidth/2.0f + 1;
            labelHeight = this.labelHeight/2.0f + 1;
        }

        // make sure the margins are computed
        getPath();
        // margins are amount that belongs to the scale that is beyond
        // the geometry's (bounding) rectangle, not space between
        rect.x -= (int)(this.marginLeft + labelWidth);
        rect.y -= (int)(this.marginTop + labelHeight);
        rect.width += (int)Math.ceil(this.marginLeft + this.marginRight + 2*labelWidth);
        rect.height += (int)Math.ceil(this.marginTop + this.marginBottom + 2*labelHeight);
    }

    /**
     * Tick ends and label centers are in document coordinates, so any move or resize invalidates
     * them.
     */
    protected void geometryChange(Rectangle oldr) {
        super.geometryChange(oldr);
        resetPath();
    }


    /**
     * Return the length of the scale in document coordinates, at least 0.1.
     */
    protected double getLength() {
        // Length between the endpoints of the value range. It is clamped to 0.1 so that a
        // degenerate scale, where both points coincide, still gives a positive length.
        Point2D.Float start = getPointForValue(getMinimum());
        Point2D.Float end = getPointForValue(getMaximum());
        float dx = start.x - end.x;
        float dy = start.y - end.y;
        double l = Math.sqrt(dx*dx + dy*dy);
        if (l < .1)
            return .1;
        return l;
    }


//
// support static methods

    static int signInt(int v) {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    static float signFloat(float v) {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    static double signDouble(double v) {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    /**
     * Find the point on the line segment between ({<a>x1</a>, <a>y1</a>}) and ({<a>x2</a>, <a>y2</a>})
     * which is at the shortest distance to ({<a>px</a>, <a>py</a>}), storing it in <a>pnt</a>.
     * @param x1 x of one line endpoint
     * @param y1 y of one line endpoint
     * @param x2 x of another line endpoint
     * @param y2 y of another line endpoint
     * @param px x of the point
     * @param py y of the point
     * @return whether the nearest point is in the interior of the line
     * segment rather than at an end point
     */
    public static boolean getNearestPointOnLine (float x1, float y1,
                                        float x2, float y2,
                                        float px, float py,
                                        Point2D.Float pnt) {
        // Vertical and horizontal segments are handled directly. A zero-length segment also takes
        // the vertical branch and returns its single point or py clamped to it.
        if (x1 == x2) {
            // a vertical line
            float min, max;
            if (y1 < y2) { min = y1; max = y2; } else { min = y2; max = y1; }
            if (py < min) {
                pnt.x = x1;
                pnt.y = min;
                return false;
            } else if (py > max) {
                pnt.x = x1;
                pnt.y = max;
                return false;
            } else {
                pnt.x = x1;
                pnt.y = py;
                return true;
            }
        } else if (y1 == y2) {
            // a horizontal line
            float min, max;
            if (x1 < x2) { min = x1; max = x2; } else { min = x2; max = x1; }
            if (px < min) {
                pnt.x = min;
                pnt.y = y1;
                return false;
            } else if (px > max) {
                pnt.x = max;
                pnt.y = y1;
                return false;
            } else {
                pnt.x = px;
                pnt.y = y1;
                return true;
            }
        } else {            // an oblique line
            // position of the projection along the segment, 0 at (x1,y1) and 1 at (x2,y2)
            double t = (double)((x1 - px)*(x1 - x2) + (y1 - py)*(y1 - y2))
                    / ((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
            // Projections before the start or past the end are clamped to that endpoint and
            // reported as not interior.
            if (t < 0) {
                pnt.x = x1;
                pnt.y = y1;
                return false;
            } else if (t > 1) {
                pnt.x = x2;
                pnt.y = y2;
                return false;
            } else {
                double sx = x1 + t*(x2 - x1);
                double sy = y1 + t*(y2 - y1);
                pnt.x = (float)sx;
                pnt.y = (float)sy;
                return true;
            }
        }
    }

    /**
     * Find the intersection of the line segment from {<a>x</a>, <a>y</a>} to {<a>x1</a>, <a>y1</a>}
     * with the line through {<a>x2</a>, <a>y2</a>} and {<a>x3</a>, <a>y3</a>}, storing it in <a>pnt</a>.
     * Returns true if the intersection lies on the segment.
     * Otherwise a nearby point on the segment is stored and false is returned.
     * @param x x of one segment endpoint
     * @param y y of one segment endpoint
     * @param x1 x of another segment endpoint
     * @param y1 y of another segment endpoint
     * @param x2 x of one point on the line
     * @param y2 y of one point on the line
     * @param x3 x of another point on the line
     * @param y3 y of another point on the line
     */
    public static boolean getNearestIntersectionOnLine(float x, float y, float x1, float y1,
                                            float x2, float y2, float x3, float y3,
                                            Point2D.Float pnt) {
        // The line through the second pair is vertical. If the segment is vertical too, they are
        // parallel and the nearest point to (x2,y2) is returned instead.
        if (x2 == x3) {
            if (x == x1) {
                getNearestPointOnLine(x, y, x1, y1, x2, y2, pnt);
                return false;
            }
            // Otherwise evaluate the segment's line at x2 and let getNearestPointOnLine clamp that
            // point to the segment.
            return getNearestPointOnLine(x, y, x1, y1, x2, (float)((double)(y1-y)/(x1-x)*(x2-x) + y), pnt);
        }
        double m2 = (double)(y3-y2)/(x3-x2);
        // Vertical segment: evaluate the other line at x and clamp the resulting y to the
        // segment's y range.
        if (x == x1) {
            float intersecty = (float)(m2 * (x - x2) + y2);
            if (intersecty < Math.min(y,y1)) {
                pnt.x = x;
                pnt.y = Math.min(y,y1);
                return false;
            } else if (intersecty > Math.max(y,y1)) {
                pnt.x = x;
                pnt.y = Math.max(y,y1);
                return false;
            } else {
                pnt.x = x;
                pnt.y = intersecty;
                return true;
            }
        }
        double m1 = (double)(y1-y)/(x1-x);
        // Equal slopes mean parallel lines, so there is no single intersection.
        if (m2 == m1) {
            getNearestPointOnLine(x, y, x1, y1, x2, y2, pnt);
            return false;
        } else {
            // Solves m1*(X-x) + y = m2*(X-x2) + y2 for X.
            float intersectx = (float)((m1*x - m2*x2 + y2 - y)/(m1 - m2));
            // Horizontal segment: only x needs clamping to the segment's range.
            if (m1 == 0) {
                if (intersectx < Math.min(x,x1)) {
                    pnt.x = Math.min(x,x1);
                    pnt.y = y;
                    return false;
                } else if (intersectx > Math.max(x,x1)) {
                    pnt.x = Math.max(x,x1);
                    pnt.y = y;
                    return false;
                } else {
                    pnt.x = intersectx;
                    pnt.y = y;
                    return true;
                }
            } else {
                // The intersection lies on the segment's line, so getNearestPointOnLine only
                // clamps it and reports whether it was interior.
                return getNearestPointOnLine(x, y, x1, y1, intersectx, (float)(m1*(intersectx-x) + y), pnt);
            }
       }
    }


//
// undo/redo support

    /**
     * Fill in <code>edit.setNewValue</code> information with the new data
     * after having previously called this object's <a>changeValue</a>.
     * This allows us to replay the change.
     * This should be kept in synch with changeValue.
     */
    public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
        // Every case must use the same value kind (double, int, boolean or object) that
        // changeValue reads for that flag.
        switch (edit.getFlags()) {
            case ChangedMaximum:
                edit.setNewValueDouble(getMaximum());
                break;
            case ChangedMinimum:
                edit.setNewValueDouble(getMinimum());
                break;
            case ChangedTickLengthLeft:
                edit.setNewValueDouble(getTickLengthLeft());
                break;
            case ChangedTickLengthRight:
                edit.setNewValueDouble(getTickLengthRight());
                break;
            case ChangedTickUnit:
                edit.setNewValueDouble(getTickUnit());
                break;
            case ChangedTickBase:
                edit.setNewValueDouble(getTickBase());
                break;
            case ChangedTickMajorFrequency:
                edit.setNewValueInt(getTickMajorFrequency());
                break;
            case ChangedTickColor:
                edit.setNewValue(getTickColor());
                break;
            case ChangedTickLabels:
                edit.setNewValueBoolean(isTickLabels());
                break;
            case ChangedLabelStyle:
                edit.setNewValueInt(getLabelStyle());
                break;
            case ChangedLabelFrequency:
                edit.setNewValueInt(getLabelFrequency());
                break;
            case ChangedLabelDistance:
                edit.setNewValueInt(getLabelDistance());
                break;
            case ChangedLabelTemplate:
                edit.setNewValue(getLabelTemplate());
                break;
            case ChangedLabelFormat:
                edit.setNewValue(getLabelFormat());
                break;
            case ChangedTickMajorLengthRatio:
                edit.setNewValueDouble(getTickMajorLengthRatio());
                break;
            case ChangedTickMajorWidth:
                edit.setNewValueInt(getTickMajorWidth());
                break;
            case ChangedTickWidth:
                edit.setNewValueInt(getTickWidth());
                break;
            default:
                super.copyNewValueForRedo(edit);
                break;
        }
    }

    /**
     * Restore a change recorded by an UndoableEdit.  This accesses new data if "redo" is a true value,
     * or old data if "redo" is a false value.
     * See <a>JGoDocumentChangedEdit.getValue</a>,
     * <a>JGoDocumentChangedEdit.getValueInt</a>,
     * <a>JGoDocumentChangedEdit.getValueDouble</a>, or
     * <a>JGoDocumentChangedEdit.getValueBoolean</a>, depending on the kind of value.
     * Other flags are handled by the inherited method.
     * This should be kept in synch with copyNewValueForRedo.
     */
    public void changeValue(JGoDocumentChangedEdit edit, boolean redo) {
        switch (edit.getFlags()) {
            // Flag 1 goes to the inherited handler, then the derived tick geometry is dropped so
            // that it follows the restored state.
            case 1:
                super.changeValue(edit, redo);
                resetPath();
                break;
            // Values are restored through the setters, so their rules apply. For example, a
            // non-positive tickUnit or a template with a parent is ignored.
            case ChangedMaximum:
                setMaximum(edit.getValueDouble(redo));
                break;
            case ChangedMinimum:
                setMinimum(edit.getValueDouble(redo));
                break;
            case ChangedTickLengthLeft:
                // Float properties travel as doubles in the edit and are narrowed back here.
                setTickLengthLeft((float)edit.getValueDouble(redo));
                break;
            case ChangedTickLengthRight:
                setTickLengthRight((float)edit.getValueDouble(redo));
                break;
            case ChangedTickUnit:
                setTickUnit(edit.getValueDouble(redo));
                break;
            case ChangedTickBase:
                setTickBase(edit.getValueDouble(redo));
                break;
            case ChangedTickMajorFrequency:
                setTickMajorFrequency(edit.getValueInt(redo));
                break;
            case ChangedTickColor:
                setTickColor((Color)edit.getValue(redo));
                break;
            case ChangedTickLabels:
                setTickLabels(edit.getValueBoolean(redo));
                break;
            case ChangedLabelStyle:
                setLabelStyle(edit.getValueInt(redo));
                break;
            case ChangedLabelFrequency:
                setLabelFrequency(edit.getValueInt(redo));
                break;
            case ChangedLabelDistance:
                setLabelDistance(edit.getValueInt(redo));
                break;
            case ChangedLabelTemplate:
                setLabelTemplate((JGoText)edit.getValue(redo));
                break;
            case ChangedLabelFormat:
                setLabelFormat((String)edit.getValue(redo));
                break;
            case ChangedTickMajorLengthRatio:
                setTickMajorLengthRatio((float)edit.getValueDouble(redo));
                break;
            case ChangedTickMajorWidth:
                setTickMajorWidth(edit.getValueInt(redo));
                break;
            case ChangedTickWidth:
                setTickWidth(edit.getValueInt(redo));
                break;
            default:
                super.changeValue(edit, redo);
        }
    }


//
// serialization support


    /**
    * Writes out this <a>JGoObject</a> as a class element whose attributes
    * hold the scale's properties, with the label template embedded or
    * referenced.  When SVG output is enabled, the scale's path, its tick
    * marks and its labels are also written as SVG elements.
    *
    * @param doc the document object
    * @param parent the parent element to be added into the DOM tree
    */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.instruments.AbstractGraduatedScale", parent);

            me.setAttribute("max", Double.toString(this.maximum));
            me.setAttribute("min", Double.toString(this.minimum));

            me.setAttribute("tickunit", Double.toString(this.tickUnit));
            me.setAttribute("tickbase", Double.toString(this.tickBase));

            if (this.tickColor != null) {
                int r = this.tickColor.getRed();
                int g = this.tickColor.getGreen();
                int b = this.tickColor.getBlue();
                int alpha = this.tickColor.getAlpha();
                me.setAttribute("tickcolor", new StringBuffer()
                    .append("rgbalpha(").append(Integer.toString(r)).append(",")
                    .append(Integer.toString(g)).append(",").append(Integer.toString(b)).append(",")
                    .append(Integer.toString(alpha)).append(")")
                    .toString());
            }

            me.setAttribute("tickwidth", Integer.toString(this.tickWidth));
            me.setAttribute("ticklengthright", Float.toString(this.tickLengthRight));
            me.setAttribute("ticklengthleft", Float.toString(this.tickLengthLeft));

            me.setAttribute("tickmajorfrequency", Integer.toString(this.tickMajorFrequency));
            me.setAttribute("tickmajorwidth", Integer.toString(this.tickMajorWidth));
            me.setAttribute("tickmajorlengthratio", Float.toString(this.tickMajorLengthRatio));

            me.setAttribute("ticklabels", this.tickLabels ? "true" : "false");
            me.setAttribute("labelstyle", Integer.toString(this.labelStyle));
            me.setAttribute("labelfrequency", Integer.toString(this.labelFrequency));
            me.setAttribute("labeldistance", Integer.toString(this.labelDistance));
            me.setAttribute("labelformat", this.labelFormat);
            
            if (this.labelTemplate != null) {
                
                // The template is embedded only the first time it is written.
                // registerReferencingNode below records the link in every case.
                if (!doc.isRegisteredReference(this.labelTemplate)) {
                    me.setAttribute("embeddedlabeltemplate", "true");
                    DomElement label = doc.createElement("g");
                    me.appendChild(label);
                    this.labelTemplate.SVGWriteObject(doc, label);
                }
                doc.registerReferencingNode(me, "labeltemplate", this.labelTemplate);
            }
            
        }
        if (doc.SVGOutputEnabled()) {
            DomElement path = doc.createElement("path");
            SVGAddPathArgs(path, getPath());
            SVGWriteAttributes(path);
            parent.appendChild(path);

            // any ticks?
            double pixelLength = getLength();
            boolean major_ticks = (getRange() > 0 &&
                    pixelLength > getRange()/(getTickMajorFrequency() * getTickUnit()));
            boolean minor_ticks = (major_ticks &&
                    pixelLength/2 > getRange()/getTickUnit());

            if (major_ticks) {

                if (minor_ticks) {
                    JGoPen minorPen = JGoPen.make(65535,
                            getTickWidth(),
                            getTickColor());
                    DomElement tickpath = doc.createElement("path");
                    SVGAddPathArgs(tickpath, this.minorTickPath);
                    minorPen.SVGWriteAttributes(tickpath);
                    parent.appendChild(tickpath);
                }

                JGoPen majorPen = JGoPen.make(65535,
                        getTickMajorWidth(),
                        getTickColor());

                if (this.labelStrings == null) {
                    DomElement tickpath = doc.createElement("path");
                    SVGAddPathArgs(tickpath, this.majorTickPath);
                    majorPen.SVGWriteAttributes(tickpath);
                    parent.appendChild(tickpath);
                } else {
                    DomElement tickpath = doc.createElement("path");
                    SVGAddPathArgs(tickpath, this.majorTickPath);
                    majorPen.SVGWriteAttributes(tickpath);
                    parent.appendChild(tickpath);
                    for (int j=0; j<this.labelStrings.size(); j++) {
                        String label = (String)this.labelStrings.get(j);
                        Point center = (Point)this.labelCenters.get(j);
                        // can't use paintLabel since it changes label sizes
                        // set center to topleft
                        JGoText t = getLabelTemplate();
                        t.setText(label);
                        t.setTopLeft(center.x - t.getWidth()/2,
                                center.y - t.getHeight()/2);
                        // turn off generation of jgo xml,
                        // we only want svg to be generated no jgo xml
                        boolean jgoXml = doc.isGenerateJGoXML();
                        doc.setGenerateJGoXML(false);
                        
                        t.SVGWriteObject(doc, parent);
                        
                        doc.setGenerateJGoXML(jgoXml);			
                        
                    }
                }

            } else {
                // there aren't enough ticks to fill the range,
                // so show just one
                double tick = getTickUnit();
                double val = getTickBase();
                double majorUnit = tick * getTickMajorFrequency();
                // put val within the range
                if (val < getMinimum()) {
                    val += (1 + (int)((getMinimum() - val)/majorUnit)) * majorUnit;
                } else if (val > getMinimum() + majorUnit) {
                    val -= ((int)((val - getMinimum())/majorUnit)) * majorUnit;
                }
                // draw a major tick for that value
                Point2D.Float tickStart = new Point2D.Float();
                Point2D.Float tickEnd = new Point2D.Float();
                getTickEnds(val, true, tickStart, tickEnd);

                JGoPen majorPen = JGoPen.make(65535,
                        getTickMajorWidth(),
                        getTickColor());

                // have tick path element
                DomElement tickpath = doc.createElement("path");
                // Writes the single tick as "M x y L x y" in document coordinates.
                String pathData = "";
                pathData += "M";
                pathData += " " + Float.toString(tickStart.x);
                pathData += " " + Float.toString(tickStart.y);
                pathData += " L ";
                pathData += Float.toString(tickEnd.x);
                pathData += " " + Float.toString(tickEnd.y);

                tickpath.setAttribute("d", pathData);

                majorPen.SVGWriteAttributes(tickpath);
                parent.appendChild(tickpath);

                if (isTickLabels()) {
                    boolean _left = true;
                    if (getLabelStyle() == LabelStyleRight ||
                        getLabelStyle() == LabelStyleAlternateStartRight) {
                        _left = false;
                    }
                    String label = getLabelString(val);
                    Point labelCenter = getLabelCenter(val, _left);

                    // centre the text on the label center, as paintLabel does
                    JGoText t = getLabelTemplate();
                    t.setText(label);
                    t.setTopLeft(labelCenter.x - t.getWidth()/2,
                            labelCenter.y - t.getHeight()/2);

                    // turn off generation of jgo xml,
                    // we only want svg to be generated no jgo xml
                    boolean jgoXml = doc.isGenerateJGoXML();
                    doc.setGenerateJGoXML(false);
                    
                    t.SVGWriteObject(doc, parent);
                    
                    doc.setGenerateJGoXML(jgoXml);					
                    
                }

            }
        }
        // The inherited element is written after this one, and SVGReadObject reads it from the
        // next sibling class element, so the order must match.
        super.SVGWriteObject(doc, parent);
    }

    /**
     * Read in this <a>JGoObject</a> from a class element.  The attributes of
     * the element contain this object's properties.  An embedded label template
     * is read from the nested elements; the label template reference is resolved
     * later by <a>SVGUpdateReference</a>.
     *
     * @param doc the document object
     * @param root the JGoDocument being read into
     * @param parent the parent element to be added into the DOM tree
     * @param me the class element to be read
     * @return DomNode the next node in the DOM tree to process
     */
    public DomNode SVGReadObject(DomDoc doc, JGoDocument root, DomElement parent, DomElement me) {
        if (me != null) {
            // Fields are assigned directly, so reading produces no change notifications and no
            // undo edits.
            this.maximum = Double.parseDouble(me.getAttribute("max"));
            this.minimum = Double.parseDouble(me.getAttribute("min"));

            this.tickUnit = Double.parseDouble(me.getAttribute("tickunit"));
            this.tickBase = Double.parseDouble(me.getAttribute("tickbase"));

            // Only the exact format written by SVGWriteObject is parsed. Anything else keeps the
            // current tickColor.
            String colorStr = me.getAttribute("tickcolor"); // "rgbalpha(r,g,b,alpha)"
            if (colorStr.length() > 0 && colorStr.startsWith("rgbalpha")) {
                int r;
                int g;
                int b;
                int openpar = colorStr.indexOf("(") + 1;
                String cpnt = colorStr.substring(openpar, colorStr.indexOf(",", openpar));
                r = Integer.parseInt(cpnt);
                openpar = colorStr.indexOf(",", openpar) + 1;
                cpnt = colorStr.substring(openpar, colorStr.indexOf(",", openpar));
                g = Integer.parseInt(cpnt);
                openpar = colorStr.indexOf(",", openpar) + 1;
                cpnt = colorStr.substring(openpar, colorStr.indexOf(",", openpar));
                b = Integer.parseInt(cpnt);
                openpar = colorStr.indexOf(",", openpar) + 1;
                cpnt = colorStr.substring(openpar, colorStr.indexOf(")", openpar));
                int a = Integer.parseInt(cpnt);
                this.tickColor = new Color(r, g, b, a);
            }
            
            this.tickWidth = Integer.parseInt(me.getAttribute("tickwidth"));
            this.tickLengthRight = Float.parseFloat(me.getAttribute("ticklengthright"));
            this.tickLengthLeft = Float.parseFloat(me.getAttribute("ticklengthleft"));

            this.tickMajorFrequency = Integer.parseInt(me.getAttribute("tickmajorfrequency"));
            this.tickMajorWidth = Integer.parseInt(me.getAttribute("tickmajorwidth"));
            this.tickMajorLengthRatio = Float.parseFloat(me.getAttribute("tickmajorlengthratio"));

            // Any value other than "true" reads as false.
            this.tickLabels = me.getAttribute("ticklabels").equals("true");
            this.labelStyle = Integer.parseInt(me.getAttribute("labelstyle"));
            this.labelFrequency = Integer.parseInt(me.getAttribute("labelfrequency"));
            this.labelDistance = Integer.parseInt(me.getAttribute("labeldistance"));
            this.labelFormat = me.getAttribute("labelformat");
    
            // An embedded template is read from the child elements. The reference itself is
            // resolved later through SVGUpdateReference.
            if (me.getAttribute("embeddedlabeltemplate").equals("true")) {		
                doc.SVGTraverseChildren(root, me, null, false);
            }

            doc.registerReferencingObject(this, "labeltemplate", me.getAttribute("labeltemplate"));			
            // Inherited properties come from the following sibling class element, matching the
            // order used by SVGWriteObject.
            super.SVGReadObject(doc, root, parent, me.getNextSiblingJGoClassElement());
        }
        return parent.getNextSibling();
    }

    /**
     * SVGUpdateReference is called to finish updating of referenced
     * objects earlier in an SVG document. Called by JGoDocument or objects
     * containing this object when reading SVG file.
     * @param domid string name of attribute containing reference
     * @param reference object that reference refers to
     */
    public void SVGUpdateReference(String domid, Object reference) {
        super.SVGUpdateReference(domid, reference);
        if (domid.equals("labeltemplate")) {
            // Goes through the setter, which accepts the template only if it has no parent and no
            // layer.
            setLabelTemplate((JGoText)reference);
        }
    }

    // static methods

    /** Returns whether we attempt to use buffered images for scales.
     */
    public static boolean isDefaultBufferingImage() { return defaultBufferingImage; }
    /**
     * A static switch shared by every scale. It takes effect at the next paint.
     */
    public static void setDefaultBufferingImage(boolean defaultBufferingImage) { AbstractGraduatedScale.defaultBufferingImage = defaultBufferingImage; }
}
