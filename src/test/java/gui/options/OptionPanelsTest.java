/*
 * Drives each algorithm's option panel inside the main window: it trains with chosen settings,
 * reads the result labels, checks the shading painted on the plot and parses cross-validation
 * messages. open turns plot warnings off, so withDialogs collects only the messages that the
 * pressed buttons show. Choosing an algorithm replaces the option panel, so every test reads panel
 * again after each choice, and the private helpers work on that field.
 */
package gui.options;

import static gui.GuiTestHelper.*;
import static org.junit.Assert.*;

import algorithms.Algorithm;
import algorithms.regression.MaxLikelihood;
import algorithms.regression.MinLoss;

import data.Datapoint;
import data.Dataset;

import gui.MainGUI;
import gui.Plotter;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OptionPanelsTest
{
    /** Two blobs of five points, around (-5, 0) and (5, 0). */
    private static final double[] BLOBS = {-5, 0, 1, -5.5, 0.5, 1, -4.5, -0.5, 1, -5, 1, 1, -5, -1, 1,
            5, 0, 1, 5.5, 0.5, 1, 4.5, -0.5, 1, 5, 1, 1, 5, -1, 1};

    private MainGUI g;
    private Plotter p;
    private OptionPanel panel;

    @Before
    public void open() throws Exception
    {
        g = openMainWindow();
        p = plotter(g);
        setWarnings(g, false);
    }

    @After
    public void close() throws Exception
    {
        closeWindows();
    }

    /** The value after the last "=" of a cross validation message. */
    private double crossValidation(String folds) throws Exception
    {
        // A single message is expected, and it must name the fold count.
        List<String> shown = withDialogs(find(panel, JButton.class, "Cross validate")::doClick);
        assertEquals(1, shown.size());
        String message = shown.get(0);
        assertTrue(message, message.startsWith(folds + "-fold Cross Validation"));
        // For example, "... per point = 0.0" gives 0.0.
        return Double.parseDouble(message.substring(message.lastIndexOf('=') + 1).trim());
    }

    @Test
    public void minimizedLossFitsTheTickedTermsAndReportsLossesAndCrossValidation() throws Exception
    {
        chooseAlgorithm(g, "Minimized Loss");
        Dataset d = new Dataset();
        // Nine points on y = 0.5x² - 1; the test point (5, 11.5) lies on the same curve.
        for (int x = -4; x <= 4; x++) d.addDatapoint(x, 0.5 * x * x - 1, 1);
        run(() -> p.setTrainingData(d));
        run(() -> p.setTestData(dataset(5, 11.5, 2)));
        panel = g.getOptionPanel();
        press(panel, "Constant term");
        press(panel, "x");
        // The x² term's checkbox text is HTML, and find matches it exactly.
        press(panel, "<html>x<sup>2</sup></html>");
        select(panel, "Line colour: ", "Red");
        press(panel, "Train model");
        assertEquals("Training loss: 0.00000", text(panel, "Training loss"));
        assertEquals("Testing loss: 0.00000", text(panel, "Testing loss"));
        // 0.5 × 1.5² - 1 = 0.125, so the constant, x and x² terms fit exactly.
        assertEquals(0.125, ((MinLoss) panel.getAlgorithm()).predict(1.5), 1e-9);
        BufferedImage img = paint(p);
        // The curve passes through (0.5, -0.875); any red pixel within 3 pixels of that point
        // counts as the curve being drawn in red.
        Point at = p.plotCoord(new Point2D.Double(0.5, -0.875));
        boolean red = false;
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                red |= img.getRGB(at.x + dx, at.y + dy) == Color.red.getRGB();
        assertTrue(red);
        // Nine folds for nine points leave one point out each time, and an exact quadratic
        // predicts each one with zero loss.
        assertEquals(0, crossValidation("9"), 1e-9);
    }

    @Test
    public void maximumLikelihoodReportsLikelihoodsAndErrorBars() throws Exception
    {
        chooseAlgorithm(g, "Maximum Likelihood");
        run(() -> p.setTrainingData(dataset(-2, -1.5, 1, -2, -2.5, 1, 0, 0.5, 1, 0, -0.5, 1, 2, 2.5, 1, 2, 1.5, 1)));
        run(() -> p.setTestData(dataset(1, 1.5, 2)));
        panel = g.getOptionPanel();
        press(panel, "Constant term");
        press(panel, "x");
        press(panel, "Train model");
        // The fit is y = x with residuals of 0.5, so the noise variance is 0.25.
        double density = Math.exp(-0.5) / Math.sqrt(2 * Math.PI * 0.25);
        // The training likelihood is the product of the six points' densities, each at half a unit
        // from the line.
        assertEquals(String.format("Training data likelihood: %1.5f", Math.pow(density, 6)),
                text(panel, "Training data likelihood"));
        assertEquals(String.format("Test data likelihood: %1.5f", density), text(panel, "Test data likelihood"));
        MaxLikelihood alg = (MaxLikelihood) panel.getAlgorithm();
        Datapoint atZero = alg.getOutput(new double[] {0}).points().get(0);
        assertTrue(atZero.errorBars());
        // x = 0 is the mean of the training x, so the variance of the prediction there is the
        // noise variance over the point count: 0.25 / 6.
        assertEquals(0.25 / 6, atZero.getError(), 1e-9);
        // Pressing this button turns the error bars off.
        press(panel, "Error bars on");
        assertFalse(alg.getOutput(new double[] {0}).points().get(0).errorBars());
        double perPoint = crossValidation("6");
        // Six folds for six points; the average held-out density lies between 0 and 1 here.
        assertTrue(perPoint > 0 && perPoint < 1);
    }

    @Test
    public void knnShadesByTheNearestClassesAndCountsMisclassifications() throws Exception
    {
        chooseAlgorithm(g, "K Nearest Neighbours");
        // Class 1 is near (-5, -5), class 2 near (5, 5) and class 3 near (-5, 5).
        run(() -> p.setTrainingData(dataset(-5, -5, 1, -6, -5, 1, -5, -6, 1, 5, 5, 2, 6, 5, 2, 5, 6, 2,
                -5, 5, 3, -6, 5, 3, -5, 6, 3)));
        // Both test points are labelled 2; (-4, -4) sits among class 1, so one of the two is
        // misclassified.
        run(() -> p.setTestData(dataset(-4, -4, 2, 4, 4, 2)));
        panel = g.getOptionPanel();
        JButton train = find(panel, JButton.class, "Train model");
        type(panel, "Number of neighbours: ", "abc");
        assertEquals(List.of("Enter a valid integer"), withDialogs(train::doClick));
        type(panel, "Number of neighbours: ", "0");
        // A K that is not a number and a K of zero are each refused with their own message.
        assertEquals(List.of("K must be positive."), withDialogs(train::doClick));
        type(panel, "Number of neighbours: ", "3");
        run(train::doClick);
        assertEquals("Training misclassifications: 0/9", text(panel, "Training misclassifications"));
        assertEquals("Testing misclassifications: 1/2", text(panel, "Testing misclassifications"));
        // The shading paints blue for class 1, red for class 2 and green for class 3 far from any
        // point.
        assertEquals(Color.blue, colourAt(p, -8, -8));
        assertEquals(Color.red, colourAt(p, 8, 8));
        assertEquals(Color.green, colourAt(p, -8, 8));
        assertEquals(List.of("9-fold Cross Validation: \n Average misclassifications per point = 0.0"),
                withDialogs(find(panel, JButton.class, "Cross validate")::doClick));
    }

    @Test
    public void svmSeparatesTheClassesWithTheChosenKernelAndColouring() throws Exception
    {
        chooseAlgorithm(g, "SVM");
        // Class 1 lies at negative x and class 2 at positive x.
        run(() -> p.setTrainingData(dataset(-5, 0, 1, -6, 2, 1, -4, -3, 1, -7, -1, 1, 5, 0, 2, 6, -2, 2, 4, 3, 2,
                7, 1, 2)));
        // (-5, 5) is labelled 2 but lies on the class 1 side, giving 1 of 2 test
        // misclassifications.
        run(() -> p.setTestData(dataset(-5, 5, 2, 5, 5, 2)));
        panel = g.getOptionPanel();
        select(panel, "Select kernel: ", "Gaussian");
        type(panel, "Enter beta: ", "0.1");
        type(panel, "Enter C: ", "10");
        press(panel, "Train model");
        assertEquals("Training misclassifications: 0/8", text(panel, "Training misclassifications"));
        assertEquals("Testing misclassifications: 1/2", text(panel, "Testing misclassifications"));
        assertEquals(Color.blue, colourAt(p, -8, 1));
        assertEquals(Color.red, colourAt(p, 8, 1));
        select(panel, "Select colouring mode: ", "Raw");
        // Raw colouring makes the model's output use the complex shaded style.
        assertEquals(Dataset.COMPLEX_SHADED, panel.getAlgorithm().getOutput(dataset(0, 0, 1)).getStyle());
        assertEquals(List.of("8-fold Cross Validation: \n Average misclassifications per point = 0.0"),
                withDialogs(find(panel, JButton.class, "Cross validate")::doClick));
    }

    @Test
    public void svmCrossValidatesWithTheChosenSettingsAndKeepsItsModelOnANonNumber() throws Exception
    {
        chooseAlgorithm(g, "SVM");
        // Class 1 in the middle, class 2 around it: no line separates them.
        run(() -> p.setTrainingData(dataset(0, 0, 1, 1, 0, 1, 0, 1, 1, -1, 0, 1, 0, -1, 1, 5, 0, 2, -5, 0, 2,
                0, 5, 2, 0, -5, 2, 4, 4, 2, -4, -4, 2, 4, -4, 2, -4, 4, 2)));
        panel = g.getOptionPanel();
        select(panel, "Select kernel: ", "Gaussian");
        type(panel, "Enter beta: ", "0.1");
        type(panel, "Enter C: ", "10");
        // Cross validation runs without an earlier training, using the kernel, beta and C typed
        // above; 13 points give 10 folds.
        assertEquals(List.of("10-fold Cross Validation: \n Average misclassifications per point = 0.0"),
                withDialogs(find(panel, JButton.class, "Cross validate")::doClick));
        Algorithm trained = panel.getAlgorithm();
        type(panel, "Enter C: ", "ten");
        assertEquals(List.of("Enter a valid number"), withDialogs(find(panel, JButton.class, "Train model")::doClick));
        // A C that is not a number is refused and leaves the model from cross validation in place,
        // still shading red at (8, 8).
        assertSame(trained, panel.getAlgorithm());
        assertEquals(Color.red, colourAt(p, 8, 8));
    }

    @Test
    public void regressionCrossValidationWithAFoldThatCannotBeFittedSaysSoAndRefitsAllTheData() throws Exception
    {
        for (String algorithm : new String[] {"Minimized Loss", "Maximum Likelihood"})
        {
            chooseAlgorithm(g, algorithm);
            // Left out, the point at x = 1 leaves only x = 0, which cannot fix a line.
            run(() -> p.setTrainingData(dataset(0, 0, 1, 0, 1, 1, 0, 2, 1, 1, 3, 1)));
            panel = g.getOptionPanel();
            press(panel, "Constant term");
            press(panel, "x");
            assertEquals(algorithm,
                    List.of("The model cannot be cross validated - a fold's matrix is singular to the machine's precision."),
                    withDialogs(find(panel, JButton.class, "Cross validate")::doClick));
            // After the message the model is fitted to all four points: the least squares line
            // through (0, 0), (0, 1), (0, 2) and (1, 3) is y = 1 + 2x, so x = 0.5 predicts 2.
            assertTrue(algorithm, panel.getAlgorithm().visible());
            assertEquals(algorithm, 2, panel.getAlgorithm().predict(new Datapoint(0.5, 0, 1)), 1e-9);
        }
    }

    /** 20 points whose y is +1 or -1: with no term ticked each held-out point has a loss of 1. */
    private void unitTargets(String algorithm) throws Exception
    {
        chooseAlgorithm(g, algorithm);
        Dataset d = new Dataset();
        // x runs from -10 to 9 and y alternates between -1 and +1, starting at -1.
        for (int i = 0; i < 20; i++) d.addDatapoint(i - 10, i % 2 * 2 - 1, 1);
        run(() -> p.setTrainingData(d));
        panel = g.getOptionPanel();
    }

    @Test
    public void minimizedLossCrossValidationAveragesTheLossOverTheHeldOutPoints() throws Exception
    {
        unitTargets("Minimized Loss");
        // 20 points in 10 folds, each held-out point with a loss of 1, average to 1.
        assertEquals(1, crossValidation("10"), 1e-9);
    }

    @Test
    public void maximumLikelihoodCrossValidationAveragesEachHeldOutPointsLikelihood() throws Exception
    {
        unitTargets("Maximum Likelihood");
        // Every residual is ±1, so each held-out point has the density of a unit normal at
        // distance 1.
        assertEquals(Math.exp(-0.5) / Math.sqrt(2 * Math.PI), crossValidation("10"), 1e-9);
    }

    private void assertFits(String... prefixes) throws Exception
    {
        for (String prefix : prefixes)
        {
            // Finds the label by its full text, then checks it is at least as wide as it asks to
            // be, so its text is not cut off.
            JLabel l = find(panel, JLabel.class, text(panel, prefix));
            assertTrue(l.getText(), get(() -> l.getWidth() >= l.getPreferredSize().width));
        }
    }

    @Test
    public void resultsFitTheTabTheyAreShownIn() throws Exception
    {
        chooseAlgorithm(g, "Maximum Likelihood");
        run(() -> p.setTrainingData(dataset(-2, -1.5, 1, 0, 0.5, 1, 2, 2.5, 1, 1, 0, 1)));
        run(() -> p.setTestData(dataset(1, 1.5, 2)));
        panel = g.getOptionPanel();
        press(panel, "Constant term");
        press(panel, "x");
        press(panel, "Train model");
        assertFits("Training data likelihood", "Test data likelihood");
        chooseAlgorithm(g, "K Nearest Neighbours");
        run(() -> p.setTrainingData(dataset(BLOBS)));
        run(() -> p.setTestData(dataset(1, 1.5, 2)));
        panel = g.getOptionPanel();
        press(panel, "Train model");
        // The results still refresh after a regression was chosen.
        assertEquals("Training misclassifications: 0/10", text(panel, "Training misclassifications"));
        assertFits("Training misclassifications", "Testing misclassifications");
    }

    @Test
    public void svmTrainingOnOneClassLeavesThePlotDrawing() throws Exception
    {
        chooseAlgorithm(g, "SVM");
        run(() -> p.setTrainingData(dataset(BLOBS)));
        panel = g.getOptionPanel();
        press(panel, "Train model");
        // After an SVM is trained on one class, a click still adds a point and the plot still
        // paints it blue.
        click(p, 2, 3);
        assertEquals(Color.blue, colourAt(p, 2, 3));
    }

    private void load(String algorithm) throws Exception
    {
        chooseAlgorithm(g, algorithm);
        panel = g.getOptionPanel();
        run(() -> p.setTrainingData(dataset(BLOBS)));
        // Two clusters for the two blobs.
        type(panel, "Enter K: ", "2");
    }

    /**
     * Starts, steps once and converges, as a user would, and checks the clusters found. K Means
     * starts from random means and may settle on a split across both blobs; a user then resets
     * and starts again, and so does this, up to ten times.
     */
    private void clusterBothBlobs() throws Exception
    {
        List<Datapoint> points;
        for (int attempt = 1; ; attempt++)
        {
            press(panel, "Start clustering");
            List<String> shown = new ArrayList<String>();
            shown.addAll(withDialogs(find(panel, JButton.class, "Next iteration")::doClick));
            shown.addAll(withDialogs(find(panel, JButton.class, "Converge")::doClick));
            assertEquals(List.of("The algorithm has converged."), shown);
            points = p.getTrainingData().points();
            // Points 0 to 4 form one blob and points 5 to 9 the other; i / 5 * 5 picks each blob's
            // first point. A good split gives the blobs labels that sum to 85, with every point
            // sharing its blob's first label.
            boolean apart = points.get(0).getLabel() + points.get(5).getLabel() == 85;
            for (int i = 0; i < 10; i++)
                apart &= points.get(i / 5 * 5).getLabel() == points.get(i).getLabel();
            // After ten attempts the loop stops, and the assertions below fail if the split is
            // still wrong.
            if (apart || attempt == 10)
                break;
            press(panel, "Reset");
        }
        for (int i = 0; i < 10; i++)
            assertEquals(points.get(i / 5 * 5).getLabel(), points.get(i).getLabel(), 0);
        assertEquals(85, points.get(0).getLabel() + points.get(5).getLabel(), 0);
    }

    private void resetLeavesOneClass() throws Exception
    {
        press(panel, "Reset");
        assertNotNull(find(panel, JButton.class, "Start clustering"));
        // Reset brings back the start button and returns every point to class 1.
        for (Datapoint q : p.getTrainingData()) assertEquals(1.0, q.getLabel(), 0);
    }

    @Test
    public void kMeansConvergesToTheTwoBlobsWithTheirTotalDistance() throws Exception
    {
        load("K Means");
        clusterBothBlobs();
        // Each blob's points lie 0, 1, 1, sqrt(0.5) and sqrt(0.5) from its mean.
        assertEquals(String.format("Total distance = %1.5f", 4 + 4 * Math.sqrt(0.5)), text(panel, "Total distance"));
        resetLeavesOneClass();
        // After a reset the total distance shows 0.0.
        assertEquals("Total distance = 0.0", text(panel, "Total distance"));
    }

    @Test
    public void kernelKMeansConvergesToTheTwoBlobsWithTheChosenKernel() throws Exception
    {
        load("Kernel K Means");
        select(panel, "Select kernel: ", "Gaussian");
        type(panel, "Enter beta: ", "0.1");
        clusterBothBlobs();
        resetLeavesOneClass();
    }

    @Test
    public void resetAfterStartLeavesConvergeOffAndStartsAgain() throws Exception
    {
        for (String algorithm : new String[] {"K Means", "Kernel K Means"})
        {
            load(algorithm);
            press(panel, "Start clustering");
            press(panel, "Reset");
            // After a reset straight after a start, Converge is disabled; starting again shows
            // Next iteration.
            assertFalse(algorithm, find(panel, JButton.class, "Converge").isEnabled());
            press(panel, "Start clustering");
            assertNotNull(algorithm, find(panel, JButton.class, "Next iteration"));
        }
    }

    @Test
    public void kMeansConvergeOnAnEmptyPlotEnds() throws Exception
    {
        chooseAlgorithm(g, "K Means");
        panel = g.getOptionPanel();
        press(panel, "Start clustering");
        JButton converge = find(panel, JButton.class, "Converge");
        // With no points the model is converged as soon as clustering starts.
        assertTrue(withDialogs(converge::doClick).size() <= 1);
        // Once converged, the Converge button is disabled.
        assertFalse(converge.isEnabled());
    }
}
