package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoGlobal;
import com.elvivan.jgo.JGoHandle;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoSelection;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This subclass of GraduatedScale is drawn with an elliptical arc.
 */
public class GraduatedScaleElliptical extends AbstractGraduatedScale {
    
  public JGoObject copyObject(JGoCopyEnvironment ce) {
    GraduatedScaleElliptical newobj = (GraduatedScaleElliptical)super.copyObject(ce);
    // Fields are copied directly, so the copy gets no undo record and no path reset.
    newobj.startAngle = startAngle;
    newobj.sweepAngle = sweepAngle;
    return newobj;
  }

  // *** public properties ***
  
  // The angle at which the scale starts, in degrees.
  private double startAngle = 0.0;
  /**
   * Get the starting angle at which the arc is drawn.
   * @return angle, in degrees
   */
  public double getStartAngle() {
    return startAngle;
  } 
  /**
   * Set the starting angle at which the arc is drawn.
   * 0 is the 3 o'clock position.  This angle is normalized to be between 0 and 360.
   * @param a angle, in degrees
   */
  public void setStartAngle(double a) {
    double olda = startAngle;
    // Example: -90 becomes 270 and 370 becomes 10; 360 stays 360.
    if (a < 0) startAngle = a+360;
    else if (a > 360) startAngle = a % 360;
    else startAngle = a;
    if (olda != startAngle) {
      resetPath();
      // The old value is recorded for undo. changeValue later calls this setter with the stored
      // value.
      update(ChangedStartAngle, 0, new Double(olda));
    }
  }
  
  public static final int ChangedStartAngle = 13100;
  
  // The angle through which the scale goes, in degrees.  Can be positive or negative.
  private double sweepAngle = 360.0;
  /**
   * Get the number of degrees the arc spans.
   * @return degrees which can be positive or negative.
   */
  public double getSweepAngle() {
    return sweepAngle;
  } 
  /**
   * Set the number of degrees the arc spans.
   * @param a degrees, which can be positive or negative.
   */
  public void setSweepAngle(double a) {
    double olda = sweepAngle;
    // The sweep is clamped, not wrapped, so 400 becomes 360 and keeps a full turn.
    if (a > 360.0) sweepAngle = 360;
    else if (a < -360.0) sweepAngle = -360;
    else sweepAngle = a;
    if (olda != sweepAngle) {
      resetPath();
      update(ChangedSweepAngle, 0, new Double(olda));
    }
  }
  
  public static final int ChangedSweepAngle = 13101;
      
  // *** implementations of abstract methods ***

  // This object is an ellipse, rather than a rectangle, so can't call getIntersectionOnRect directly
  public boolean getIntersectionWithLine(Point2D.Float p1, Point2D.Float p2, DoubleRef vr) {
    Point2D.Float p = new Point2D.Float();
    // An ellipse less than one pixel across is treated as a straight segment along its bounding
    // edge.
    if (getWidth() < 1)  // vertical
      getNearestIntersectionOnLine(getLeft(), getTop(), getLeft(), getTop()+getHeight(), p1.x, p1.y, p2.x, p2.y, p);
    else if (getHeight() < 1)  // horizontal
      getNearestIntersectionOnLine(getLeft(), getTop(), getLeft()+getWidth(), getTop(), p1.x, p1.y, p2.x, p2.y, p);
    else 
      nearestEllipseIntersection(getBoundingRect(), p2, p1, p);  // points are reversed
    
    float cx = getLeft() + getWidth()/2.0f;  // center of ellipse
    float cy = getTop() + getHeight()/2.0f;
    // Same convention as startAngle: 0 to under 360, clockwise from east, because screen y grows
    // downward.
    double angle = angleOf(p.x-cx, p.y-cy);  // angle of intersection with ellipse
    double sa = getStartAngle();
    double sw = getSweepAngle();
    if (sw > 0) {
      // Example: sa=300 and sw=120 cover 300 to 360, then 0 to 60.
      if (sw + sa > 360) {  // crosses over due East (3 o'clock position)
        if ((angle >= sa) || (angle <= sa + sw - 360))  // range is from sa to 360, then from 0 to sa + sw - 360
          {  // good intersection;
            vr.value = valueAtAngle(angle);
            return true;
          }
        else {
          // Outside the arc, vr is pinned to the minimum or maximum and false is returned.
          if (sa - angle < angle - (sa + sw - 360)) // closest to start angle
            vr.value = getMinimum();
          else vr.value = getMaximum();
          return false;
        }
      }
      else {  // does not cross due East
        if (angle < sa || angle > sa + sw) 
          {
            // distances around the circle, so that an angle past the end is measured to it
            if ((sa - angle + 360) % 360 < (angle - (sa + sw) + 360) % 360) // closest to start angle
              vr.value = getMinimum();
            else vr.value = getMaximum();
            return false;
          }
        else { // good intersection
            vr.value = valueAtAngle(angle);
            return true;
        }
      }
    }
    else { // (sw <= 0)
      // A negative sweep runs from sa down to sa+sw, so the angle is moved into (sa-360, sa]. For
      // sa=30, sw=-90, an angle of 330 becomes -30, inside [-60, 30].
      if (angle > sa) angle -= 360;
      if (angle <= sa && angle >= sa + sw)  // good intersection
        {
          vr.value = valueAtAngle(angle);
          return true;
        }
      else {
        if (Math.min(Math.abs(angle-sa), Math.abs(angle-sa+360)) <  sa + sw - angle) // closest to start angle
          vr.value = getMinimum();
        else vr.value = getMaximum();
        return false;
      }
    }
  }
  
