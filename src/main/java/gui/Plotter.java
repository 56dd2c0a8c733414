package gui;

import Jama.Matrix;

import algorithms.Algorithm;
import algorithms.classification.Classifier;
import algorithms.clustering.Clusterer;
import algorithms.clustering.KMeans;
import algorithms.regression.RegressionAlgorithm;

import data.Datapoint;
import data.Dataset;

import gui.data.DataPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The plotter is essentially a canvas that a user can click on to add
 * {@link Datapoint Datapoints}.  It keeps track of the currently training/testing
 * sets, and plots them to the screen.  It also plots any
 * {@link Algorithm algorithms} which the user has added to the canvas.
 * @see Datapoint
 * @see Dataset
 * @see Algorithm
 *
 */
public class Plotter extends JPanel implements MouseListener, MouseMotionListener {

	private static final int POINT_SIZE = 4, GRID_SIZE = 5;
	/** The size of the x-axis */
	public static final int XRANGE = 10;
	/** The size of the y-axis */
	public static final int YRANGE = 10;

	
	private Dataset trainData, testData;
	private Set<Algorithm> algs;
	private boolean pointsAdded, warnings;
	private MainGUI parent;
	private Map<Double, Color> colorMap;
	private Map<Algorithm, Color> algMap;
	private Point start, drawStart;
	private Point2D.Double dataStart, dataEnd;
	private boolean dragging = false;

