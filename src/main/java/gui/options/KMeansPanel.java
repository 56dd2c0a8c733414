/*
 * Drives a step-by-step k-means clustering of the plotter's training points from a text field and
 * three buttons. The first press of the train button reads K, builds a new KMeans, colours extra
 * labels and adds it to the plot. Later presses run one update-and-reassign step each, and
 * Converge repeats steps until the algorithm reports convergence. The iterations counter tells a
 * first press from a later one, and Reset sets it back to zero, relabels every training point and
 * removes the algorithm.
 */
package gui.options;

import algorithms.clustering.KMeans;

import data.Datapoint;

import gui.Plotter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KMeansPanel extends OptionPanel {

    private Plotter plot;

    private JTextField means;
    private JLabel totalDistance;
    private JButton train;
    private JButton reset;
    private JButton converge;

    /**
     * Zero means no clustering is set up yet; setupClustering sets it to 1 and each iterate adds
     * one, so any positive value sends the train button to iterate.
     */
    private int iterations = 0;

    public KMeansPanel(Plotter p) {
        plot = p;
        // Gives alg a two-cluster instance before any setup, which setupClustering later removes
        // from the plot and replaces.
        alg = new KMeans(2);
    }

    protected void layoutPanel() {
        JPanel kPanel = new JPanel();
        kPanel.add(new JLabel("Enter K: "));
        means = new JTextField("2", 3);
        kPanel.add(means);
        add(kPanel);



        JPanel buttonPanel = new JPanel();

        train = new JButton("Start clustering");
        train.addActionListener(this);

        converge = new JButton("Converge");
        converge.addActionListener(this);
        converge.setEnabled(false);

        reset = new JButton("Reset");
        reset.addActionListener(this);
        reset.setEnabled(false);

        buttonPanel.add(train);
        buttonPanel.add(converge);
        buttonPanel.add(reset);

        add(buttonPanel);

        totalDistance = new JLabel("Total distance = 0.0");
        totalDistance.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(totalDistance);

    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == train) {
            if(iterations == 0) { // first iteration
                setupClustering();
            } else {
                iterate();
            }

            // The label is refreshed after both a setup press and a step, reading the distance
            // from whichever KMeans is current.
            totalDistance.setText(String.format("Total distance = %1.5f", ((KMeans)alg).getTotalDistance()));
        } else if(e.getSource() == converge) {
            converge();
        } else if(e.getSource() == reset) {
            reset();
            totalDistance.setText("Total distance = 0.0");
        }
    }

    private void setupClustering() {
        int k = 1;

        try {
            k = Integer.parseInt(means.getText());
        } catch(NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Enter a valid integer", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Rejecting zero or negative K returns before the old algorithm is removed, so iterations
        // stays 0 and the next press retries setup.
        if(k <= 0) {
            JOptionPane.showMessageDialog(null, "K must be positive.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        plot.removeAlgorithm(alg);

        Random rand = new Random(System.currentTimeMillis());
        // Only labels from index 5 up to k-1 get a random colour: k of 5 or less skips the loop,
        // while k = 7 colours KMeans.OFFSET + 5 and KMeans.OFFSET + 6.
        for(int i = 5; i < k; i ++) {
            int r = rand.nextInt(256);
            int g = rand.nextInt(256);
            int b = rand.nextInt(256);
            Color c = new Color(r, g, b);

            plot.setLabelColor(KMeans.OFFSET + i, c);
        }

        alg = new KMeans(k);
        alg.setVisible(true);
        plot.addAlgorithm(alg);

        train.setText("Next iteration");

        reset.setEnabled(true);
        converge.setEnabled(true);

        iterations++;

    }

    private void iterate() {
        iterations++;

        ((KMeans)alg).updateMeans(); //update means
        // Means move first and points are reassigned to them second; a step in which no point
        // changes cluster disables the train button.
        boolean changed = ((KMeans)alg).assignPoints(); //reassign points

        plot.repaint();

        if(!changed) {
            JOptionPane.showMessageDialog(null, "The algorithm has converged.", "Done", JOptionPane.INFORMATION_MESSAGE);
            train.setEnabled(false);
        }
    }

    private void converge() {
        // Each pass goes through iterate, so the counter and repaint advance as for single
        // presses; the loop stops only when converged returns true.
        while(!((KMeans)alg).converged()) {
            iterate();
        }

        converge.setEnabled(false);
        totalDistance.setText(String.format("Total distance = %1.5f", ((KMeans)alg).getTotalDistance()));
    }

    private void reset() {
        for(Datapoint p: plot.getTrainingData()) {
            p.setLabel(1);
        }

        plot.removeAlgorithm(alg);
        train.setEnabled(true);
        train.setText("Start clustering");

        iterations = 0;
        reset.setEnabled(false);
        converge.setEnabled(false);
    }
}
