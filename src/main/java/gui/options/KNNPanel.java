/*
 * Trains a k-nearest-neighbour classifier on the plotter's training points and reports
 * misclassifications on training and test data. The train button reads k from the text field,
 * trains the shared alg and adds it to the plot. Once trained is set, each updateUI recounts
 * errors on both datasets. Cross validation splits the training data into folds, scores each
 * held-out fold, and then retrains on all of it through trainModel.
 */
package gui.options;

import algorithms.classification.Classifier;
import algorithms.classification.KNN;

import data.Dataset;

import gui.Plotter;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KNNPanel extends OptionPanel {
    private JPanel pan;
    private Plotter plot;

	private JButton train;
	private JButton cv;
	private JTextField neighbours;
    private JLabel trainErrors;
    private JLabel testErrors;

	/**
	 * Set by the first successful training and never cleared; it gates the error counts in
	 * updateUI.
	 */
	private boolean trained = false;

	public KNNPanel(Plotter p) {
		plot = p;

        alg = new KNN(1);

	}

 	protected void layoutPanel () {
		add(new JLabel("KNN"));

        pan = new JPanel();
        pan.add(new JLabel("Number of neighbours: "));
        neighbours = new JTextField("1", 3);
        neighbours.addActionListener(this);
        pan.add(neighbours);
        add(pan);


		train = new JButton("Train model");
		train.addActionListener(this);
        train.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(train);

        add(Box.createVerticalGlue());
        trainErrors = new JLabel("Training misclassifications: 0/0");
        trainErrors.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(trainErrors);

        testErrors = new JLabel("Testing misclassifications: 0/0");
        testErrors.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(testErrors);


		cv = new JButton("Cross validate");
		cv.addActionListener(this);
        cv.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(cv);

	}

    public void updateUI() {

        // Until a model is trained, the labels keep their 0/0 text.
        if (trained == true) {
            Dataset d = plot.getTrainingData();
            int errors = ((Classifier)alg).classificationErrors(d);
            trainErrors.setText("Training misclassifications: "+errors+"/"+d.size());

            Dataset test = plot.getTestData();
            int tErrors = ((Classifier)alg).classificationErrors(test);
            testErrors.setText("Testing misclassifications: "+tErrors+"/"+test.size());
        }

        super.updateUI();
    }

  	private void trainModel () {
        //Training dataset
  		Dataset d = plot.getTrainingData();
        int k = 1;
        try {
            k = Integer.parseInt(neighbours.getText());
        } catch(NumberFormatException ex) {
            JOptionPane.showMessageDialog(null, "Enter a valid integer", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Zero or negative k is rejected before the model is touched, so any earlier training
        // stays in place.
        if(k <= 0) {
            JOptionPane.showMessageDialog(null, "K must be positive.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ((KNN)alg).setK(k);
        alg.train(d);
  		alg.setVisible(true);
        trained = true;
  		plot.addAlgorithm(alg);
  	}

  	private void crossValidate() {
  		Dataset d = plot.getTrainingData();

        // At most ten folds, with one fold per point for smaller sets: 7 points give 7 folds, and
        // 25 points give 10.
        int numFolds = (d.size()<10) ? d.size() : 10;
        if (numFolds == 0) {
        	JOptionPane.showMessageDialog(null, "No data has been added.", "Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }

  		Dataset[] folds = d.fold(numFolds);
  		double totalErrors = 0;

  		// Each fold is held out once while the model trains on the union of the other folds, and
  		// its misclassifications are added to the total.
  		for(int i=0; i<folds.length; i++) {
  			//create training set

  			Dataset train = new Dataset();

  			for(int j=0; j<folds.length; j++) {
  				if(j!=i) {
  					train.addAll(folds[j]);
  				}
  			}

  			//train model
  			alg.train(train);

  			//calculate errors
  			totalErrors+= ((Classifier)alg).classificationErrors(folds[i]);
  		}

  		// Dividing by the full point count gives misclassifications per point; 3 errors over 25
  		// points gives 0.12.
  		totalErrors /= d.size();
        // The loop leaves alg trained on the last fold's training set, so it is retrained here on
        // all the data with k read from the field.
        trainModel(); //reset the algorithm to the correct parameters
  		JOptionPane.showMessageDialog(null, numFolds+"-fold Cross "+
  				"Validation: \n Average misclassifications per point = "+totalErrors, "CV", JOptionPane.INFORMATION_MESSAGE);
  	}

  	public void actionPerformed(ActionEvent e) {
  		if (e.getSource() == train) {
  			trainModel();
  		} else if (e.getSource() == cv) {
  			crossValidate();
  		}
  	}
}
