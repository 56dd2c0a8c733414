/*
 * Builds the options panel for the MinLoss curve-fitting algorithm. Check boxes pick which of
 * eleven basis terms the fit uses, a combo box picks the line colour, and two buttons either train
 * on the plotter's training data or run cross-validation. trainModel copies each box's state into
 * the MinLoss by index, trains it, registers it with the plotter and reapplies the chosen colour.
 * crossValidate reuses the same algorithm object on fold subsets and then refits on all the data,
 * so the plotted curve matches the full set. The trained flag ties updateUI to these runs: the
 * loss labels change only after a fit has succeeded.
 */
package gui.options;

import algorithms.regression.MinLoss;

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

public class MinLossPanel extends OptionPanel implements ItemListener
{
    private JPanel boxPanel;
    private JComboBox colourBox;
    private JCheckBox[] boxes;
    private JButton train,cv;
    private Plotter plot;
    private JLabel trainLoss,testLoss;

    private boolean trained = false;

    /**
     * super() runs layoutPanel before plot and alg are assigned here, so layoutPanel may only
     * build widgets and must not touch either of them.
     */
    public MinLossPanel(Plotter plotter)
    {
        super();
        plot = plotter;
        alg = new MinLoss();
    }

    protected void layoutPanel()
    {
        boxPanel = new JPanel();
        boxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxPanel.setLayout(new BoxLayout(boxPanel,BoxLayout.PAGE_AXIS));

        boxPanel.add(new JLabel("Select terms to include:"));

        // The array index is the term index passed to MinLoss.setTerm: 0 is the constant, 1 to 8
        // are the powers of x, 9 is sin x and 10 is e^x. Reordering the boxes changes which term
        // each box controls.
        boxes = new JCheckBox[11];
        boxes[0] = new JCheckBox("Constant term");
        boxes[1] = new JCheckBox("x");
        boxes[2] = new JCheckBox("<html>x<sup>2</sup></html>");
        boxes[3] = new JCheckBox("<html>x<sup>3</sup></html>");
        boxes[4] = new JCheckBox("<html>x<sup>4</sup></html>");
        boxes[5] = new JCheckBox("<html>x<sup>5</sup></html>");
        boxes[6] = new JCheckBox("<html>x<sup>6</sup></html>");
        boxes[7] = new JCheckBox("<html>x<sup>7</sup></html>");
        boxes[8] = new JCheckBox("<html>x<sup>8</sup></html>");
        boxes[9] = new JCheckBox("sin x");
        boxes[10] = new JCheckBox("<html>e<sup>x</sup></html>");

        for(JCheckBox b:boxes)
            boxPanel.add(b);

        add(boxPanel);

        JPanel colourPanel = new JPanel();
        colourPanel.setLayout(new BoxLayout(colourPanel,BoxLayout.LINE_AXIS));
        colourPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // These item strings must match the names that changeColour tests for; any other string
        // gives a null colour.
        colourBox = new JComboBox();
        colourBox.addItem("Black");
        colourBox.addItem("Blue");
        colourBox.addItem("Red");
        colourBox.addItem("Green");
        colourBox.addItemListener(this);
        colourBox.setMaximumSize(new Dimension(60,20));
        colourPanel.add(new JLabel("Line colour: "));
        colourPanel.add(colourBox);
        add(colourPanel);

        train = new JButton("Train model");
        train.addActionListener(this);
        add(train);
        add(Box.createVerticalGlue());
        trainLoss = new JLabel("Training loss: 0.0");
        add(trainLoss);
        testLoss = new JLabel("Testing loss: 0.0");
        add(testLoss);
        cv = new JButton("Cross validate");
        cv.addActionListener(this);
        add(cv);
    }

    /**
     * Update testing/training error
     */
    public void updateUI()
    {
        // Until a fit succeeds this does nothing, which also keeps it away from plot and alg while
        // Swing calls updateUI during construction.
        if(trained)
        {
            trainLoss.setText(String.format("Training loss: %1.5f",((MinLoss) alg).getTrainingLoss()));
            Dataset test = plot.getTestData();
            // With an empty test set, the testing label keeps its previous text.
            if(test.size()>0)
                testLoss.setText(String.format("Testing loss: %1.5f",((MinLoss) alg).getLoss(test)));
        }
        super.updateUI();
    }

    public void itemStateChanged(ItemEvent e)
    {
        changeColour((String) e.getItem());
    }

