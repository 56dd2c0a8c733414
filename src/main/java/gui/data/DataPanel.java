/*
 * A Swing panel with two side-by-side boxes. The left "Points" box sets whether plotted points
 * count as training or test data, sets their class, and can hide, clear or re-partition points.
 * The right "Generate data" box picks a sampler kind and fills the plotter with generated or
 * bundled example points. Button and combo-box events pass through actionPerformed and
 * itemStateChanged, which update the shared mode, label, style and current Sampler. The Plotter
 * must be given through setPlotter before any control that touches it is used, and other
 * components feed Gaussian and polygon input through setMean, setCovariance and addVertex.
 */
package gui.data;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;
import data.GaussianSampler;
import data.PolySampler;
import data.PolygonSampler;
import data.Sampler;

import gui.Plotter;

import io.FileManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DataPanel extends JPanel implements ActionListener, ItemListener {
	/** Indicates "train mode", where points plotted are part of the training data */
	public static final int TRAIN = 42;
	/** Indicates "test mode", where points plotted are part of the test data */
	public static final int TEST = 43;
	
	/**
	 * Style values decide which controls buildInfo shows: SINGLE_CLASS gets a partition button,
	 * BINARY a two-entry class box and MULTICLASS a five-entry one. They are also passed to
	 * FileManager.loadDataset.
	 */
	public static final int SINGLE_CLASS = 1;
	public static final int BINARY = 2;
	public static final int MULTICLASS = 3;
	
	private JRadioButton test, train;
	private JButton gen, clear, resetPolygon, partition, load;
	private JComboBox classes, modelType, polyOrder, noise, examples;
	private JCheckBox hideTest;
	/**
	 * Null until a model type is chosen, then replaced when the model type, polynomial order or
	 * polygon reset changes. The casts elsewhere pick the sampler class from genType(), so this
	 * object must match the selected model type.
	 */
	private Sampler samp;
	private Plotter plot;
	
	private JPanel pointInfo;
	private JPanel generator;
	private JPanel cards;
	
	private JTextField numPoints;
	
	private int mode;
	/**
	 * Class number stamped on generated points. In SINGLE_CLASS style it follows the mode (1
	 * training, 2 test); otherwise it is the digit of the chosen class entry.
	 */
	private int label;
	private int style;
	
	
	/**
	 * mode and style are set before buildInfo because buildInfo reads style. The points box is
	 * added first, so it sits left of the generator box.
	 */
	public DataPanel() {
		setPreferredSize(new Dimension(600, 180));
		setAlignmentX(Component.CENTER_ALIGNMENT);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		mode = TRAIN;
		style = SINGLE_CLASS;
		pointInfo = new JPanel(new BorderLayout());
		buildInfo();
		add(new JScrollPane(pointInfo));
		buildGenerator();
	}
	
	/**
	 * Out-of-range values are ignored. Rebuilding also resets label to 1 and mode to TRAIN and
	 * replaces the radio buttons and class controls.
	 */
	public void setStyle(int newStyle) {
		if (newStyle == SINGLE_CLASS || newStyle == BINARY || newStyle == MULTICLASS) {
			style = newStyle;
			buildInfo();
		}
	}
	
	public int getStyle() {
		return style;
	}
	
	/**
	 * Returns "" until a model type is picked. The name acts as the key for the sampler casts and
	 * the card names.
	 */
	public String genType() {
		return (String)modelType.getSelectedItem();
	}
	
	/**
	 * Ignored unless "Gaussian" is selected, in which case samp is the GaussianSampler made in
	 * itemStateChanged.
	 */
	public void setMean(Matrix mean) {
		if (genType().equals("Gaussian")) 
			((GaussianSampler)samp).setMean(mean);
	}
	
	public void setCovariance(Matrix cov) {
		if (genType().equals("Gaussian")) 
			((GaussianSampler)samp).setCovariance(cov);
	}
	
	public void addVertex(Point2D.Double p) {
		if (genType().equals("Polygon")) 
			((PolygonSampler)samp).addPoint(p);
	}
	
	/**
	 * Clears pointInfo and creates new controls, so fields such as train, test, hideTest, classes
	 * and partition then refer to the new components. label is set to SINGLE_CLASS, whose value 1
	 * is also the first class.
	 */
	private void buildInfo() {
		
		label = SINGLE_CLASS;
		mode = TRAIN;
		pointInfo.removeAll();
		pointInfo.setBorder(new TitledBorder(new EtchedBorder(),
				"Points"));
		
		test = new JRadioButton("Test points");
		test.addActionListener(this);
		
		train = new JRadioButton("Training points");
		train.addActionListener(this);
		
		ButtonGroup group = new ButtonGroup();
		group.add(test);
		group.add(train);
		// The default selection matches mode = TRAIN above. setSelected fires no ActionEvent, so
		// actionPerformed is not run here.
		train.setSelected(true);
		
		JPanel type = new JPanel();
		type.add(new JLabel("Point type:"));
		type.add(train); type.add(test);
		
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(type);
		
		hideTest = new JCheckBox("Hide test data");
		hideTest.addActionListener(this);
		hideTest.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		top.add(hideTest);
		
		pointInfo.add(top, BorderLayout.NORTH);
		
		// Multi-class styles get a class box whose entries start with a digit, which
		// itemStateChanged parses into label. Single-class style shows a partition button instead.
		if (style == BINARY || style == MULTICLASS) {
			JPanel cla = new JPanel();
			
			classes = new JComboBox();
			classes.addItem("1 - Blue");
			classes.addItem("2 - Red");
			
			if (style == MULTICLASS) {
				classes.addItem("3 - Green");
				classes.addItem("4 - Yellow");
				classes.addItem("5 - Purple");
			}
			
			classes.addItemListener(this);
			
			cla.add(new JLabel("Select class: "));
			cla.add(classes);
			
			pointInfo.add(cla, BorderLayout.CENTER);	
		}
		else {
			JPanel part = new JPanel();
			
			partition = new JButton("Partition data");
			partition.addActionListener(this);
			part.add(partition);
			
			pointInfo.add(part, BorderLayout.CENTER);
		}
		
		JPanel cp = new JPanel();
		clear = new JButton("Remove all points");
		clear.addActionListener(this);
		
		cp.add(clear);
		
		pointInfo.add(cp, BorderLayout.SOUTH);
		
		// Needed because the components are replaced after the panel may already be on screen, as
		// with setStyle.
		pointInfo.revalidate();
		
	}
	
	@SuppressWarnings("unchecked")
	private void buildGenerator() {
		generator = new JPanel(new BorderLayout());
		generator.setBorder(new TitledBorder(new EtchedBorder(),
				"Generate data"));
	
		// Each item name is also a CardLayout key below and a string tested in itemStateChanged.
		// The empty first entry shows a blank card and leaves Generate disabled.
		modelType = new JComboBox();
		modelType.addItem("");
		modelType.addItem("Polynomial");
		modelType.addItem("Gaussian");
		modelType.addItem("Polygon");
		modelType.addItem("From example");
		modelType.setEditable(false);
		modelType.addItemListener(this);
		
		JPanel con = new JPanel();
		con.add(new JLabel("Model type:"));
		con.add(modelType);
		
		generator.add(con, BorderLayout.NORTH);
		
		JPanel poly = new JPanel(new BorderLayout());
		
		JPanel order = new JPanel();
		order.add(new JLabel("Order: "));
		
		String[] nums = {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
		
		polyOrder = new JComboBox(nums);
		polyOrder.addItemListener(this);
		
		order.add(polyOrder);
		
		poly.add(order, BorderLayout.NORTH);
		
		JPanel noisePane = new JPanel();
		noisePane.add(new JLabel("Noise: "));
		
		String[] nums2 = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		
		noise = new JComboBox(nums2);
		noise.addItemListener(this);
		
		noisePane.add(noise);
		
		poly.add(noisePane, BorderLayout.CENTER);
		
		JPanel circGauss = new JPanel();
		circGauss.add(new JLabel("Click and drag to define the mean and covariance."));
		
		JPanel polygon = new JPanel();
		polygon.setLayout(new BoxLayout(polygon, BoxLayout.Y_AXIS));
		JLabel tmpLabel = new JLabel("Click to define the vertices of a polygon.");
		tmpLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		polygon.add(tmpLabel);
		
		resetPolygon = new JButton("Clear selection");
		resetPolygon.addActionListener(this);
		resetPolygon.setAlignmentX(Component.CENTER_ALIGNMENT);
		polygon.add(resetPolygon);
		
		JPanel example = new JPanel();
		example.setLayout(new BoxLayout(example, BoxLayout.Y_AXIS));
		JLabel tmpLabel2 = new JLabel("Choose a dataset:");
		tmpLabel2.setAlignmentX(Component.CENTER_ALIGNMENT);
		example.add(tmpLabel2);
		
		examples = new JComboBox();
		examples.addItem("Concentric rings");
		examples.addItem("Concentric rings - Two class");
		examples.addItem("Perpendicular Gaussians");
		examples.addItem("Noisy quartic");
		examples.addItem("Four Gaussians - Single class");
		examples.addItem("Four Gaussians - Multiclass");
		examples.setMaximumSize(new Dimension(200, 25));
		example.add(examples);
		
		example.add(Box.createVerticalGlue());
		
		load = new JButton("Load data");
		load.addActionListener(this);
		load.setAlignmentX(Component.CENTER_ALIGNMENT);
		example.add(load);
		
		// Cards are keyed by the same strings as the modelType items, so cl.show(cards, item)
		// finds the right panel.
		cards = new JPanel(new CardLayout());
		cards.add(new JPanel(), "");
		cards.add(poly, "Polynomial");
		cards.add(circGauss, "Gaussian");
		cards.add(polygon, "Polygon");
		cards.add(example, "From example");
		
		generator.add(cards, BorderLayout.CENTER);
		
		JPanel bottom = new JPanel();
		numPoints = new JTextField(3);
		// Pressing Enter here generates points through actionPerformed, but only while Generate is
		// enabled.
		numPoints.addActionListener(this);
		
		bottom.add(new JLabel("No. of points: "));
		bottom.add(numPoints);
		
		gen = new JButton("Generate");
		gen.addActionListener(this);
		// Stays disabled until a model type other than "" or "From example" is chosen.
		gen.setEnabled(false);
		
		bottom.add(gen);
		
		generator.add(bottom, BorderLayout.SOUTH);
		
		add(new JScrollPane(generator));
		
	}
	
	public void setPlotter(Plotter p) {
		plot = p;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int currentLabel() {
		return label;
	}
	
	public void setMode(int newMode) {
		if (newMode == TRAIN || newMode == TEST) 
			mode = newMode;
	}

	/**
	 * Reporting the preferred size as the maximum keeps a BoxLayout parent from stretching this
	 * panel.
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Returns null unless "Polygon" is selected.
	 */
	public Polygon getPolygon() {
		if (genType().equals("Polygon")) 
			return ((PolygonSampler)samp).getPolygon();
		return null;
	}
	
	/**
	 * True only when "Gaussian" is selected and its sampler reports ready.
	 */
	public boolean readyGauss() {
		if (genType().equals("Gaussian") && ((GaussianSampler)samp).ready()) 
			return true;
		return false;
	}
	
	/**
	 * Parses the count, stamps the current label on the sampler, adds that many sampled points
	 * with plotter warnings off, clears the sampler and retrains. For "abc", only an error dialog
	 * is shown; for "0" or a negative count, no points are added but clear and retrain still run.
	 */
	private void addPoints() {
		int num;
			
		//Parse textfield to get desired number of points
		try {
			num = Integer.parseInt(numPoints.getText());
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "You must enter a valid integer number of points.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Set on each call because the label may have changed since the sampler was created.
		samp.setLabel(label);
		
		//Cache warnings setting and disable warnings while adding points
		boolean temp = plot.warnings();
		plot.setWarnings(false);
		
		//Create each new datapoint
		for (int i = 0; i < num; i++) {
			Datapoint next = samp.nextPoint();
			
			//Make sure user has configured the Sampler before clicking generate
			if (next == null) {
				if (genType().equals("Polygon")) {
					JOptionPane.showMessageDialog(null,  "Please define a polygon before clicking 'Generate'.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				else if (genType().equals("Gaussian")) {
					JOptionPane.showMessageDialog(null,  "Please click and drag on the display to define a Gaussian before clicking 'Generate'.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				plot.setWarnings(temp);
				return;
			}
			
			//Add to display
			plot.addDatapoint(next);
		}
		
		//Re-enable warnings
		plot.setWarnings(temp);
		
		//Reset sampler
		samp.clear();
		
		// Retrains once, after the whole batch is in the plotter.
		plot.retrain();
	}
	
	/**
	 * Pools test data into training data, cuts it into 4 folds and makes one random fold the new
	 * test set, the other three the training set. In SINGLE_CLASS the label marks the set: old
	 * test points become 1 before merging and the new test fold becomes 2, matching
	 * actionPerformed's 1 for training and 2 for test.
	 */
	private void partitionData() {
		Dataset train = plot.getTrainingData();
		Dataset test = plot.getTestData();
		
		if (style == SINGLE_CLASS) {
			for (Datapoint p : test) p.setLabel(1.0);
		}
		
		train.addAll(plot.getTestData());
		
		Dataset[] folds = train.fold(4);
		// Unseeded, so repeated partitions can choose different test folds.
		Random r = new Random();
		
		int testFold = r.nextInt(4);
		
		Dataset newTest = folds[testFold];
		
		if (style == SINGLE_CLASS) {
			for (Datapoint p : newTest) p.setLabel(2.0);
		}
		
		plot.setTestData(newTest);
		
		Dataset newTrain = new Dataset();
		
		for (int i = 0; i < folds.length; i++) {
			if (i != testFold) newTrain.addAll(folds[i]);
		}
		
		// Warnings are off only around setTrainingData, then restored to their earlier value.
		boolean warnings = plot.warnings();
		
		plot.setWarnings(false);
		plot.setTrainingData(newTrain);
		plot.setWarnings(warnings);
		
	}
	
	/**
	 * Maps an example name to a resource file beside this class. An unknown name leaves fname
	 * empty, and a missing resource returns silently.
	 */
	private void loadData(String name) {
		String fname = "";
		
		if (name.equals("Concentric rings")) {
			fname = "rings.dset";
		}
		else if (name.equals("Concentric rings - Two class")) {
			fname = "ringsmulti.dset";
		}
		else if (name.equals("Perpendicular Gaussians")) {
			fname = "pergauss.dset";
		}
		else if (name.equals("Noisy quartic")) {
			fname = "quartic.dset";
		}
		else if (name.equals("Four Gaussians - Single class")) {
			fname = "four.dset";
		}
		else if (name.equals("Four Gaussians - Multiclass")) {
			fname = "fourmulti.dset";
		}
		
        InputStream dataStream = DataPanel.class.getResourceAsStream("resources/" + fname);
        
        if (dataStream == null) 
        	return;
		
		// Parsed for the current style; null means the file does not fit this style.
		Dataset d = FileManager.loadDataset(dataStream, style);
		
		if (d == null) {
			JOptionPane.showMessageDialog(null, "The specified dataset file is invalid for this algorithm.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if (d.size() == 0) {
			JOptionPane.showMessageDialog(null, "The specified dataset is empty.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String[] titles = {"Training data", "Testing data"};
		
		// Returns the index of the chosen title: 0 loads as training data, and 1 or a closed
		// dialog (-1) falls to the else branch and loads as test data.
		int choice = JOptionPane.showOptionDialog(null,
	            "Load as: ",
	            "Load",
	            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
	            null, titles, titles[0]);
	    
		if (choice == 0) 
			plot.setTrainingData(d);
		else
			plot.setTestData(d);
	}

	/**
	 * Dispatches on source identity against the current fields, which buildInfo replaces on each
	 * rebuild.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		Object obj = e.getSource();
		
		//Training / testing mode
		if (obj == train) {
			mode = TRAIN;
			if (style == SINGLE_CLASS) label = 1;
		}
		else if (obj == test) {
			mode = TEST;
			if (style == SINGLE_CLASS) label = 2;
		}
		else if (obj == gen || (obj == numPoints && gen.isEnabled())) {
			//Add the points
			addPoints();
		}
		else if (obj == clear) {
			plot.clearPoints();
		}
		else if (obj == resetPolygon) {
			// A fresh PolygonSampler drops all vertices, and the repaint removes the drawn
			// outline.
			samp = new PolygonSampler(plot);
			plot.repaint();
		}
		else if (obj == partition) {
			partitionData();	
		}
		else if (obj == load) {
			loadData((String)examples.getSelectedItem());
		}
		else if (obj == hideTest) {
			// Visibility is toggled on the test Dataset itself, then redrawn.
			plot.getTestData().setVisible(!hideTest.isSelected());
			plot.repaint();
		}
		
	}

	/**
	 * A JComboBox change fires for the deselected old item and then the selected new one, so each
	 * branch runs twice and the last run, for the new item, wins. For example, going from Gaussian
	 * to Polygon shows the Gaussian card and makes a GaussianSampler, then ends on the Polygon
	 * card with a PolygonSampler.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		
		String item = (String)e.getItem();
		
		if (e.getSource() == modelType) {
			//New item selected from 'Generate Data' combo box
			if (samp != null) {
				samp.clear();
				plot.repaint();
			}
			
			CardLayout cl = (CardLayout)(cards.getLayout());
		    cl.show(cards, item);
			
			//Switch sampler type
			if (item.equals("Polynomial")) {
				// Takes the order and noise that the boxes show.
				samp = new PolySampler(Integer.parseInt((String)polyOrder.getSelectedItem()));
				samp.setNoise(Integer.parseInt((String)noise.getSelectedItem()));
			}
			else if (item.equals("Gaussian")) {
				samp = new GaussianSampler();
			}
			else if (item.equals("Polygon")) {
				samp = new PolygonSampler(plot);
			}
			// Only Polynomial, Gaussian and Polygon leave Generate enabled.
			gen.setEnabled( (!item.equals("") && !item.equals("From example")) );	//Enable the 'Generate' button unless no model or 'From example' was selected
		}
		else if (e.getSource() == polyOrder) {
			int order = Integer.parseInt(item);
			int noiseValue = Integer.parseInt((String)noise.getSelectedItem());
			
			// A new order needs a new PolySampler, and the current noise value is carried over.
			samp = new PolySampler(order);
			samp.setNoise(noiseValue);
		}
		else if (e.getSource() == noise) {
			int noiseValue = Integer.parseInt(item);
			samp.setNoise(noiseValue);
		}
		else if (e.getSource() == classes) {
			// The first character of the entry is the class digit, so "3 - Green" gives label 3.
			label = Integer.parseInt(item.charAt(0) + "");
		}
		
		
	}
	
}
