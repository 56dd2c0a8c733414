/*
 * Trains the classifiers and a regression model directly, with no window, on small datasets built
 * from x, y, label triples by GuiTestHelper.dataset. It checks when an SVM agrees to show a model,
 * that SVM and KNN fit separable training points without error and label new points by their side,
 * and that MaxLikelihood's stored training likelihood matches the likelihood recomputed on the
 * same data.
 */
package algorithms;

import static gui.GuiTestHelper.dataset;
import static org.junit.Assert.*;

import algorithms.classification.KNN;
import algorithms.classification.SVM;
import algorithms.regression.MaxLikelihood;
import algorithms.regression.RegressionAlgorithm;

import data.Datapoint;
import data.Dataset;

import functions.kernels.GaussianKernel;
import functions.kernels.Kernel;
import functions.kernels.LinearKernel;
import functions.kernels.PolynomialKernel;

import org.junit.Test;

public class AlgorithmRulesTest
{
    @Test
    public void svmTrainsOnlyOnThreePointsOfTwoClasses()
    {
        SVM svm = new SVM();
        // Two points, one of each class: the model stays hidden.
        svm.train(dataset(-1, 0, 1, 1, 0, 2));
        assertFalse(svm.visible());
        // Three points, all of class 1: still hidden, so a second class is needed.
        svm.train(dataset(-1, 0, 1, 1, 0, 1, 2, 0, 1));
        assertFalse(svm.visible());
        // Three points over two classes is the first case shown.
        svm.train(dataset(-1, 0, 1, -2, 0, 1, 1, 0, 2));
        assertTrue(svm.visible());
    }

    @Test
    public void svmSeparatesSeparableDataWithEachKernel()
    {
        // Every class 1 point has negative x and every class 2 point positive x, so the line x = 0
        // separates them.
        Dataset d = dataset(-3, 1, 1, -2, -2, 1, -4, 0, 1, -1, 3, 1, 3, -1, 2, 2, 2, 2, 4, 0, 2, 1, -3, 2);
        for (Kernel k : new Kernel[] {new LinearKernel(), new GaussianKernel(0.5), new PolynomialKernel(2)})
        {
            SVM svm = new SVM(k);
            svm.setC(10);
            svm.train(d);
            // The kernel's text is the failure message, so a failure names the kernel that failed.
            assertEquals(k.toString(), 0, svm.classificationErrors(d));
            assertEquals(1, svm.predictLabel(new Datapoint(-3, -1, 0)), 0);
            assertEquals(2, svm.predictLabel(new Datapoint(3, 1, 0)), 0);
        }
    }

    @Test
    public void linearSvmSeparatesLinearlySeparablePoints()
    {
        // Class 1 lies to the lower right and class 2 to the upper left; training uses the default
        // C.
        Dataset d = dataset(6.3, -5.3, 1, 5.3, -4.6, 1, 5.8, -3.5, 1, 2.1, -1.1, 1, -2.8, 4.1, 2, -4.8, 2.2, 2,
                0.2, 5.2, 2, 3.2, 1.1, 2, -2.2, 1.7, 2);
        SVM svm = new SVM(new LinearKernel());
        svm.train(d);
        assertEquals(0, svm.classificationErrors(d));
    }

    @Test
    public void knnVotesWithEveryLabelFromOneToFive()
    {
        Dataset d = new Dataset();
        for (int label = 1; label <= 5; label++)
            for (int i = 0; i < 3; i++) d.addDatapoint(4 * label - 12 + i * 0.3, label % 2 * 3 + i * 0.2, label);
        KNN knn = new KNN(3);
        knn.train(d);
        assertEquals(0, knn.classificationErrors(d));
        for (int label = 1; label <= 5; label++)
            assertEquals(label, knn.predictLabel(new Datapoint(4 * label - 12, label % 2 * 3, 0)), 0);
    }

    @Test
    public void maxLikelihoodTrainingLikelihoodIsTheLikelihoodOfItsTrainingSet()
    {
        Dataset d = new Dataset();
        // x runs from -5 in steps of 1/3; y is 0.8x plus a fixed wobble of at most 0.4.
        for (int i = 0; i < 30; i++) d.addDatapoint(i / 3.0 - 5, 0.8 * (i / 3.0 - 5) + Math.sin(7 * i) * 0.4, 1);
        MaxLikelihood ml = new MaxLikelihood();
        ml.setTerm(RegressionAlgorithm.CONST_TERM, true);
        ml.setTerm(RegressionAlgorithm.X_TERM, true);
        ml.train(d);
        double expected = ml.getLikelihood(d);
        assertTrue(expected > 0);
        // The tolerance is relative: a billionth of the likelihood itself.
        assertEquals(expected, ml.getTrainingLikelihood(), expected * 1e-9);
    }
}
