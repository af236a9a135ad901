package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoSelection;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * An implementation of a <code>AbstractGraduatedScale</code> along a line
 * segment.
 */
public class GraduatedScaleLinear extends AbstractGraduatedScale {
  /** Undo/Redo flag for an object change. */
  public static final int ChangedStartPoint = 13200;
  /** Undo/Redo flag for an object change. */
  public static final int ChangedEndPoint = 13201;

  private Point start = new Point(0, 0);
  private Point end = new Point(0, 0);
  private float tickStartDx = 0.0f;
  private float tickStartDy = 0.0f;
  private float tickEndDx = 0.0f;
  private float tickEndDy = 0.0f;

  public JGoObject copyObject(JGoCopyEnvironment env) {
    GraduatedScaleLinear copy = (GraduatedScaleLinear)super.copyObject(env);

    // Coordinates are copied into the copy's own Point fields, so the two objects never share a
    // Point.
    copy.start.x = start.x;
    copy.start.y = start.y;
    copy.end.x = end.x;
    copy.end.y = end.y;
    copy.tickStartDx = tickStartDx;
    copy.tickStartDy = tickStartDy;
    copy.tickEndDx = tickEndDx;
    copy.tickEndDy = tickEndDy;
    return copy;
  }

  /**
   * Gets starting point of the linear scale.
   *
   * @return starting point
   */
  public Point getStartPoint() {
    // Returns the stored Point itself. Change it only through setStartPoint so the path, tick
    // offsets and undo record stay in step.
    return start;
  }

  /**
   * Sets the starting point of the linear scale.
   *
   * @param p new starting point
   */
  public void setStartPoint(Point p) {
    // The old coordinates are saved before the fields are overwritten, because the Point passed to
    // update becomes the undo value.
    int startX = start.x;
    int startY = start.y;

    if (startX != p.x || startY != p.y) {
      start.x = p.x;
      start.y = p.y;
      resetPath();
      // The tick offsets depend on the line direction, so they must be recomputed whenever an end
      // point moves.
      adjustTickOffset();
      setBoundingRectInvalid(true);
      update(ChangedStartPoint, 0, new Point(startX, startY));
    }
  }

  /**
   * Gets ending point of the linear scale.
   *
   * @return ending point
   */
  public Point getEndPoint() {
    // Returns the stored Point itself. Change it only through setEndPoint so the path, tick
    // offsets and undo record stay in step.
    return end;
  }

  /**
   * Sets the ending point of the linear scale.
   *
   * @param p new ending point
   */
  public void setEndPoint(Point p) {
    int endX = end.x;
    int endY = end.y;

    if (endX != p.x || endY != p.y) {
      end.x = p.x;
      end.y = p.y;
      resetPath();
      adjustTickOffset();
      setBoundingRectInvalid(true);
      update(ChangedEndPoint, 0, new Point(endX, endY));
    }
  }

  /**
   * Sets the left length for major and minor ticks.
   *
   * @param len length
   */
  public void setTickLengthLeft(float len) {
    // Tick offsets are recomputed only when the length really changed.
    float old = getTickLengthLeft();
    super.setTickLengthLeft(len);
    if (old != getTickLengthLeft())
      adjustTickOffset();
  }

  /**
   * Sets the right length for major and minor ticks.
   *
   * @param len length
   */
  public void setTickLengthRight(float len) {
    float old = getTickLengthRight();
    super.setTickLengthRight(len);
    if (old != getTickLengthRight())
      adjustTickOffset();
  }

  public boolean getIntersectionWithLine(Point2D.Float lineP1,
                                         Point2D.Float lineP2,
                                         DoubleRef result) {

    Point startPoint = getStartPoint();
    Point endPoint = getEndPoint();
    Point2D.Float intersection = new Point2D.Float();
    boolean intersect = getNearestIntersectionOnLine(startPoint.x,
                                                      startPoint.y,
                                                      endPoint.x,
                                                      endPoint.y,
                                                      lineP1.x,
                                                      lineP1.y,
                                                      lineP2.x,
                                                      lineP2.y,
                                                      intersection);
    double val = getValueAtPoint(intersection);
    result.value = val;
    return intersect;
  }

