/*
 * Runs kernel k-means on the plotter's training points. A combo box picks a linear, Gaussian or
 * polynomial kernel, and a card panel shows that kernel's parameter field. The first press of the
 * train button builds the kernel and a new KernelKMeans from the fields, colours extra labels and
 * adds the algorithm to the plot. Later presses call assignPoints once each, and Converge repeats
 * this until converged reports true. The iterations counter separates the first press from later
 * ones, and Reset sets it back to zero, relabels every training point and takes the algorithm off
 * the plot.
 */
package gui.options;

import algorithms.clustering.KernelKMeans;

import data.Datapoint;

import functions.kernels.GaussianKernel;
import functions.kernels.Kernel;
import functions.kernels.LinearKernel;
import functions.kernels.PolynomialKernel;

import gui.Plotter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KernelKMeansPanel extends OptionPanel implements ItemListener {

    private JPanel pan;
    private JPanel kernelOpt;

    private Plotter plot;

    private JButton train;
    private JButton converge;
    private JButton reset;

    private JTextField kBox;
    private JTextField gaussBeta;
    private JTextField polyBeta;
    private JComboBox kernel;

    /**
     * Zero until a setup succeeds; setup sets it to 1 and each iterate adds one.
     */
    private int iterations = 0;



    public KernelKMeansPanel(Plotter p) {
        plot = p;
        alg = new KernelKMeans(2);
    }

    protected void layoutPanel() {
        // These three strings must match the card names given to kernelOpt, because
        // itemStateChanged shows the card named by the selected item.
        kernel = new JComboBox<String>();
        kernel.addItem("Linear");
        kernel.addItem("Gaussian");
        kernel.addItem("Polynomial");
        kernel.addItemListener(this);

        JPanel kern = new JPanel();
        kern.add(new JLabel("Select kernel: "));
        kern.add(kernel);
        add(kern);

        //Kernel hyperparameter panels
        JPanel gaussOpt = new JPanel();
        gaussOpt.add(new JLabel("Enter beta: "));
        gaussBeta = new JTextField("1.0", 3);
        gaussBeta.addActionListener(this);
        gaussOpt.add(gaussBeta);

        JPanel polyOpt = new JPanel();
        polyOpt.add(new JLabel("Enter exponent: "));
        polyBeta = new JTextField("2", 3);
        polyBeta.addActionListener(this);
        polyOpt.add(polyBeta);

        // The card layout keeps all three parameter panels in one slot and shows one at a time;
        // the linear card is an empty panel because LinearKernel is built with no parameter.
        kernelOpt = new JPanel();
        kernelOpt.setMaximumSize(new Dimension(200, 100));
        kernelOpt.setLayout(new CardLayout());
        kernelOpt.add(new JPanel(), "Linear");
        kernelOpt.add(gaussOpt, "Gaussian");
        kernelOpt.add(polyOpt, "Polynomial");

        add(kernelOpt);

        pan = new JPanel();
        pan.add(new JLabel("Enter K: "));
        kBox = new JTextField("2", 3);
        kBox.addActionListener(this);
        pan.add(kBox);
        add(pan);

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



    }

    public void actionPerformed(ActionEvent ae) {
        if(ae.getSource() == train) {
            if(iterations == 0) {
                try {
                    setup();
                } catch(NumberFormatException e) {
                    JOptionPane.showMessageDialog(null, "Enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                iterate();
            }
        } else if (ae.getSource() == converge) {
            converge();
        } else if(ae.getSource() == reset) {
            reset();
        }
    }

    private void setup() {
        // kern stays null only if the selected item is none of the three names, and the combo
        // box's fixed items rule that out.
        Kernel kern = null;
        String item = (String)kernel.getSelectedItem();
        // Only the integer K is validated here; a beta or exponent that is not a number throws
        // before anything changes, and actionPerformed says so.
        if(item.equals("Linear")) {
            kern = new LinearKernel();
        } else if(item.equals("Gaussian")) {
            double beta = Double.parseDouble(gaussBeta.getText());
            kern = new GaussianKernel(beta);
        } else if(item.equals("Polynomial")) {
            double beta = Double.parseDouble(polyBeta.getText());
            kern = new PolynomialKernel(beta);
        }

        int k = 1;
        try {
            k = Integer.parseInt(kBox.getText());
        } catch(NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Enter a valid integer", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if(k <= 0) {
            JOptionPane.showMessageDialog(null, "K must be positive.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Random rand = new Random(System.currentTimeMillis());
        // Random colours go only to labels KernelKMeans.OFFSET + i for i from 5 to k-1, so k = 6
        // colours one label and k of 5 or less colours none.
        for(int i = 5; i < k; i ++) {
            int r = rand.nextInt(256);
            int g = rand.nextInt(256);
            int b = rand.nextInt(256);
            Color c = new Color(r, g, b);

            plot.setLabelColor(KernelKMeans.OFFSET + i, c);
        }

        // The previous algorithm, including the constructor's two-cluster default, is taken off
        // the plot before the new one is added.
        plot.removeAlgorithm(alg);

        alg = new KernelKMeans(k, kern);
        alg.setVisible(true);
        plot.addAlgorithm(alg);
        train.setText("Next iteration");
        converge.setEnabled(true);
        reset.setEnabled(true);

        iterations++;

    }

    private void iterate() {
        iterations++;

        // Each step is a single reassignment with no separate mean update, and a step in which
        // nothing changes disables the train button.
        boolean changed = ((KernelKMeans)alg).assignPoints();

        plot.repaint();

        if(!changed) {
            JOptionPane.showMessageDialog(null, "The algorithm has converged.", "Done", JOptionPane.INFORMATION_MESSAGE);
            train.setEnabled(false);
        }
    }

    private void converge() {
        // Each pass goes through iterate, so the counter and repaint advance as for single
        // presses; the loop stops only when converged returns true.
        while(!((KernelKMeans)alg).converged()) {
            iterate();
        }

        converge.setEnabled(false);
    }

    private void reset() {
        for(Datapoint p: plot.getTrainingData()) {
            p.setLabel(1);
        }

        plot.removeAlgorithm(alg);
        train.setEnabled(true);
        train.setText("Start clustering");

        // With iterations back at 0, the next train press runs setup again and reads the kernel,
        // its parameter and K afresh.
        iterations = 0;
        reset.setEnabled(false);
        converge.setEnabled(false);
    }

    public void itemStateChanged(ItemEvent e) {
        String item = (String)e.getItem();
        // JComboBox sends one event for the item being deselected and one for the item being
        // selected, so show runs twice and ends on the new selection's card.
        CardLayout c = (CardLayout)(kernelOpt.getLayout());
        c.show(kernelOpt, item);
    }

}
