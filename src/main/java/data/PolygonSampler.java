package data;

import gui.Plotter;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

/**
 * The Polygon Sampler lets the user draw a region and generates points randomly within the drawn region.
 */

public class PolygonSampler extends Sampler implements ComponentListener {
    // the polygon formed from the points in the given region
    private Polygon poly = new Polygon();
    private Plotter plot; // a reference to the plotting surface
    private Random rand; // the random number generator
    private ArrayList<Point2D.Double> dataCoords;

    public PolygonSampler(Plotter p) {
        plot = p;
        plot.addComponentListener(this);
        rand = new Random(System.currentTimeMillis());
        dataCoords = new ArrayList<Point2D.Double>();
    }

    public Polygon getPolygon() {
        return poly;
    }

    /**
     * Coordinates are kept in data units so the pixel polygon can be rebuilt when the plot is
     * resized.
     */
    public void addPoint(Point2D.Double p) {
        dataCoords.add(p);
        Point p2 = plot.plotCoord(p);
        poly.addPoint(p2.x, p2.y);
    }

    public Datapoint nextPoint() {
        // the region must be at least a triangle
        if (dataCoords.size() < 3)
            return null;
        // Rejection sampling in pixel space. A polygon covering no pixel inside the panel makes
        // this loop endless, and a zero-size panel throws.
        while (true) {
            // pick a random point from the drawing panel
            int x = rand.nextInt(plot.getWidth());
            int y = rand.nextInt(plot.getHeight());
            Point pt = new Point(x, y);
            // if the point is in the polygon
            if (poly.contains(pt)) {
                // convert to data coordinates and generate a point
                Point2D.Double datapt = plot.dataCoord(pt);
                return new Datapoint(datapt.x, datapt.y, currentLabel);
            }
        }
    }

    public void clear() {
        dataCoords = new ArrayList<Point2D.Double>();
        poly.reset();
    }

    private void buildPoly() {
        poly.reset();
        for (Point2D.Double p : dataCoords) {
            Point p2 = plot.plotCoord(p);
            poly.addPoint(p2.x, p2.y);
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Pixel mapping changes with size, so the polygon is rebuilt from the stored data coordinates.
     */
    public void componentResized(ComponentEvent e) {
        buildPoly();
        plot.repaint();
    }

    public void componentShown(ComponentEvent e) {
    }
}
