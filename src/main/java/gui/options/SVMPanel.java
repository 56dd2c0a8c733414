/*
 * Builds the options panel for a support vector machine classifier, with a kernel choice and its
 * parameter, the C value, and how the plotter colours the output. trainModel reads every field,
 * replaces the panel's SVM with a new one built from them, trains it on the plotter's training
 * data and hands it to the plotter. crossValidate retrains that instance on fold subsets and ends
 * by building a fresh one on all the data. updateUI counts misclassifications on the training and
 * test sets once a model exists, and actionPerformed turns unparsable numbers into an error
 * dialog.
 */
package gui.options;

import algorithms.classification.Classifier;
import algorithms.classification.SVM;

import data.Dataset;

import functions.kernels.GaussianKernel;
import functions.kernels.Kernel;
import functions.kernels.LinearKernel;
import functions.kernels.PolynomialKernel;

import gui.Plotter;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SVMPanel extends OptionPanel implements ItemListener
{
    private JPanel pan,kernelOpt;
    private Plotter plot;
    private JButton train,cv;
    private JTextField cBox,gaussBeta,polyBeta;
    private JComboBox kernel,outputType;
    private JLabel trainErrors,testErrors;

    private boolean trained = false;

    /**
     * super() runs layoutPanel before plot and alg are assigned here, so layoutPanel may only
     * build widgets.
     */
    public SVMPanel(Plotter plotter)
    {
        super();

        plot = plotter;
        alg = new SVM();
    }

    protected void layoutPanel()
    {
        //Select kernel
        kernel = new JComboBox();
        kernel.addItem("Linear");
        kernel.addItem("Gaussian");
        kernel.addItem("Polynomial");
        kernel.addItemListener(this);
        JPanel kern = new JPanel();
        kern.add(new JLabel("Select kernel: "));
        kern.add(kernel);
        add(kern);

        //Kernel options
        JPanel gaussOpt = new JPanel();
        gaussOpt.add(new JLabel("Enter beta: "));
        gaussBeta = new JTextField("1.0",3);
        gaussBeta.addActionListener(this);
        gaussOpt.add(gaussBeta);

        JPanel polyOpt = new JPanel();
        polyOpt.add(new JLabel("Enter exponent: "));
        polyBeta = new JTextField("2",3);
        polyBeta.addActionListener(this);
        polyOpt.add(polyBeta);

        // The card names equal the kernel combo's items, which itemStateChanged passes straight to
        // CardLayout.show. The linear kernel has no parameter, so its card is empty. It is added
        // first and shows initially, matching the combo's first item.
        kernelOpt = new JPanel();
        kernelOpt.setMaximumSize(new Dimension(200,100));
        kernelOpt.setLayout(new CardLayout());
        kernelOpt.add(new JPanel(),"Linear");
        kernelOpt.add(gaussOpt,"Gaussian");
        kernelOpt.add(polyOpt,"Polynomial");

        //Output options
        JPanel col = new JPanel();
        col.add(new JLabel("Select colouring mode: "));
        outputType = new JComboBox();
        outputType.addItem("Thresholded");
        outputType.addItem("Raw");
        outputType.addItemListener(this);
        col.add(outputType);

        //C value
        pan = new JPanel();
        pan.add(new JLabel("Enter C: "));
        cBox = new JTextField("1.0",3);
        cBox.addActionListener(this);
        pan.add(cBox);

        add(kernelOpt);
        add(col);
        add(pan);
        train = new JButton("Train model");
        train.setAlignmentX(Component.CENTER_ALIGNMENT);
        train.addActionListener(this);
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

    public void updateUI()
    {
        // Both counts are recomputed on every UI refresh, against the current training and test
        // sets, from a model that training left usable.
        if(trained && alg.visible())
        {
            Dataset d = plot.getTrainingData();
            int errors = ((Classifier) alg).classificationErrors(d);
            trainErrors.setText("Training misclassifications: "+errors+"/"+d.size());
            Dataset test = plot.getTestData();
            int tErrors = ((Classifier) alg).classificationErrors(test);
            testErrors.setText("Testing misclassifications: "+tErrors+"/"+test.size());
        }
        super.updateUI();
    }

    private void trainModel()
    {
        Dataset d = plot.getTrainingData();
        // This remains null only if the combo held an item that none of the branches names.
        Kernel k = null;
        String item = (String) kernel.getSelectedItem();
        double beta;
        if(item.equals("Linear"))
        {
            k = new LinearKernel();
        }
        else if(item.equals("Gaussian"))
        {
            // The text must parse as a double. Otherwise Double.parseDouble throws
            // NumberFormatException, before the old model is touched, and actionPerformed says so.
            beta = Double.parseDouble(gaussBeta.getText());
            k = new GaussianKernel(beta);
        }
        else if(item.equals("Polynomial"))
        {
            beta = Double.parseDouble(polyBeta.getText());
            k = new PolynomialKernel(beta);
        }
        // C is parsed last of the numbers, but still before the plotted model is removed, so bad
        // text in any field leaves the old model on screen.
        double c = Double.parseDouble(cBox.getText());
        // The old instance comes off the plotter before alg is replaced; after replacement the
        // panel holds no reference that could remove it.
        plot.removeAlgorithm(alg);
        alg = new SVM(k);
        ((SVM) alg).setC(c);

        //output mode
        item = (String) outputType.getSelectedItem();
        if(item.equals("Thresholded"))
        {
            ((SVM) alg).setOutputMode(SVM.THRESHOLD_OUTPUT);
        }
        else if(item.equals("Raw"))
        {
            ((SVM) alg).setOutputMode(SVM.RAW_OUTPUT);
        }

        alg.train(d);
        alg.setVisible(true);
        plot.addAlgorithm(alg);
        // From now on, updateUI reports misclassification counts.
        trained = true;
    }

    private void crossValidate()
    {
        Dataset d = plot.getTrainingData();
        // For example, 4 points give 4 folds of one point, and 30 points give 10 folds.
        int numFolds = d.size() < 10 ? d.size():10;
        if(numFolds == 0)
        {
            JOptionPane.showMessageDialog(null,"No data has been added.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Builds the model from the kernel, C and colouring chosen now, as Train model does.
        trainModel();
        Dataset[] folds = d.fold(numFolds);

        double totalErrors = 0.0;

        for(int i=0;i<folds.length;i++)
        {
            Dataset train = new Dataset();
            for(int j=0;j<folds.length;j++)
            {
                if(j != i)
                    train.addAll(folds[j]);
            }
            // This retrains the instance trainModel just added to the plotter, so its kernel, C
            // and mode carry over to every fold.
            alg.train(train);
            totalErrors += ((Classifier) alg).classificationErrors(folds[i]);
        }
        // Dividing the errors summed over the held-out folds by the number of points gives a
        // misclassification rate. For example, 3 errors over 30 points give 0.1.
        totalErrors /= d.size();
        // This rebuilds the model on all the data before the result is shown, replacing the one
        // left trained on the last fold's subset.
        trainModel();
        JOptionPane.showMessageDialog(null,numFolds+"-fold Cross " +
                "Validation: \n Average misclassifications per point = "+totalErrors,
                "CV",JOptionPane.INFORMATION_MESSAGE);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only number parse failures are caught here. The fields are parsed inside trainModel,
        // which crossValidate also calls.
        try
        {
            if(e.getSource() == train)
                trainModel();
            else if(e.getSource() == cv)
                crossValidate();
        }
        catch(NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(null,"Enter a valid number",
                    "Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        String item = (String) e.getItem();
        // Item events arrive for the deselected item and then the selected one. Neither branch
        // checks which kind it got, so the last event, the selection, decides the card or the
        // mode.
        if(e.getSource() == kernel)
        {
            CardLayout c = (CardLayout) kernelOpt.getLayout();
            c.show(kernelOpt, item);
        }
        else if(e.getSource() == outputType)
        {
            // This changes how the current model is coloured without retraining it, and the
            // repaint shows the change at once.
            if(item.equals("Thresholded"))
                ((SVM) alg).setOutputMode(SVM.THRESHOLD_OUTPUT);
            else if(item.equals("Raw"))
                ((SVM) alg).setOutputMode(SVM.RAW_OUTPUT);
            plot.repaint();
        }
    }
}
