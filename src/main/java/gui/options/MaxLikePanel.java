/*
 * Fits a maximum-likelihood regression curve to the plotter's training points using the terms
 * ticked in a column of check boxes, and draws it in a chosen colour with optional error bars.
 * trainModel copies each box's state into the model by index, trains, adds the model to the plot
 * and reapplies the colour. updateUI then shows the training likelihood and, when test data
 * exists, the test likelihood. Cross validation trains on all but one fold at a time, sums each
 * held-out point's likelihood, and ends by refitting to the full training data.
 */
package gui.options;

import algorithms.regression.MaxLikelihood;

import data.Datapoint;
import data.Dataset;

import gui.Plotter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MaxLikePanel extends OptionPanel implements ItemListener{
    private JPanel boxPanel;
    private JComboBox colourBox;
    private JCheckBox[] boxes;
    private JCheckBox errors;
    private JButton train;
    private JButton cv;
    private JLabel trainLike;
    private JLabel testLike;

    private Plotter plot;
	/**
	 * Set by the first fit that does not throw and never cleared; it gates the likelihood labels
	 * and the repaint after toggling error bars.
	 */
	private boolean trained = false;

    public MaxLikePanel(Plotter p) {
        plot = p;
        alg = new MaxLikelihood();
    }

    protected void layoutPanel() {

        // Panel of check boxes to choose terms in the model
        boxPanel = new JPanel();
        boxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(new JLabel("Select terms to include:"));

        // Each box's array position is the term index passed to setTerm: 0 is the constant, 1 to 8
        // are the powers of x, 9 is sin x and 10 is e to the x.
        boxes = new JCheckBox[11];
        int i=0;
        boxes[i++] = new JCheckBox("Constant term");
        boxes[i++] = new JCheckBox("x");
        boxes[i++] = new JCheckBox("<html>x<sup>2</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>3</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>4</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>5</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>6</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>7</sup></html>");
        boxes[i++] = new JCheckBox("<html>x<sup>8</sup></html>");
        boxes[i++] = new JCheckBox("sin x");
        boxes[i++] = new JCheckBox("<html>e<sup>x</sup></html>");

        for(JCheckBox b : boxes) {boxPanel.add(b);}
        add(boxPanel);

        //Panel for the line colour options
        JPanel colourPanel = new JPanel();
        colourPanel.setLayout(new BoxLayout(colourPanel, BoxLayout.X_AXIS));
        colourPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // These names must match the ones changeColour tests, since any other name would give it a
        // null colour.
        colourBox = new JComboBox<String>();
        colourBox.addItem("Black");
        colourBox.addItem("Blue");
        colourBox.addItem("Red");
        colourBox.addItem("Green");
        colourBox.addItemListener(this);
        colourBox.setMaximumSize(new Dimension(60, 20));

        colourPanel.add(new JLabel("Line colour: "));
        colourPanel.add(colourBox);
        add(colourPanel);

        //Training and cv buttons
        train = new JButton("Train model");
        train.addActionListener(this);
        add(train);

        errors = new JCheckBox("Error bars on");
        errors.setSelected(true);
        errors.addActionListener(this);
        add(errors);

        add(Box.createVerticalGlue());
        trainLike = new JLabel("Training data likelihood: 0.0");
        add(trainLike);

        testLike = new JLabel("Test data likelihood: 0.0");
        add(testLike);


        cv = new JButton("Cross validate");
        cv.addActionListener(this);
        add(cv);
    }

    public void itemStateChanged(ItemEvent e) {
        // The combo box fires for the deselected item and then for the selected one, so the colour
        // ends as the new selection's.
        changeColour((String)(e.getItem()));
    }

    public void changeColour(String colour) {
        Color c = null;
        if(colour.equals("Black")) {
            c = Color.black;
        } else if (colour.equals("Blue")) {
            c = Color.blue;
        } else if (colour.equals("Red")) {
            c = Color.red;
        } else if (colour.equals("Green")) {
            c = Color.green;
        }
        // Applies to the current alg; trainModel calls this after each addAlgorithm, so a refit is
        // drawn in the selected colour.
        plot.setAlgorithmColor(alg, c);
    }

    public void actionPerformed(ActionEvent e) {
  		if (e.getSource() == train) {
  			trainModel();
  		} else if (e.getSource() == cv) {
  			crossValidate();
  		} else if(e.getSource() == errors) {
            ((MaxLikelihood)alg).setErrors(errors.isSelected());
            // The flag only changes the drawing, so a repaint is enough and nothing is retrained;
            // before any fit there is nothing to redraw.
            if (trained == true) {
                plot.repaint();
            }
        }
  	}


    public void updateUI() {

        if (trained == true) {
            trainLike.setText(String.format("Training data likelihood: %1.5f", ((MaxLikelihood)alg).getTrainingLikelihood()));

            Dataset test = plot.getTestData();
            // With no test points, the test label keeps its previous text.
            if(test.size() > 0) {
                testLike.setText(String.format("Test data likelihood: %1.5f", ((MaxLikelihood)alg).getLikelihood(test)));
            }

        }

        super.updateUI();
    }


  	private void trainModel() {
  		Dataset d = plot.getTrainingData();
  		int numTerms = 0;

  		//Initialise model with newly defined terms
        for(int i=0; i<boxes.length; i++) {
            if (boxes[i].isSelected()) {
                numTerms++;
            }
            ((MaxLikelihood)alg).setTerm(i, boxes[i].isSelected());
        }

        //Check that the number of terms is not larger than the number of data points
        if(numTerms > d.size() && plot.warnings()) {
            JOptionPane.showMessageDialog(null,
            "There are more terms than data points. The plotted curve "+
            "will be inaccurate. \nAdd more points to correct this.", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        //train model
        try {
            alg.train(d);
            trained = true;
    		alg.setVisible(true);	 // draw the model
        } catch (Exception ex) {
            if(plot.warnings()) {
                JOptionPane.showMessageDialog(null,
                "The model cannot be drawn - the matrix is singular to the machine's precision.", "Warning", JOptionPane.ERROR_MESSAGE);

            }
        }
		plot.addAlgorithm(alg);
        changeColour((String)colourBox.getSelectedItem());

  	}

    //CV the max likelihood model
  	private void crossValidate() {
        // Fitting first copies the ticked terms into the model, so every fold uses the same terms
        // as the final curve.
        trainModel();

  		Dataset d = plot.getTrainingData();
        // At most ten folds: 6 points give 6 folds, and 40 points give 10.
        int numFolds = (d.size()<10) ? d.size() : 10;
        if (numFolds == 0) {
        	JOptionPane.showMessageDialog(null, "No data has been added.", "Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }

  		Dataset[] folds = d.fold(numFolds);
  		double totalLikelihood = 0;

  		for(int i=0; i<folds.length; i++) {
  			//create training set

  			Dataset train = new Dataset();

  			for(int j=0; j<folds.length; j++) {
  				if(j!=i) {
  					train.addAll(folds[j]);
  				}
  			}

  			//train model
            try {
                alg.train(train);
            } catch (Exception ex) {
                // A fold that cannot be fitted, such as one with fewer distinct x values than
                // terms, gives no average, and the curve is fitted to all the data again.
                JOptionPane.showMessageDialog(null,
                "The model cannot be cross validated - a fold's matrix is singular to the machine's precision.", "Error", JOptionPane.ERROR_MESSAGE);
                trainModel();
                return;
            }

  			//calculate each held-out point's own likelihood under this fold's model
            for(Datapoint p : folds[i]) {
                Dataset one = new Dataset();
                one.addDatapoint(p);
                double like = ((MaxLikelihood)alg).getLikelihood(one);
                // Points that give a NaN likelihood are skipped, yet d.size() still counts them
                // in the divisor.
                if(!Double.isNaN(like)) {
                    totalLikelihood+= like;
                }
            }
  		}

  		// The held-out points' likelihoods averaged over all training points; for example a total
  		// of 12.0 over 24 points gives 0.5.
  		totalLikelihood /= d.size();
  		JOptionPane.showMessageDialog(null, numFolds+"-fold Cross "+
  				"Validation: \n Average likelihood per point = "+totalLikelihood, "CV", JOptionPane.INFORMATION_MESSAGE);
        // The last fold's fit is replaced by a fit to all the training data, so the drawn curve
        // matches the full set.
        trainModel();
  	}
}