    /**
     * Change plot colour
     * @param colour black, blue, red or green
     */
    public void changeColour(String colour)
    {
        // This stays null for an unrecognised name, and the null is passed on to the plotter.
        Color c = null;
        if(colour.equals("Black"))
            c = Color.black;
        else if(colour.equals("Blue"))
            c = Color.blue;
        else if(colour.equals("Red"))
            c = Color.red;
        else if(colour.equals("Green"))
            c = Color.green;
        plot.setAlgorithmColor(alg,c);
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == train)
        {
            trainModel();
        }
        else if(e.getSource() == cv)
            crossValidate();
    }

    /**
     * Train the model and draw the result
     */
    private void trainModel()
    {
        Dataset d = plot.getTrainingData();
        int numTerms = 0;
        // Every box is written, whether selected or not, so terms unticked since the last run are
        // switched off. For example, ticking constant, x and x² gives numTerms 3.
        for(int i=0;i<boxes.length;i++)
        {
            if(boxes[i].isSelected())
                numTerms++;
            ((MinLoss) alg).setTerm(i,boxes[i].isSelected());
        }

        // This is only a warning, and training still goes ahead. With 3 terms and 2 points, the
        // dialog appears if the plotter has warnings enabled.
        if(numTerms > d.size() && plot.warnings())
            JOptionPane.showMessageDialog(null,"There are more terms than " +
                    "data points. The plotted curve will be inaccurate. " +
                    "\nAdd more points to correct this.","Warning",
                    JOptionPane.WARNING_MESSAGE);

        try
        {
            alg.train(d);
            trained = true;
            alg.setVisible(true);
        }
        catch(Exception ex)
        {
            // A failed fit leaves trained and visibility as they were, but the algorithm is still
            // added to the plotter below.
            if(plot.warnings())
                JOptionPane.showMessageDialog(null,"The model cannot be" +
                        " drawn - the matrix is singular to the machine's precision.","Warning",
                        JOptionPane.ERROR_MESSAGE);
        }
        plot.addAlgorithm(alg);
        // The colour is reapplied on every run, after adding, so the curve always takes the combo
        // box's current choice.
        changeColour((String) colourBox.getSelectedItem());
    }

    /**
     * Run N-fold cross-validation on the data and show the average test loss
     */
    private void crossValidate()
    {
        // Training first pushes the current term choices into the algorithm and shows the
        // too-many-terms warning once. With no data, this runs before the empty check below.
        trainModel();
        Dataset d = plot.getTrainingData();
        // There are at most 10 folds, and below 10 points each point becomes its own fold. For
        // example, 7 points give 7 folds of one point, and 25 points give 10 folds.
        int numFolds = d.size() < 10 ? d.size():10;
        if(numFolds == 0)
        {
            JOptionPane.showMessageDialog(null,"No data has been added.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        Dataset[] folds = d.fold(numFolds);

        double totalTestLoss = 0.0;

        //train on all subsets except i, test on subset i
        for(int i=0;i<folds.length;i++)
        {
            Dataset train = new Dataset();
            for(int j=0;j<folds.length;j++)
            {
                if(j != i)
                    train.addAll(folds[j]);
            }
            try
            {
                alg.train(train);
            }
            catch(Exception ex)
            {
                // A fold with fewer distinct x values than terms cannot be fitted, so no average
                // is given, and the curve is fitted to all the data again.
                JOptionPane.showMessageDialog(null,"The model cannot be cross validated - a " +
                        "fold's matrix is singular to the machine's precision.","Error",
                        JOptionPane.ERROR_MESSAGE);
                trainModel();
                return;
            }
            double loss = ((MinLoss) alg).getLoss(folds[i]);
            // A fold's mean loss times its size is the loss summed over its points. A NaN fold loss
            // is left out of the sum, but the final division still counts every point.
            if(!Double.isNaN(loss))
                totalTestLoss += loss * folds[i].size();
        }
        // Dividing the loss summed over every held-out point by the number of points gives the
        // average test loss per point.
        totalTestLoss /= d.size();
        JOptionPane.showMessageDialog(null,numFolds+"-fold Cross " +
                "Validation: \n Average test loss per point = "+totalTestLoss,
                "CV",JOptionPane.INFORMATION_MESSAGE);
        // The fold loop left the model fitted to the last training subset, so it is refitted to
        // all the data.
        trainModel();
    }
}
