/*
 * Exercises the data panel's point generators in the single-class style that K Means sets up,
 * checking what each generator adds to the plot. Polynomial data is checked by fitting MinLoss
 * polynomials and reading the training loss, Gaussian data by its sample mean and variance, and
 * polygon data by the bounds of its points. The last tests load an example dataset and split
 * training points into a test part. Every test runs in a new main window, opened in open and
 * disposed in close.
 */
package gui.data;

import static gui.GuiTestHelper.*;
import static org.junit.Assert.*;

import algorithms.regression.MinLoss;

import data.Datapoint;
import data.Dataset;

import gui.MainGUI;
import gui.Plotter;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataPanelTest
{
    private MainGUI g;
    private Plotter p;
    private DataPanel dp;

    @Before
    public void open() throws Exception
    {
        g = openMainWindow();
        chooseAlgorithm(g, "K Means");
        p = plotter(g);
        dp = g.getDataPanel();
    }

    @After
    public void close() throws Exception
    {
        closeWindows();
    }

    /**
     * Ticks terms 0 to order, so the fit is a polynomial of that order; a training loss near zero
     * means every point lies on such a polynomial.
     */
    private static double polynomialLoss(Dataset d, int order)
    {
        MinLoss fit = new MinLoss();
        for (int i = 0; i <= order; i++) fit.setTerm(i, true);
        fit.train(d);
        return fit.getTrainingLoss();
    }

    @Test
    public void polynomialFollowsTheOrderAndNoiseBoxesAfterTheModelTypeIsSwitchedBack() throws Exception
    {
        // Enter in the points box generates only while Generate is enabled.
        JTextField count = beside(dp, "No. of points: ", JTextField.class);
        type(dp, "No. of points: ", "40");
        run(count::postActionEvent);
        select(dp, "Model type:", "Polynomial");
        select(dp, "Order: ", "3");
        // Switching to Gaussian and back checks that the order chosen before the switch is still
        // used.
        select(dp, "Model type:", "Gaussian");
        select(dp, "Model type:", "Polynomial");
        type(dp, "No. of points: ", "40");
        press(dp, "Generate");
        assertEquals(40, p.getTrainingData().size());
        // A cubic fit leaves no loss while a quadratic fit does, so the points come from a cubic
        // and not a lower-order curve.
        assertEquals(0, polynomialLoss(p.getTrainingData(), 3), 1e-6);
        assertTrue(polynomialLoss(p.getTrainingData(), 2) > 1e-6);
        press(dp, "Remove all points");
        // A noise of 5 moves the points off the cubic, so its loss rises above 0.01.
        select(dp, "Noise: ", "5");
        press(dp, "Generate");
        assertTrue(polynomialLoss(p.getTrainingData(), 3) > 1e-2);
        select(dp, "Model type:", "From example");
        run(count::postActionEvent);
        // In From example mode, Enter in the points box adds nothing, so the count stays 40.
        assertEquals(40, p.getTrainingData().size());
    }

    @Test
    public void gaussianDrawsAroundTheDraggedEllipseAndAsksForADragFirst() throws Exception
    {
        select(dp, "Model type:", "Gaussian");
        type(dp, "No. of points: ", "400");
        JButton generate = find(dp, JButton.class, "Generate");
        // Generate before any drag shows this message and adds no points.
        assertEquals(List.of("Please click and drag on the display to define a Gaussian before clicking 'Generate'."),
                withDialogs(generate::doClick));
        assertEquals(0, p.getTrainingData().size());
        // Press at (-6, 6), then drag through (-8, 2) to (-2, 2) and release there; the checks
        // below expect points around (-4, 4) with a variance near 2 on each axis.
        mouse(p, MouseEvent.MOUSE_PRESSED, -6, 6);
        mouse(p, MouseEvent.MOUSE_DRAGGED, -8, 2);
        mouse(p, MouseEvent.MOUSE_DRAGGED, -2, 2);
        mouse(p, MouseEvent.MOUSE_RELEASED, -2, 2);
        press(dp, "Generate");
        Dataset d = p.getTrainingData();
        assertEquals(400, d.size());
        double mx = 0, my = 0, vx = 0, vy = 0;
        // Population mean and variance: each sum is divided by all 400 points.
        for (Datapoint q : d) { mx += q.X() / 400; my += q.Y() / 400; }
        for (Datapoint q : d) { vx += Math.pow(q.X() - mx, 2) / 400; vy += Math.pow(q.Y() - my, 2) / 400; }
        assertEquals(-4, mx, 0.3);
        assertEquals(4, my, 0.3);
        assertEquals(2, vx, 0.6);
        assertEquals(2, vy, 0.6);
    }

    @Test
    public void polygonFillsTheClickedVerticesAndClearSelectionForgetsThem() throws Exception
    {
        select(dp, "Model type:", "Polygon");
        // In polygon mode, clicks mark the corners of a square from 1 to 5 on each axis and add no
        // points.
        click(p, 1, 1);
        click(p, 5, 1);
        click(p, 5, 5);
        click(p, 1, 5);
        assertEquals(0, p.getTrainingData().size());
        type(dp, "No. of points: ", "50");
        press(dp, "Generate");
        assertEquals(50, p.getTrainingData().size());
        for (Datapoint q : p.getTrainingData())
        {
            // Each point must lie within 2.1 of 3 on both axes, so inside the square with a little
            // slack.
            assertEquals(3, q.X(), 2.1);
            assertEquals(3, q.Y(), 2.1);
        }
        click(p, -1, -1);
        click(p, -5, -1);
        click(p, -3, -5);
        // The triangle clicked just before is forgotten, so Generate then reports no polygon and
        // the 50 points stay.
        press(dp, "Clear selection");
        assertEquals(List.of("Please define a polygon before clicking 'Generate'."),
                withDialogs(find(dp, JButton.class, "Generate")::doClick));
        assertEquals(50, p.getTrainingData().size());
    }

    @Test
    public void examplesLoadAsTestDataUnlessTheirClassesDoNotFit() throws Exception
    {
        chooseAlgorithm(g, "SVM");
        select(dp, "Model type:", "From example");
        select(dp, "Choose a dataset:", "Concentric rings - Two class");
        JButton load = find(dp, JButton.class, "Load data");
        // Answering the question with Testing data puts all 100 example points in the test set and
        // leaves training empty.
        assertEquals(List.of("Load as: "), withDialogs(load::doClick, "Testing data"));
        assertEquals(100, p.getTestData().size());
        assertEquals(0, p.getTrainingData().size());
        select(dp, "Choose a dataset:", "Four Gaussians - Multiclass");
        // A multiclass example is refused for the two-class SVM before any question is asked.
        assertEquals(List.of("The specified dataset file is invalid for this algorithm."), withDialogs(load::doClick));
    }

    @Test
    public void partitionMakesAQuarterOfThePointsTestPoints() throws Exception
    {
        Dataset d = new Dataset();
        // 40 class 1 points, with x from -5 in steps of 0.25.
        for (int i = 0; i < 40; i++) d.addDatapoint(i / 4.0 - 5, i % 7, 1);
        run(() -> p.setTrainingData(d));
        press(dp, "Partition data");
        assertEquals(30, p.getTrainingData().size());
        assertEquals(10, p.getTestData().size());
        for (Datapoint q : p.getTrainingData()) assertEquals(1.0, q.getLabel(), 0);
        // The 10 points moved into the test set are given class 2; the 30 that stay keep class 1.
        for (Datapoint q : p.getTestData()) assertEquals(2.0, q.getLabel(), 0);
    }
}
