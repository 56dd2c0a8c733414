/*
 * Holds one 2D point with a numeric label, a highlight flag and an optional error value for
 * drawing error bars; contains does a circular hit test and distanceFrom gives the Euclidean
 * distance.
 */
package data;

import java.awt.geom.Point2D;

/**
 * Datapoint contains the X and Y coordinates of the data point, its label, and whether the point is highlighted or not.
 */

public class Datapoint implements Cloneable {
    /**
     * Hit radius in data units used by contains.
     */
    public static final double size = 0.15;
    private Point2D.Double location;
    private double label;
    private boolean isHighlighted;

    private boolean errorBarOn = false;
    private double error = 0;

    public Datapoint(double x, double y, double label) {
        location = new Point2D.Double(x, y);
        this.label = label;
        isHighlighted = false;
    }

    public double X() {
        return location.x;
    }

    public double Y() {
        return location.y;
    }

    public double getLabel() {
        return label;
    }

    public void setLabel(double newLabel) {
        label = newLabel;
    }

    public boolean highlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean b) {
        isHighlighted = b;
    }

    public boolean errorBars() {
        return errorBarOn;
    }

    public void setErrorBars(boolean b) {
        errorBarOn = b;
    }

    public double getError() {
        return error;
    }

    public void setError(double d) {
        error = d;
    }

    public boolean contains(double x, double y) {
        double xdiff = Math.abs(X() - x);
        double ydiff = Math.abs(Y() - y);
        // Strict test against a circle of radius size: for a point at (0,0), a query at (0.1,0.1)
        // gives 0.02 < 0.0225, so it is a hit.
        if (((xdiff * xdiff) + (ydiff * ydiff)) < (size * size)) {
            return true;
        }
        return false;
    }

    public double distanceFrom(Datapoint other) {
        double xdiff = Math.abs(X() - other.X());
        double ydiff = Math.abs(Y() - other.Y());
        return Math.sqrt((xdiff * xdiff) + (ydiff * ydiff));
    }

    public String toString() {
        return "(" + X() + "," + Y() + ") Label = " + label;
    }
    
    /**
     * Copies only location and label; the highlight flag, error-bar flag and error return to their
     * defaults.
     */
    public Datapoint clone(){
    	return new Datapoint(location.x, location.y, label);
    }
}