  public double getValueAtPoint(Point2D.Float point) {
    Point startPoint = getStartPoint();
    Point endPoint = getEndPoint();
    Point2D.Float linePt = new Point2D.Float();
    getNearestPointOnLine(startPoint.x,
                           startPoint.y,
                           endPoint.x,
                           endPoint.y,
                           point.x,
                           point.y,
                           linePt);
    float xPos = linePt.x;
    float yPos = linePt.y;
    double min = getMinimum();
    double max = getMaximum();
    double val = min;

    // A zero-length scale has no direction, so the value stays at min. Otherwise the x ratio is
    // used, and the y ratio only when the line is vertical and the x difference is zero.
    if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) { // degenerate
    } else if (startPoint.x == endPoint.x)
      val += (max - min) * (yPos - startPoint.y) / (endPoint.y - startPoint.y);
    else
      val += (max - min) * (xPos - startPoint.x) / (endPoint.x - startPoint.x);

    return val;
  }

  public Point2D.Float getPointForValue(double someValue) {
    float x = 0;
    float y = 0;
    double min = getMinimum();
    Point startPoint = getStartPoint();

    // Exact min and max map straight to the end points, so they are free of rounding. For min 0,
    // max 100, value 25 and a scale from (0,0) to (200,0), frac is 0.25 and x is 50.
    if (someValue == min) {
      x = startPoint.x;
      y = startPoint.y;
    } else {
      Point endPoint = getEndPoint();
      double max = getMaximum();

      if (someValue == max) {
        x = endPoint.x;
        y = endPoint.y;
      } else if (min == max) {
        // degenerate
        x = startPoint.x;
        y = startPoint.y;
      } else if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
        // degenerate
        x = startPoint.x;
        y = startPoint.y;
      } else {
        double frac = (someValue - min) / (max - min);
        x = (float)(startPoint.x + frac * (endPoint.x - startPoint.x));
        y = (float)(startPoint.y + frac * (endPoint.y - startPoint.y));
      }
    }
    return new Point2D.Float(x, y);
  }

  // methods for JGoResizeable:

  /**
   * Computes the bounding rectangle for this object.
   *
   * @return rectangle
   */
  protected Rectangle computeBoundingRect() {
    // calculate the bounding rectangle from the start and end points
    Point startPoint = getStartPoint();
    Point endPoint = getEndPoint();
    Rectangle r = new Rectangle(0, 0, 0, 0);

    r.x = Math.min(startPoint.x, endPoint.x);
    r.y = Math.min(startPoint.y, endPoint.y);
    // A vertical or horizontal scale gives a zero width or height.
    r.width = Math.abs(startPoint.x - endPoint.x);
    r.height = Math.abs(startPoint.y - endPoint.y);

    return r;
  }

  /**
   * Changes the geometry of the object.
   *
   * @param rect rectangle
   */
  protected void geometryChange(Rectangle rect) {
    super.geometryChange(rect);
    int left = getLeft();
    int top = getTop();
    int startPointX = getStartPoint().x;
    int startPointY = getStartPoint().y;
    int sX = startPointX;
    int sY = startPointY;
    int endPointX = getEndPoint().x;
    int endPointY = getEndPoint().y;
    int eX = endPointX;
    int eY = endPointY;

    // rect is used as the previous bounds; both points first shift by how far the left and top
    // edges moved.
    sX += left - rect.x;// relocate start point
    eX += left - rect.x;// relocate end point
    sY += top - rect.y;// relocate start point
    eY += top - rect.y;// relocate end point

    // The zero-width check avoids dividing by zero for a vertical scale. Points are scaled about
    // the new left edge. For old x=10, width 20 and new left 30, width 40, a point at x=30 moves
    // to 50 and then to 2*20+30 = 70.
    if (rect.width != getWidth() && rect.width != 0) {
      // resize horizontally
      sX = (int)((float)getWidth() / rect.width * (sX - left) + left);
      eX = (int)((float)getWidth() / rect.width * (eX - left) + left);
    }
    if (rect.height != getHeight() && rect.height != 0) {
      // resize vertically
      sY = (int)((float)getHeight() / rect.height * (sY - top) + top);
      eY = (int)((float)getHeight() / rect.height * (eY - top) + top);
    }
    // The bounds were just set by super, so they stay valid even though the points are written
    // straight into the fields below.
    setBoundingRectInvalid(false);

    if (startPointX != sX || startPointY != sY) {
      // set start point if it moved
      start.x = sX;
      start.y = sY;
      resetPath();
      adjustTickOffset();
      update(ChangedStartPoint, 0, new Point(startPointX, startPointY));
    }

    if (endPointX != eX || endPointY != eY) {
      // set end if it moved
      end.x = eX;
      end.y = eY;
      resetPath();
      adjustTickOffset();
      update(ChangedEndPoint, 0, new Point(endPointX, endPointY));
    }
  }

  /**
   * Responds to change in size of selection handle.
   *
   * @param g graphics context
   * @param view view
   * @param r rectangle
   * @param newPt new point
   * @param handle, selection handle identifier
   * @param dx, add to x
   * @param dy, add to y
   * @param info, specifies what kind of resize
   *
   * @return rectangle
   */
  protected Rectangle handleResize(Graphics2D g,
                                   JGoView view,
                                   Rectangle r,
                                   Point newPt,
                                   int handle,
                                   int dx,
                                   int dy,
                                   int info) {
    // Handle ids 100 and 101 are the ones created in gainedSelection for the start and end points.
    // Returning null reports no general resize rectangle.
    if (handle >= 100) {
      // start point?
      if (handle == 100)
        setStartPoint(newPt);
      else// end point
        setEndPoint(newPt);
      return null;
    }
    // general resize
    return super.handleResize(g, view, r, newPt, handle, dx, dy, info);
  }

  /**
   * Responds to new selection handle.
   *
   * @param sel selection
   */
  protected void gainedSelection(JGoSelection sel) {
    if (!isResizable())// special case for nonresizable objects:
      sel.createBoundingHandle(this);// just put handles around whole object
    else {
      Point p1 = getStartPoint();
      Point p2 = getEndPoint();
      // These ids must match the ones tested in handleResize.
      sel.createResizeHandle(this, p1.x, p1.y, 100, true);
      sel.createResizeHandle(this, p2.x, p2.y, 101, true);
    }
  }

  /**
   * Returns true if the point is on this object.
   *
   * @param p point
   *
   * @return true, if on object, otherwise, false
   */
  public boolean isPointInObj(Point p) {
    // The hit area is the band swept by the tick offsets along the whole scale. With both tick
    // lengths zero it collapses onto the segment and encloses no area.
    GeneralPath gp = new GeneralPath();
    Point ep = getEndPoint();
    Point sp = getStartPoint();
    float x1 = ep.x + tickStartDx;
    float y1 = ep.y + tickStartDy;
    float x2 = ep.x + tickEndDx;
    float y2 = ep.y + tickEndDy;
    float x3 = sp.x + tickEndDx;
    float y3 = sp.y + tickEndDy;
    float x4 = sp.x + tickStartDx;
    float y4 = sp.y + tickStartDy;

    gp.moveTo(x1, y1);
    gp.lineTo(x2, y2);
    gp.lineTo(x3, y3);
    gp.lineTo(x4, y4);
    gp.lineTo(x1, y1);

    return gp.contains(p.x, p.y);
  }

  /**
   * Computes the path for this object.
   *
   * @param path path
   */
  protected void computePath(GeneralPath path) {
    Point startPoint = getStartPoint();
    path.moveTo(startPoint.x, startPoint.y);
    Point endPoint = getEndPoint();
    path.lineTo(endPoint.x, endPoint.y);
  }

  /**
   * Compute values for tick ends.
   */
  protected void adjustTickOffset() {
    // get proper length
    float leftLen = getTickLengthLeft();
    float rightLen = getTickLengthRight();
    Point startPoint = getStartPoint();
    Point endPoint = getEndPoint();

    // Vertical and horizontal lines are handled apart because the general slope would divide by
    // zero in one case and be zero in the other, and the dx = yDiff/slope steps below would then
    // divide by zero.
    if (startPoint.x == endPoint.x) { // handle vertical line case
      if (endPoint.y < startPoint.y) {
        // end point is higher up on graph
        tickStartDx = -leftLen;
        tickStartDy = 0;
        tickEndDx = rightLen;
        tickEndDy = 0;
      } else {
        // start point is higher up on graph
        tickStartDx = -rightLen;
        tickStartDy = 0;
        tickEndDx = leftLen;
        tickEndDy = 0;
      }
    } else if (startPoint.y == endPoint.y) { // handle horizontal line case
      if (endPoint.x < startPoint.x) {
        // end point of scale is on left
        tickStartDx = 0;
        tickStartDy = leftLen;
        tickEndDx = 0;
        tickEndDy = -rightLen;
      } else {
        tickStartDx = 0;
        tickStartDy = rightLen;
        tickEndDx = 0;
        tickEndDy = -leftLen;
      }
    } else {
      // calculate tick points for all other line slopes
      float slope =
        -(float)(endPoint.x - startPoint.x) / (endPoint.y - startPoint.y);
      // Slope is that of the perpendicular to the scale, so the tick offsets run at right angles
      // to it. yDiff is the vertical part of a perpendicular of the given length:
      // len*|slope|/sqrt(1+slope²). For start (0,0), end (10,10) and leftLen 4, slope is -1 and
      // yDiff1 is about 2.83, so the start offset is (2.83,-2.83), which has length 4.
      float yDiff1 = (float)(Math.sqrt(leftLen * slope * (leftLen * slope)
                                       / (1 + slope * slope)));
      float yDiff2 = (float)(Math.sqrt(rightLen * slope * (rightLen * slope)
                                       / (1 + slope * slope)));
      // The sign flip keeps the left-length ticks on the same side of the scale as it is travelled
      // from start to end, whichever way the line points.
      if (endPoint.x < startPoint.x) {
        tickStartDx = yDiff1 / slope;
        tickStartDy = yDiff1;
        tickEndDx = -yDiff2 / slope;
        tickEndDy = -yDiff2;
      } else {
        tickStartDx = -yDiff1 / slope;
        tickStartDy = -yDiff1;
        tickEndDx = yDiff2 / slope;
        tickEndDy = yDiff2;
      }
    }
  }

  /**
   * Computes the tick ends for the given value.
   *
   * @param someValue value
   * @param major major tick
   * @param primary point (result)
   * @param secondary point (result)
   */
  public void getTickEnds(double someValue,
                          boolean major,
                          Point2D.Float primary,
                          Point2D.Float secondary) {
    Point2D.Float tickPoint = getPointForValue(someValue);
    float spDx = tickStartDx;
    float spDy = tickStartDy;
    float epDx = tickEndDx;
    float epDy = tickEndDy;

    // The major ratio scales both offsets, so major ticks keep their direction and only grow in
    // length.
    if (major) {
      // get proper magnitude if major tick
      float mult = getTickMajorLengthRatio();
      spDx *= mult;
      spDy *= mult;
      epDx *= mult;
      epDy *= mult;
    }
    // set coordinate return values
    primary.x = tickPoint.x + spDx;
    primary.y = tickPoint.y + spDy;
    secondary.x = tickPoint.x + epDx;
    secondary.y = tickPoint.y + epDy;
  }

  /**
   * Gets center location for label.
   *
   * @param someValue
   * @param leftLabel
   *
   * @return  point
   */
  public Point getLabelCenter(double someValue, boolean leftLabel) {
    Point2D.Float tickPoint = getPointForValue(someValue);

    Point startPoint = getStartPoint();
    Point endPoint = getEndPoint();

    Point ret = new Point(0, 0);
    float modifier = 0.0f;

    if (leftLabel) // if left or right
      modifier = getTickLengthLeft();
    else
      modifier = -getTickLengthRight();
    float dist;

    // Left labels sit on the left-length side and right labels on the right-length side. With a
    // zero tick length, only the label distance with that side's sign is used.
    if (modifier != 0.0f)
      dist = 2 * modifier + signFloat(modifier) * getLabelDistance();
    else
      dist =
          (leftLabel ? 1 : -1) * getLabelDistance();// in case of zero tick length

    if (endPoint.x == startPoint.x) { // handles vertical line case
      ret.x = (int)(tickPoint.x + signInt(endPoint.y - startPoint.y) * dist);
      ret.y = (int)tickPoint.y;
    } else if (endPoint.y == startPoint.y) {
      // handles horizontal line case
      ret.x = (int)tickPoint.x;
      ret.y = (int)(tickPoint.y + signInt(startPoint.x - endPoint.x) * dist);
    } else {
      // handle all other slopes
      float slope =
        -(float)(endPoint.x - startPoint.x) / (endPoint.y - startPoint.y);
      float udxDiff =
        signFloat(slope) * signFloat(dist) * signInt(startPoint.x - endPoint.x)
        * (float)(Math.sqrt(dist * dist / (1 + slope * slope)));
      ret.x = (int)(tickPoint.x + udxDiff);
      ret.y = (int)(tickPoint.y + udxDiff * slope);
    }
    return ret;
  }

  // methods for JGoUndo:

  /**
   * Gets the new value in a <code>JGoDocumentChangedEdit</code>.
   * for Undo/Redo should be the redone value.
   *
   * @param edit edit
   */
  public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
    switch (edit.getFlags()) {
      case ChangedStartPoint: {
        Point startPoint = getStartPoint();
        // A fresh Point is stored, so later moves of the live field cannot change the recorded
        // redo value.
        edit.setNewValue(new Point(startPoint.x, startPoint.y));
        break;
      }
      case ChangedEndPoint: {
        Point endPoint = getEndPoint();
        edit.setNewValue(new Point(endPoint.x, endPoint.y));
        break;
      }
      default:
        super.copyNewValueForRedo(edit);
        break;
    }
  }

  /**
   * Sets a value in a <code>JGoDocumentChangedEdit</code>.
   *
   * @param edit edit information
   * @param redo true, if redo, false, undo
   */
  public void changeValue(JGoDocumentChangedEdit edit, boolean redo) {
    Point p;

    switch (edit.getFlags()) {
      case ChangedStartPoint: {
        // The fields are written directly rather than through the setters, so undo and redo do not
        // record a new edit.
        p = (Point)edit.getValue(redo);
        start.x = p.x;
        start.y = p.y;
        resetPath();
        adjustTickOffset();
        setBoundingRectInvalid(true);
        break;
      }
      case ChangedEndPoint: {
        p = (Point)edit.getValue(redo);
        end.x = p.x;
        end.y = p.y;
        resetPath();
        adjustTickOffset();
        setBoundingRectInvalid(true);
        break;
      }
      default:
        super.changeValue(edit, redo);
        // return rather than break; there is nothing left to do after super handles other flags.
        return;
    }
  }

  // methods for DOM/SVG output

  /**
   * Writes a <code>JGoDocument</code> as SVG
   *
   * @param doc document
   * @param parent parent data
   */
  public void SVGWriteObject(DomDoc doc, DomElement parent) {
    if (doc.JGoXMLOutputEnabled()) {
      DomElement elem =
        doc.createJGoClassElement("com.elvivan.jgo.instruments.GraduatedScaleLinear",
                                  parent);
      // These attribute names must match the ones read in SVGReadObject.
      elem.setAttribute("startx", Integer.toString(start.x));
      elem.setAttribute("starty", Integer.toString(start.y));
      elem.setAttribute("endx", Integer.toString(end.x));
      elem.setAttribute("endy", Integer.toString(end.y));
    }
    super.SVGWriteObject(doc, parent);
  }

  /**
   * Reads an SVG <code>JGoDocument</code>.
   *
   * @param doc document
   * @param jgoDoc jgodocument
   * @param parent
   * @param elem the class element holding the properties of this class
   *
   * @return DOM data
   */
  public DomNode SVGReadObject(DomDoc doc,
                               JGoDocument jgoDoc,
                               DomElement parent,
                               DomElement elem) {
    if (elem != null) {
      String x = elem.getAttribute("startx");
      String y = elem.getAttribute("starty");

      // Integer.parseInt throws NumberFormatException when an attribute is missing or not an
      // integer.
      start.x = Integer.parseInt(x);
      start.y = Integer.parseInt(y);
      setStartPoint(new Point(start.x, start.y));
      x = elem.getAttribute("endx");
      y = elem.getAttribute("endy");
      end.x = Integer.parseInt(x);
      end.y = Integer.parseInt(y);
      setEndPoint(new Point(end.x, end.y));
      // recursion
      super.SVGReadObject(doc, jgoDoc, parent,
                          elem.getNextSiblingElement());

      // Runs after super has read the tick lengths, so the offsets match both the restored points
      // and the restored lengths.
      adjustTickOffset();
    }
    return parent.getNextSibling();
  }
}