	/**
	 * Creates the canvas for the given main window.
	 */
	public Plotter(MainGUI gui) {
		buildMap();
		algMap = new HashMap<Algorithm, Color>();
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(700, 500));
		setAlignmentX(CENTER_ALIGNMENT);
		trainData = new Dataset();
		testData = new Dataset();
		algs = new HashSet<Algorithm>();
		pointsAdded = false;
		warnings = true;
		parent = gui;
	}

	private void buildMap() {
		colorMap = new HashMap<Double, Color>();
		colorMap.put(1.0, Color.blue);
		colorMap.put(2.0, Color.red);
		colorMap.put(3.0, Color.green);
		colorMap.put(4.0, Color.yellow);
		colorMap.put(5.0, Color.magenta);
		
		// Cluster labels OFFSET to OFFSET + 4 reuse the colours of labels 1 to 5.
		for(int i = 0; i < 5; i++) {
			colorMap.put((double) (KMeans.OFFSET + i), colorMap.get(i + 1.0));
		}
	}

	/**
	 * Sets the color for the line drawn by a corresponding regression
	 * algorithm.  This has no effect on the way Dataset's with the
	 * {@code Algorithm} are drawn.
	 */
	public void setAlgorithmColor(Algorithm a, Color c) {
		algMap.put(a,c);
		repaint();
	}

	/**
	 * Allows the user to change the color to which datapoints in the
	 * corresponding class are displayed.  Effects of this method
	 * are only shown for Datasets via the Dataset's style.
	 */
	public void setLabelColor(double label, Color c) {
		colorMap.put(label, c);
		repaint();
	}

	/**
	 * If warnings are activated, and an algorithm cannot run, a
	 * JOptionPane will appear warning the user.  If the JOptionPane feature
	 * is annoying,, this can be used to turn them off.
	 * @see algorithms.Algorithm#train(Dataset)
	 */
	public void setWarnings(boolean b) {
		warnings = b;
	}

	public boolean warnings() {
		return warnings;
	}

	@Override
	/**
	 * Paints all datasets and algorithms on the canvas.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Algorithm output is painted first, so the axes and data points drawn later appear on top
		// of it.
		if(pointsAdded) {
			for(Algorithm a : algs) {
				if(a.visible()) {
					try {
						if(a instanceof RegressionAlgorithm) {
							double[] xs = new double[getWidth() / 3];
							for(int i = 0; i < xs.length; i++) {
								// Regression curves are sampled every 3 pixels across the width,
								// and each sample is turned into its data x. With a width of 600
								// there are 200 samples, and i = 100 gives 2*3*100*10/600 - 10 =
								// 0.
								xs[i] = 2 * 3.0 * i * XRANGE / getWidth() - XRANGE;
							}
							plot(((RegressionAlgorithm) a).getOutput(xs), a, g);
						} else if (a instanceof Classifier) {
							// Classifiers are drawn as a grid sampled every 4 pixels. Its x values
							// run from -XRANGE upward, and its y values from YRANGE downward, so
							// the grid's rows follow screen order.
							double[] xs = new double[getWidth() / 4];
							for(int i = 0; i < xs.length; i++) {
								xs[i] = 2 * 4.0 * i * XRANGE / getWidth() - XRANGE;
							}
							double[] ys = new double[getHeight() / 4];
							for(int i = 0; i < ys.length; i++) {
								ys[i] = YRANGE - 2 * 4.0 * i * YRANGE / getHeight();
							}
							Dataset points = new Dataset();
							for(double x : xs) {
								for(double y : ys) {
									// Each grid point gets label 1.0 only so it can be added. The
									// classifier's output supplies the labels that are actually
									// drawn.
									points.addDatapoint(x, y, 1.0);
								}
							}
							plot(a.getOutput(points), a, g);
						} else if (a instanceof Clusterer) {
							// Clusterer output is plotted with no algorithm, so it cannot take a
							// line colour from algMap.
							plot(a.getOutput(new Dataset()), null, g);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		DataPanel dataPanel = parent.getDataPanel();
		if(dataPanel.genType().equals("Gaussian") && start != null &&
				(dragging || dataPanel.readyGauss())) {
			g.setColor(Color.black);
			// drawStart is recomputed from dataStart on every paint, so the ellipse stays anchored
			// in data space when the panel is resized.
			drawStart = plotCoord(dataStart);
			Point drawEnd = plotCoord(dataEnd);
			int xdiff = drawEnd.x - drawStart.x;
			int ydiff = drawEnd.y - drawStart.y;
			// After mouseDragged has run, drawStart is the upper-left corner, so the width and
			// height passed to drawOval are not negative.
			g.drawOval(drawStart.x, drawStart.y, xdiff, ydiff);
		}
		if(dataPanel.genType().equals("Polygon")) {
			g.setColor(Color.black);
			g.drawPolygon(dataPanel.getPolygon());
		}
		drawAxes(g);
		plot(trainData, null, g);
		plot(testData, null, g);
		// The side panels are refreshed on every repaint.
		parent.updatePanels();
	}

	private void plot(Dataset d, Algorithm a, Graphics g) {
		if(!d.visible()) return;
		Iterator<Datapoint> iter = d.iterator();
		Point plot;
		switch (d.getStyle()) {
		case Dataset.POINTWISE:
			while(iter.hasNext()) {
				Datapoint p = iter.next();
				plot = plotCoord(p.X(), p.Y());
				g.setColor(colorMap.get(p.getLabel()));
				g.fillOval(plot.x - POINT_SIZE, plot.y - POINT_SIZE,
						2 * POINT_SIZE, 2 * POINT_SIZE);
				g.setColor(Color.black);
				if(p.highlighted()) g.setColor(Color.white);
				((Graphics2D) g).setStroke(new BasicStroke(1.5f));
				g.drawOval(plot.x - POINT_SIZE, plot.y - POINT_SIZE,
						2 * POINT_SIZE, 2 * POINT_SIZE);
			}
			break;
		case Dataset.INTERPOLATED:
			g.setColor(algMap.get(a));
			Point from, to;
			// The interpolated style joins consecutive points in iteration order. Error bars are
			// drawn only for the second point onward.
			Datapoint previous = iter.next(), current;
			while(iter.hasNext()) {
				current = iter.next();
				if(current.errorBars()) plotErrorBar(current, g);
				from = plotCoord(previous.X(), previous.Y());
				to = plotCoord(current.X(), current.Y());
				g.drawLine(from.x, from.y, to.x, to.y);
				previous = current;
			}
			break;
		case Dataset.SHADED:
			while(iter.hasNext()) {
				Datapoint p = iter.next();
				plot = plotCoord(p.X(), p.Y());
				g.setColor(colorMap.get(p.getLabel()));
				g.fillRect(plot.x, plot.y, GRID_SIZE, GRID_SIZE);
			}
			break;
		case Dataset.COMPLEX_SHADED:
			while(iter.hasNext()) {
				Datapoint p = iter.next();
				plot = plotCoord(p.X(), p.Y());
				double min = d.getMinLabel();
				double max = d.getMaxLabel();
				double range = max - min;
				double label = p.getLabel();
				// Scales the label into 0..1 between the dataset's minimum and maximum labels,
				// then blends from blue up to red. With min 0, max 4 and label 1, val is 0.25,
				// which gives red 63 and blue 191.
				double val = (label - min) / range;
				double r = val * 255;
				double b = (1 - val) * 255;
				Color c = new Color((int) r, 0, (int) b);
				g.setColor(c);
				g.fillRect(plot.x, plot.y, GRID_SIZE, GRID_SIZE);
			}
			break;
		case Dataset.POINTWISE_LARGE:
			while(iter.hasNext()) {
				Datapoint p = iter.next();
				plot = plotCoord(p.X(), p.Y());
				g.setColor(colorMap.get(p.getLabel()));
				g.fillOval(plot.x - 3 * POINT_SIZE, plot.y - 3 * POINT_SIZE,
						6 * POINT_SIZE, 6 * POINT_SIZE);
				g.setColor(Color.black);
				g.drawOval(plot.x - 3 * POINT_SIZE, plot.y - 3 * POINT_SIZE,
						6 * POINT_SIZE, 6 * POINT_SIZE);
			}
			break;
		}
	}

	private void plotErrorBar(Datapoint p, Graphics g) {
		double error = p.getError();
		Point start = plotCoord(p.X(), p.Y() - error);
		Point end = plotCoord(p.X(), p.Y() + error);
		g.drawLine(start.x, start.y, end.x, end.y);
		g.drawLine(start.x - POINT_SIZE, start.y,
				start.x + POINT_SIZE, start.y);
		g.drawLine(end.x - POINT_SIZE, end.y,
				end.x + POINT_SIZE, end.y);
	}

	private void drawAxes(Graphics g) {
		g.setColor(new Color(99, 184, 255));
		g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
		g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
	}

	private Point plotCoord(double x, double y) {
		// Maps data coordinates to pixels, flipping y so that up is positive. With a 700x500
		// panel, (0,0) maps to (350,250) and (-10,10) maps to (0,0). dataCoord below is the
		// inverse of this mapping, apart from truncation to whole pixels.
		double plotx = (x + XRANGE) * getWidth() / (2.0 * XRANGE);
		double ploty = (YRANGE - y) * getHeight() / (2.0 * YRANGE);
		return new Point((int) plotx, (int) ploty);
	}

	public Point plotCoord(Point2D.Double p) {
		return plotCoord(p.x, p.y);
	}

	/**
	 * Converts a Point on the gui to Point2D.Double of its coordinates in
	 * data space
	 * Inverts plotCoord.
	 */
	public Point2D.Double dataCoord(Point p) {
		double x = p.x;
		double y = p.y;
		// Inverse of plotCoord. With a width of 700, pixel x 175 maps to 2*10*175/700 - 10 = -5.
		double datax = 2 * XRANGE * x / getWidth() - XRANGE;
		double datay = YRANGE - 2 * YRANGE * y / getHeight();
		return new Point2D.Double(datax, datay);
	}

	/**
	 * Returns the current training Dataset
	 * @see Dataset
	 */
	public Dataset getTrainingData() {
		return trainData;
	}

	/**
	 * Resets the training Dataset to d.
	 * Can be used by the user if Datasets are assembled programatically and
	 * you wish to train on them.
	 * @see Algorithm
	 */
	public void setTrainingData(Dataset d) {
		// A fresh Dataset is built here, so the caller's Dataset is not the one the plotter holds
		// afterwards.
		trainData = new Dataset();
		DataPanel dataPanel = parent.getDataPanel();
		int mode = dataPanel.getMode();
		// Warnings are turned off and the mode is set to TRAIN while points are copied, then both
		// are restored. Training runs only once, at the end, through retrain.
		boolean temp = warnings;
		warnings = false;
		dataPanel.setMode(DataPanel.TRAIN);
		for(Datapoint p : d) trainData.addDatapoint(p);
		dataPanel.setMode(mode);
		// pointsAdded is driven by the incoming dataset's size, not by what was there before.
		pointsAdded = d.size() != 0;
		warnings = temp;
		retrain();
	}

	/**
	 * Returns the current testing Dataset
	 * @see Dataset
	 */
	public Dataset getTestData() {
		return testData;
	}

	/**
	 * Resets the test Dataset to d.
	 * Can be used by the user if Datasets are assembled programatically and
	 * you wish to test them on a trained Algorithm.
	 * @see Algorithm
	 */
	public void setTestData(Dataset d) {
		testData = new Dataset();
		DataPanel dataPanel = parent.getDataPanel();
		int mode = dataPanel.getMode();
		dataPanel.setMode(DataPanel.TEST);
		// addDatapoint chooses its target set by the panel mode, so TEST mode sends every point to
		// testData. It also sets pointsAdded and triggers a repaint for each point.
		for(Datapoint p : d) addDatapoint(p);
		dataPanel.setMode(mode);
	}

	/**
	 * Adds algorithm {@code a} to the canvas.  {@code a} will then be trained
	 * on the dataset and drawn.
	 */
	public void addAlgorithm(Algorithm a) {
		algs.add(a);
		if(a instanceof RegressionAlgorithm) {
			// Regression lines start out black until setAlgorithmColor is called.
			algMap.put(a, Color.black);
		} else if (a instanceof Clusterer) {
			// Clusterers are drawn even before any points exist.
			pointsAdded = true;
		}
		retrain();
		repaint();
	}

	/**
	 * Removes {@code a} from the canvas.
	 */
	public void removeAlgorithm(Algorithm a) {
		algs.remove(a);
		repaint();
	}

	/**
	 * Adds {@code p} to the current correct dataset (testing or training
	 * as indicated by the mode in the data panel)
	 * @see Datapoint
	 */
	public void addDatapoint(Datapoint p) {
		pointsAdded = true;
		if(parent.getDataPanel().getMode() == DataPanel.TRAIN) {
			trainData.addDatapoint(p);
			retrain();
		} else {
			testData.addDatapoint(p);
		}
		repaint();
	}

	/**
	 * Clears all Datapoints from the canvas.
	 * Does not affect algorithms on the canvas.
	 */
	public void clearPoints() {
		trainData = new Dataset();
		testData = new Dataset();
		pointsAdded = false;
		start = null;
		repaint();
	}

	/**
	 * Clears all Datapoints and algorithms from the canvas.
	 */
	public void clearAll() {
		clearPoints();
		algs.clear();
		repaint();
	}

	/**
	 * Instructs all algorithms on the canvas to refit the new data.
	 * This is called automatically when a Datapoint is added or removed.
	 */
	public void retrain() {
		for(Algorithm a : algs){
			try {
				a.train(trainData);
				// A successful train makes non-classifiers visible. A classifier's visibility is
				// left as it was on success and is cleared only on failure.
				if(!(a instanceof Classifier)) a.setVisible(true);
			} catch (RuntimeException e) {
				if(warnings) {
					JOptionPane.showMessageDialog(null,
							"The model cannot be drawn - the matrix is "
							+ "singular to the machine's precision.",
							"Warning", JOptionPane.ERROR_MESSAGE);
				}
				// An algorithm that throws while training is hidden, so paintComponent skips it
				// until a later retrain succeeds.
				a.setVisible(false);
			}
		}
		repaint();
	}

	/**
	 * The functionality of this method is accessible also through
	 * addDatapoint.
	 * @see #addDatapoint(Datapoint)
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
		// Clearing start ends any Gaussian outline preview.
		start = null;
		Point2D.Double pt = dataCoord(me.getPoint());
		// Clicking an existing point removes it. Clicking empty space adds a point at the click
		// position, or adds a polygon vertex in Polygon mode.
		Datapoint p = trainData.get(pt);
		if(p != null) {
			trainData.removeDatapoint(p);
		} else {
			p = testData.get(pt);
		}
		if(p != null) {
			testData.removeDatapoint(p);
		} else {
			DataPanel dataPanel = parent.getDataPanel();
			if(dataPanel.genType().equals("Polygon")) {
				dataPanel.addVertex(dataCoord(me.getPoint()));
				repaint();
				return;
			}
			if(dataPanel.getMode() == DataPanel.TRAIN) {
				trainData.addDatapoint(pt.x, pt.y, dataPanel.currentLabel());
			} else {
				testData.addDatapoint(pt.x, pt.y, dataPanel.currentLabel());
			}
		}
		// After a click, pointsAdded reflects only the training set.
		pointsAdded = trainData.size() != 0;
		retrain();
		repaint();
	}

	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		if(parent.getDataPanel().genType().equals("Gaussian")) {
			start = e.getPoint();
			dataStart = dataCoord(start);
			drawStart = e.getPoint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(parent.getDataPanel().genType().equals("Gaussian")) {
			if(dragging) {
				Matrix mean = new Matrix(2, 1);
				// The mean is the centre of the dragged box, and each variance is that box's
				// half-extent in data units. A drag from (-2,4) to (2,0) gives a mean of (0,2) and
				// variances of 2 and 2.
				double cenx = (dataStart.x + dataEnd.x) / 2;
				double ceny = (dataStart.y + dataEnd.y) / 2;
				mean.set(0, 0, cenx);
				mean.set(1, 0, ceny);
				parent.getDataPanel().setMean(mean);
				Matrix cov = new Matrix(2, 2);
				double vx = Math.abs(cenx - dataStart.x);
				double vy = Math.abs(ceny - dataStart.y);
				cov.set(0, 0, vx); cov.set(1, 1, vy);
				parent.getDataPanel().setCovariance(cov);
			}
			// A press and release without any drag leaves the mean and covariance unchanged.
			dragging = false;
		}
	}

	public void mouseDragged(MouseEvent e) {
		if(parent.getDataPanel().genType().equals("Gaussian")) {
			dragging = true;
			Point end = e.getPoint();
			dataEnd = dataCoord(end);
			// These steps normalise the box so that drawStart is its upper-left pixel and dataEnd
			// is the opposite corner in data space, whichever way the drag went.
			drawStart = new Point(start);
			if(end.x < start.x) {
				drawStart.x = end.x;
				Point tempEnd = new Point(start.x, end.y);
				dataEnd = dataCoord(tempEnd);
			}
			if(end.y < start.y) {
				drawStart.y = end.y;
				Point tempEnd;
				if(end.x < start.x) {
					drawStart.x = end.x;
					tempEnd = start;
				} else {
					tempEnd = new Point(end.x, start.y);
				}
				dataEnd = dataCoord(tempEnd);
			}
			// dataStart is re-derived from the normalised corner so that it matches drawStart.
			dataStart = dataCoord(drawStart);
			repaint();
		}
	}

	@Override public void mouseMoved(MouseEvent e) {}
}
