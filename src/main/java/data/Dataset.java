package data;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Dataset represents a full group of data points. This class provides the functions needed to manipulate a data set for classification.
 */

public class Dataset implements Iterable<Datapoint> {
    // drawing styles
    public static final int POINTWISE = 0;
    public static final int INTERPOLATED = 1;
    public static final int SHADED = 2;
    public static final int COMPLEX_SHADED = 3;
    public static final int POINTWISE_LARGE = 4;

    private int style;
    private double minLabel;

    private double maxLabel;

    private boolean visible = true;

    /**
     * The list allows duplicates, and removal and contains use Datapoint equality, which is
     * identity here.
     */
    private List<Datapoint> points = new ArrayList<Datapoint>();

    public Dataset() {
        style = POINTWISE;
        maxLabel = 0;
        minLabel = 0;
    }

    public List<Datapoint> points() {
        return points;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int newStyle) {
        // Unknown style values are ignored, leaving the current style.
        if (newStyle == POINTWISE || newStyle == INTERPOLATED || newStyle == SHADED || newStyle == COMPLEX_SHADED
                || newStyle == POINTWISE_LARGE)
            style = newStyle;
    }

    public boolean visible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * Returns the first point in insertion order within the hit radius, or null when none is.
     */
    public Datapoint get(Point2D.Double p) {
        for (Datapoint d : points) {
            if (d.contains(p.x, p.y)) {
                return d;
            }
        }
        return null;
    }

    public boolean contains(Datapoint d) {
        return points.contains(d);
    }

    /**
     * This overload does not update minLabel or maxLabel, unlike the coordinate overload.
     */
    public void addDatapoint(Datapoint d) {
        points.add(d);
    }

    public Datapoint addDatapoint(double x, double y, double label) {
        Datapoint d = new Datapoint(x, y, label);
        points.add(d);
        if (label < minLabel)
            minLabel = label;
        if (label > maxLabel)
            maxLabel = label;
        return d;
    }

    /**
     * Adds every point of another data set to this one.
     * 
     * @param other
     *            The data set whose points are added.
     */
    public void addAll(Dataset other) {
        for (Datapoint p : other) {
            // Shares the other set's Datapoint objects instead of copying them, and the label
            // range is not updated.
            addDatapoint(p);
        }
    }

    /**
     * Removes one point from the data set.
     * 
     * @param d
     *            The point to remove.
     */
    public void removeDatapoint(Datapoint d) {
        points.remove(d);
    }

    /**
     * Removes all points from the data set.
     */
    public void clear() {
        // This replaces the list, so a list obtained earlier from points() keeps the old contents.
        points = new ArrayList<Datapoint>();
    }

    public Iterator<Datapoint> iterator() {
        return points.iterator();
    }

    public int size() {
        return points.size();
    }

    /**
     * Gets the set of at most k points whose distance is nearest to the given point. If the data set holds fewer than k points, the data
     * set itself is returned.
     */
    public Dataset kNearest(final Datapoint p, int k) {
        // A smaller set returns this same instance, not a copy.
        if (size() < k) {
            return this;
        }
        Datapoint[] array = points.toArray(new Datapoint[points.size()]);
        Arrays.sort(array, new Comparator<Datapoint>() {
            public int compare(Datapoint d1, Datapoint d2) {
                // Distances are recomputed per comparison; ties keep their relative order because
                // the object sort is stable.
                if (d1.distanceFrom(p) < d2.distanceFrom(p))
                    return -1;
                else if (d1.distanceFrom(p) == d2.distanceFrom(p))
                    return 0;
                else
                    return 1;
            }
        });
        Dataset result = new Dataset();
        for (int i = 0; i < k && i < array.length; i++) {
            result.addDatapoint(array[i]);
        }
        return result;
    }

    /**
     * Partitions the Dataset into the specified number of folds and returns the result as a Dataset[]
     * 
     * @param numFolds
     *            The number of folds. Must be greater than 0.
     */
    public Dataset[] fold(int numFolds) {
        Dataset[] folds = new Dataset[numFolds];
        Random rand = new Random();
        // With fewer points than folds the size is raised to 1, so later folds stay empty, e.g. 3
        // points in 5 folds leaves 2 empty folds.
        int foldSize = points.size() / numFolds;
        if (foldSize == 0)
            foldSize++;
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < points.size(); i++)
            indices.add(i);
        // Slots are filled with -1 once the pool of indices is exhausted.
        int[][] assignments = new int[numFolds][foldSize];
        // assign each point to a fold, randomly
        for (int i = 0; i < numFolds; i++) {
            for (int j = 0; j < foldSize; j++) {
                if (indices.size() > 0)
                    assignments[i][j] = indices.remove(rand.nextInt(indices.size()));
                else
                    assignments[i][j] = -1;
            }
        }
        // build the fold Datasets
        for (int i = 0; i < numFolds; i++) {
            folds[i] = new Dataset();
            for (int j = 0; j < foldSize; j++) {
                if (assignments[i][j] != -1)
                    folds[i].addDatapoint(points.get(assignments[i][j]).clone());
            }
        }
        // any remaining elements get stuck in a random fold
        while (indices.size() > 0) {
            int randomFold = rand.nextInt(numFolds);
            int index = indices.remove(rand.nextInt(indices.size()));
            // Folds hold clones, so edits to fold points do not touch this set.
            folds[randomFold].addDatapoint(points.get(index).clone());
        }
        return folds;
    }

    public String toString() {
        String s = "";
        for (Datapoint d : points) {
            s += d.toString() + "\n";
        }
        return s;
    }
    
    public void setMinLabel(double minLabel) {
        this.minLabel = minLabel;
    }

    public double getMinLabel() {
        return minLabel;
    }

    public void setMaxLabel(double maxLabel) {
        this.maxLabel = maxLabel;
    }

    public double getMaxLabel() {
        return maxLabel;
    }
}