  /**
   * Find the scale value for a particular angle of intersection.
   * This is not well defined for angles not actually in the drawn arc -- controlled by start and sweep angle.
   * @param ang angle, in degrees, where 0 is East
   */
  private double valueAtAngle(double ang) {
    // The angle is unwrapped onto the sweep's side of the start. For sa=300, sw=120 and range 0 to
    // 100, angle 30 becomes 390, giving 90/120*100 = 75.
    if (ang < getStartAngle() && getSweepAngle() > 0) ang += 360;
    if (ang > getStartAngle() && getSweepAngle() < 0) ang -= 360;
    return (ang - getStartAngle()) / getSweepAngle() * getRange() + getMinimum();
  }
  
  /**
   * Find the scale value for a line from the center of the ellipse to a particular point.
   */
  public double getValueAtPoint(Point2D.Float pt) {
    Point2D.Float ptCenter = new Point2D.Float(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
    DoubleRef dr = new DoubleRef();
    // The boolean result is ignored, so a point off the arc still yields the minimum or maximum.
    getIntersectionWithLine(ptCenter, pt, dr);
    return dr.value;
  }
  
  /**
   * Find the point on the ellipse that corresponds to this scale value.
   * @return the point on the edge of the bounding ellipse
   */
  public Point2D.Float getPointForValue(double v) {
    // Inverse of valueAtAngle. With the numbers above, v=75 gives 390, which pointOnEllipse folds
    // back to 30.
    double ang = getStartAngle() + getSweepAngle() * (v - getMinimum()) / getRange();
    Rectangle bnds = getBoundingRect();
    return pointOnEllipse(bnds.x, bnds.y, bnds.width, bnds.height, ang, null);
  }
  
  /** 
   * Calculate a point on a ellipse, where the ellipse is defined by a bounding rect, and angle is 0 to 360, where 90 is south. 
   * @params x,y,w,h is the rect around the ellipse
   * @params angle in degrees
   */
  static Point2D.Float pointOnEllipse(double x, double y, double w, double h, double angle, Point2D.Float result) {
    if (result == null) result = new Point2D.Float();
    // Only one turn is folded, so an input from -360 up to just under 720 ends in 0 to under 360.
    if (angle < 0) angle += 360.0;
    else if (angle >= 360.0) angle -= 360.0;
    // The four axis angles are returned directly so those points are exact; sin and cos of these
    // angles in radians do not come out exactly 0 or 1.
    if (angle == 0.0) {
      result.x = (float)(x+w);
      result.y = (float)(y + h/2.0f); // rect center y
      return result;
    }
    else if (angle == 90.0) {
      result.x = (float)(x + w/2.0f);
      result.y = (float)(y + h);
      return result;
    }
    else if (angle == 180.0) {
      result.x = (float)(x);
      result.y = (float)(y + h/2.0f);
      return result;
    }
    else if (angle == 270.0) {
      result.x = (float)(x + w/2.0f);
      result.y = (float)(y);
      return result;
    }
    else {
      double s = Math.sin(angle * Math.PI/180.0);
      double c = Math.cos(angle * Math.PI/180.0);
      double a = w/2.0f;  // half the x axis
      double b = h/2.0f;  // half the y axis
      double e = 1.0 - (b*b) / (a*a);  // eccentricity-squared
      // Polar radius of an ellipse at a true angle from its center, equal to b / sqrt(1 - e*c*c).
      // For w=200, h=100 at 45 degrees: a=100, b=50, e=0.75, r = 100*sqrt(0.25/0.625), about 63.2.
      double r = a * Math.sqrt((1.0 - e) / (1.0 - e * c * c));  // distance from the center along the angle
      result.x = (float)(c*r + x+a);  
      result.y = (float)(s*r + y+b);
      return result;
    }
  }

  /**
   * Angle of 0 to 360 degrees measured from (0,0) to (dx,dy),
   * which is relative to center of circle.
   */
  static double angleOf(double dx, double dy) {
    // Axis cases are answered exactly and avoid dividing by zero. dx=0 with dy=0 gives 270.
    if (dx == 0.0) { // 90 or 270 based on dy
      return (dy > 0.0 ? 90.0 : 270.0);
    }
    else if (dy == 0.0) { // 0 or 180 based on dx
      return (dx > 0.0 ? 0.0 : 180.0);
    }
    else {
      // atan of |dy/dx| gives the 0 to 90 reference angle, and the branches move it into the right
      // quadrant. dx=-1, dy=1 gives 45, then 135.
      double angle = Math.atan(Math.abs(dy/dx)) * 180.0/Math.PI;
      if (dx < 0.0) {
        if (dy < 0.0) angle += 180.0;
        else angle = 180.0 - angle;
      }
      else if (dy < 0.0) angle = 360.0 - angle;
      return angle;
    }
  }

  /** 
   * Determine whether a line intersects an ellipse, and if so, which intersection point is nearest to p1.
   * @params rect is the bounding rect for the ellipse
   * @params p1 is the point to which the result should be nearest
   * @params p2 is another point on the line
   * @params pt is the result
   */
  static boolean nearestEllipseIntersection(Rectangle rect, Point2D.Float p1, Point2D.Float p2, Point2D.Float pt) {
    if (rect.width == 0) {  // line is along y axis
      return getNearestIntersectionOnLine(rect.x, rect.y, rect.x, rect.y + rect.height, p1.x, p1.y, p2.x, p2.y, pt);
    }
    else if (rect.height == 0) {  // line along x axis
      return getNearestIntersectionOnLine(rect.x, rect.y, rect.x + rect.width, rect.y, p1.x, p1.y, p2.x, p2.y, pt);
    }
    float a = rect.width / 2.0f;  // half the width
    float b = rect.height / 2.0f; // half the height
    float cx = rect.x + a;
    float cy = rect.y + b;
    
    // line is not vertical or horizontal, so logic as in getIntersectionOnLine is not relevant here, while still needed for rect
    if (p1.x != p2.x) { // not vertical
      // calculate slope of line
      float lm, lc;
      if (p1.x > p2.x) { // keep P2P1 and P1P2 equivalent
        lm = (p1.y - p2.y) / (p1.x - p2.x);
      }
      else {
        lm = (p2.y - p1.y) / (p2.x - p1.x);
      }
      // lc is the line's y intercept in coordinates centered on the ellipse, so the ellipse
      // equation needs no offset.
      lc = p1.y - cy - lm * (p1.x - cx);
      
      // Putting y' = lm*x' + lc into x'^2/a^2 + y'^2/b^2 = 1 gives a quadratic whose discriminant
      // is proportional to this expression. A negative value means the line misses the ellipse.
      if (a * a * (lm * lm) + b * b - lc * lc < 0.0f) {
        // no intersection
        pt.x = 0.0f;
        pt.y = 0.0f;
        return false;
      }
      else {
        float loc = (float)Math.sqrt(a * a * (lm * lm) + b * b - lc * lc);
        // These are the two roots of that quadratic, shifted back from center-relative x by cx.
        float x1 = (-(a*a*lm*lc) + a*b*loc) / (b*b + (a * a * (lm * lm))) + cx;
        float x2 = (-(a*a*lm*lc) - a*b*loc) / (b*b + (a * a * (lm * lm))) + cx;
        float y1 = lm * (x1 - cx) + lc + cy;
        float y2 = lm * (x2 - cx) + lc + cy;
        // use the point closest to p1.x,p1.y
        if (Math.abs((p1.x-x1) * (p1.x-x1)) + Math.abs((p1.y-y1) * (p1.y-y1)) < 
          Math.abs((p1.x-x2) * (p1.x-x2)) + Math.abs((p1.y-y2) * (p1.y-y2))) {
          pt.x = x1;
          pt.y = y1;
        }
        else {
          pt.x = x2;
          pt.y = y2;
        }
      }
    }
    else { // vertical line
      float yk = b*b;
      float xk = a*a;
      float denom = p1.x - cx;
      // For the vertical line x' = p1.x - cx, the ellipse gives y'^2 = b^2 * (1 - x'^2 / a^2).
      float underrad = yk - yk/xk*(denom*denom);
      if (underrad < 0.0f) {
        pt.x = 0.0f;
        pt.y = 0.0f;
        return false;
      }
      else {
        float rt = (float)Math.sqrt(underrad);
        float y1 = cy + rt;
        float y2 = cy - rt;
        // get nearest y
        if (Math.abs(y1 - p1.y) < Math.abs(y2 - p1.y)) {
          pt.x = p1.x;
          pt.y = y1;
        }
        else {
          pt.x = p1.x;
          pt.y = y2;
        }
      }
    }
    return true;
  }

  // *** overridden methods ***

  protected Rectangle handleResize(Graphics2D g, JGoView view, Rectangle origR, Point mousePt, 
                                   int hnd, int modifiers, int currentX, int currentY) {
    if (hnd >= 100) { // handles 100 and 101 change the start and sweep angles
      if (hnd == 100) { // start angle resize
        float cx = getLeft() + getWidth()/2.0f;  // center of ellipse
        float cy = getTop() + getHeight()/2.0f;
        setStartAngle(angleOf(mousePt.x-cx, mousePt.y-cy));
      }
      else { // sweep angle resize
        float cx = getLeft() + getWidth()/2.0f;  // center of ellipse
        float cy = getTop() + getHeight()/2.0f;
        double angle = angleOf(mousePt.x-cx, mousePt.y-cy);  // zero to <360
        // make the angle relative to startAngle, keeping the sign of the current sweep angle
        angle -= getStartAngle();
        // Keeps the sign of the current sweep. Start 300 and sweep +90 with the mouse at 30 gives
        // -270, then +90. With a current sweep of exactly 0 the raw difference is kept.
        if (getSweepAngle() < 0 && angle > 0) angle -= 360;
        else if (getSweepAngle() > 0 && angle < 0) angle += 360;
        setSweepAngle(angle);
      }
      return null;
    }
    // Handles below 100 are the ordinary bounding-box handles.
    return super.handleResize(g, view, origR, mousePt, hnd, modifiers, currentX, currentY);
  }
  
  protected void gainedSelection(JGoSelection sel) {
    super.gainedSelection(sel);
    if (isResizable()) {
      // special resize handle at the start angle
      Point2D.Float p = getPointForValue(getMinimum());
      JGoHandle h = sel.createResizeHandle(this, (int)p.x, (int)p.y, 100, true);
      if (h != null) {
        h.setBrush(JGoBrush.yellow);
        Rectangle r = copyRect(h.getBoundingRect());
        growRect(r, 1, 1);
        h.setBoundingRect(r);
      }
      // special resize handle at the end angle
      p = getPointForValue(getMaximum());
      h = sel.createResizeHandle(this, (int)p.x, (int)p.y, 101, true);
      if (h != null) {
        h.setBrush(JGoBrush.yellow);
        Rectangle r = copyRect(h.getBoundingRect());
        growRect(r, 1, 1);
        h.setBoundingRect(r);
      }
    }
  }
  
  public boolean isPointInObj(Point p) {
    Rectangle r = copyRect(getBoundingRect());
    // The outer bounds grow by twice the tick length on the outward side. Left ticks face outward
    // for a positive sweep and right ticks for a negative one, matching getTickEnds.
    if (getSweepAngle() > 0) growRect(r, (int)(getTickLengthLeft()*2), (int)(getTickLengthLeft()*2));
    else growRect(r, (int)(getTickLengthRight()*2), (int)(getTickLengthRight()*2));
    if (!r.contains(p.x, p.y)) return false;
    if (getSweepAngle() < 0) {
      // if very narrow ellipse or arc, use default implementation
      // "very narrow" is defined empirically
      if (r.width < 4 * getTickLengthLeft() || r.height < 4 * getTickLengthLeft()) {
        // For a thin shape, the whole wedge back to the center counts as a hit, so the object can
        // still be picked.
        GeneralPath path = new GeneralPath();
        path.append(ellipseArc(r.x, r.y, r.width, r.height, getStartAngle(), getSweepAngle(), Arc2D.PIE), false);
        path.lineTo(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
        return path.contains(p.x, p.y);
      }
    }
    else {
      // if very narrow ellipse or arc, use default implementation
      // "very narrow" is defined empirically
      if (r.width < 4 * getTickLengthRight() || r.height < 4 * getTickLengthRight()) {
        GeneralPath path = new GeneralPath();
        path.append(ellipseArc(r.x, r.y, r.width, r.height, getStartAngle(), getSweepAngle(), Arc2D.PIE), false);
        path.lineTo(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
        return path.contains(p.x, p.y);
      }
    }
    GeneralPath path = new GeneralPath();
    // Otherwise the hit area is the band between the grown outer arc and the shrunk inner arc.
    path.append(ellipseArc(r.x, r.y, r.width, r.height, getStartAngle(), getSweepAngle(), Arc2D.OPEN), false);
    Rectangle rinner = copyRect(getBoundingRect());
    if (getSweepAngle() > 0) growRect(rinner, -(int)(getTickLengthRight()*2), -(int)(getTickLengthRight()*2));
    else growRect(rinner, -(int)(getTickLengthLeft()*2), -(int)(getTickLengthLeft()*2));
    // Long ticks can shrink the inner bounds to nothing; a size of 1 keeps the arc construction
    // valid.
    if (rinner.width <= 0) rinner.width = 1;
    if (rinner.height <= 0) rinner.height = 1;
    path.append(ellipseArc(rinner.x, rinner.y, rinner.width, rinner.height, getStartAngle()+getSweepAngle(), -getSweepAngle(), Arc2D.OPEN), true);
    path.closePath();
    return path.contains(p.x, p.y);
  }

  static Arc2D ellipseArc(double x, double y, double w, double h, double startAngle, double sweepAngle, int type) {
    // Arc2D counts angles counterclockwise on screen, while this scale counts clockwise from east
    // with 90 at south, so both angles are negated.
    Arc2D.Double result = new Arc2D.Double(x, y, w, h, -startAngle, -sweepAngle, type);
    // For a circle Arc2D's angles already match the true angles, so only an ellipse with positive
    // width and height gets its angles rebuilt from real points on the curve.
    if (w != h && w > 0 && h > 0) { // non-circles need their start and end angles adjusted
      // avoid divide by zero, only here do we have an ellipse

      // computing the angles relative to the rectangular bounds of the ellipse
      // does not work well, since (45, 45) is in the corner of the rectangle;
      // since our startAngle and sweepAngle are in terms of arc, not in terms of
      // the rectangle, we have to be more careful.

      double cx = x + w/2f;
      double cy = y + h/2f;
      Point2D.Float startPt = GraduatedScaleElliptical.pointOnEllipse(x, y, w, h, startAngle, null);
      Point2D.Float endPt = GraduatedScaleElliptical.pointOnEllipse(x, y, w, h, startAngle+sweepAngle, null);
      double startx = startPt.x;
      double starty = startPt.y;
      double endx = endPt.x;
      double endy = endPt.y;

      // before Java 1.5 the points are scaled relative to the bounds
      if (!JGoGlobal.isAtLeastJavaVersion(1.5)) {
        startx = cx + (startPt.x-cx)/w;
        starty = cy + (startPt.y-cy)/h;
        endx = cx + (endPt.x-cx)/w;
        endy = cy + (endPt.y-cy)/h;
      }

      // setAngles always yields an arc running counterclockwise from the start point to the end
      // point. A positive sweep runs clockwise on screen, so 360 is taken off to reverse it; an
      // extent of 270 becomes -90.
      result.setAngles(startx, starty, endx, endy);
      // for OPEN arc, adjust angle extent to be smaller; a full clockwise turn, whose start and
      // end points are the same, gets -360 and not 0
      if (sweepAngle >= 360) result.setAngleExtent(-360);
      else if (sweepAngle > 0) result.setAngleExtent(result.getAngleExtent()-360);
      else if (sweepAngle == 0) {
        // no-sweep case: empty arc to set angles from
        result.setAngleExtent(0);
      }
    }
    return result;
  }

  protected void computePath(GeneralPath path) {
    Rectangle r = getBoundingRect();
    path.append(ellipseArc(r.x, r.y, r.width, r.height, getStartAngle(), getSweepAngle(), Arc2D.OPEN), false);
  }
  
  // *** implementation of abstract methods ***
  
  /**
   * @param val, the value for the tick
   * @param major if true, the tick lengths are multiplied by the major tick length ratio
   */
  public void getTickEnds(double val, boolean major, Point2D.Float tickLeft, Point2D.Float tickRight) {
    Point2D.Float tickPt = getPointForValue(val);
    float cx = getLeft() + getWidth()/2f;
    float cy = getTop() + getHeight()/2f;
    
    float tickLen0, tickLen1;
    // Which tick side points outward depends on the sweep direction.
    if (getSweepAngle() >= 0) {
      tickLen0 = getTickLengthLeft();
      tickLen1 = getTickLengthRight();
    }
    else {  // counterclockwise indicates that the next clockwise angle means what is the counterclockwise side
      tickLen0 = getTickLengthRight();
      tickLen1 = getTickLengthLeft();
    }
    if (major) {
      float ratio = getTickMajorLengthRatio();
      tickLen0 *= ratio;
      tickLen1 *= ratio;
    }
    // Exact equality holds at 90 and 270 degrees, where pointOnEllipse returns the center x
    // directly. This also avoids a zero denominator in the slope below.
    if (tickPt.x == cx) {  // vertical line
      if (tickPt.y > cy) {
        tickLeft.x = tickPt.x;
        tickLeft.y = tickPt.y + tickLen0;
        tickRight.x = tickPt.x;
        tickRight.y = tickPt.y - tickLen1;
      }
      else { // tickPt.y < cy
        tickLeft.x = tickPt.x;
        tickLeft.y = tickPt.y - tickLen0;
        tickRight.x = tickPt.x;
        tickRight.y = tickPt.y + tickLen1;
      }
    }
    else if (tickPt.y == cy) { // horizontal line
      if (tickPt.x > cx) {
        tickLeft.x = tickPt.x + tickLen0;
        tickLeft.y = tickPt.y;
        tickRight.x = tickPt.x - tickLen1;
        tickRight.y = tickPt.y;
      }
      else { // tickPt.x < cx
        tickLeft.x = tickPt.x - tickLen0;
        tickLeft.y = tickPt.y;
        tickRight.x = tickPt.x + tickLen1;
        tickRight.y = tickPt.y;
      }
    }
    else { // tickPt is not either horizontal or vertical from center
      // Ticks lie along the radius through the center, not along the ellipse normal.
      float lm = (tickPt.y - cy) / (tickPt.x - cx);  // slope
      // Vertical part of a step of tickLen0 along slope lm; dividing by lm gives the horizontal
      // part. For length 10 and lm 1, both parts are about 7.07.
      float width0 = (float)Math.sqrt(((tickLen0 * lm) * (tickLen0 * lm)) / (1 + lm * lm));  // half the width
      float width1 = (float)Math.sqrt(((tickLen1 * lm) * (tickLen1 * lm)) / (1 + lm * lm));
      // Below the center, tickLeft moves further down, away from the center.
      if (tickPt.y > getTop() + getHeight()/2f) {
        tickLeft.x = tickPt.x + width0/lm;
        tickLeft.y = tickPt.y + width0;
        tickRight.x = tickPt.x - width1/lm;
        tickRight.y = tickPt.y - width1;
      }
      else {
        tickLeft.x = tickPt.x - width0/lm;
        tickLeft.y = tickPt.y - width0;
        tickRight.x = tickPt.x + width1/lm;
        tickRight.y = tickPt.y + width1;
      }
    }
  }
  
  public Point getLabelCenter(double val, boolean labelOnLeft) {
    Point2D.Float tickPt = getPointForValue(val);
    float cx = getLeft() + getWidth()/2f;
    float cy = getTop() + getHeight()/2f;
    Point result = new Point(0, 0);
    
    float tickLen = (labelOnLeft ? getTickLengthLeft() : -getTickLengthRight());
    tickLen *= signDouble(getSweepAngle());
    float labelDist;
    if (tickLen != 0.0f) labelDist = tickLen*2 + signFloat(tickLen)*getLabelDistance();
    else labelDist = (labelOnLeft ? 1 : -1) * getLabelDistance();  // if labelOnLeft assume ticks are to the left
    if (tickPt.x == cx) {  // vertical line
      result.x = (int)tickPt.x;
      result.y = (int)(tickPt.y + (signFloat(tickPt.y - cy) * labelDist));
    }
    else if (tickPt.y == cy) { // horizontal line
      result.x = (int)(tickPt.x + (signFloat(tickPt.x - cx) * labelDist));
      result.y = (int)tickPt.y;
    }
    else { // tickPt is not either horizontal or vertical from center
      float lm = (tickPt.y - cy) / (tickPt.x - cx);
      float rt = signFloat(labelDist)* signFloat(tickPt.x - cx) * (float)Math.sqrt(((labelDist) * (labelDist)) / (1 + lm * lm));
      result.x = (int)(tickPt.x + rt);
      result.y = (int)(tickPt.y + (rt * lm));
    }
    return result;
  }
  
  /**
   * @return overall number of pixels around the elliptical arc
   */
  protected double getLength() {
    double a = Math.max(getWidth(), getHeight())/2.0;
    double b = Math.min(getWidth(), getHeight())/2.0;
    // approximation for an ellipse:
    return Math.PI * Math.sqrt(2*(a*a + b*b) - (a-b)*(a-b)/2) * (Math.abs(getSweepAngle()) / 360);
  }
  
  public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
    switch (e.getFlags()) {
      case ChangedSweepAngle: e.setNewValueDouble(getSweepAngle()); break;
      case ChangedStartAngle: e.setNewValueDouble(getStartAngle()); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }
  
  public void changeValue(JGoDocumentChangedEdit e, boolean redo) {
    switch (e.getFlags()) {
      case ChangedSweepAngle: setSweepAngle(e.getValueDouble(redo)); break;
      case ChangedStartAngle: setStartAngle(e.getValueDouble(redo)); break;
      default: super.changeValue(e, redo); break;
    }
  }
  
  // *** persistence ***

  /**
   * Write this GraduatedScale to the DomDoc within the given parent element.
   * The second parameter must be non-null.
   * This is overridden to output this class, property values specific to this class,
   * and then to also output the properties of all of the superclasses.
   * @param doc the DomDoc in which the element has been created
   * @param parent the DomElement within which to add any content
   */
  public void SVGWriteObject(DomDoc doc, DomElement parent) {
    if (doc.JGoXMLOutputEnabled()) { // don't bother with a class element if we're plain SVG (so no classname either)
      DomElement domele = doc.createJGoClassElement("com.elvivan.jgo.instruments.GraduatedScaleElliptical", parent);

      // Output properties specific to this class
      domele.setAttribute("startangle", Double.toString(startAngle)); // angle in degrees at which scale arc starts
      domele.setAttribute("sweepangle", Double.toString(sweepAngle)); // angle in degrees through which scale arc sweeps
    }
    // Write out the rest of the class
    super.SVGWriteObject(doc, parent);
  }

 /**
  * Read back an GraduatedScale from the DomDoc.
  * This is overridden to input this class, property values specific to this class,
  * and then to also input the properties of all of the superclasses.
  * @param doc the DomDoc in which the element is being read
  * @param document the JGoDocument into which to add any objects
  * @param parent the DomElement from which to read any properties of the object
  * @param elem the class element holding the properties of this class
  * @return the DomNode to read next, or null if this is all there is in this element
  */
  public DomNode SVGReadObject(DomDoc doc, JGoDocument document, DomElement parent, DomElement elem) {
    if (elem != null) {
      // Input properties specific to this class
      startAngle = Double.parseDouble(elem.getAttribute("startangle"));  // angle in degrees at which scale arc starts
      sweepAngle = Double.parseDouble(elem.getAttribute("sweepangle"));  // angle in degrees through which scale arc sweeps

      // The superclass reads the next class element, which the writer emitted for its own
      // properties.
      super.SVGReadObject(doc, document, parent, elem.getNextSiblingJGoClassElement());
    }
    return parent.getNextSibling();
  }
  
}
