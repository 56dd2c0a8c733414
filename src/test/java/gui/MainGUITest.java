/*
 * Drives the whole main window as a user would, through the GuiTestHelper calls. Each test opens a
 * new window in open and disposes every window in close, so no state carries between tests. The
 * tests cover the start-up layout, choosing algorithms, adding and removing points with clicks,
 * closing model tabs, exporting and importing through file dialogs, and the warning for a singular
 * regression. Exported files go into the temporary folder, which JUnit deletes after each test.
 */
package gui;

import static gui.GuiTestHelper.*;
import static org.junit.Assert.*;

import gui.data.DataPanel;
import gui.options.OptionPanel;
import gui.options.SVMPanel;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainGUITest
{
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private MainGUI g;
    private Plotter p;
    private DataPanel dp;
    private JTabbedPane tabs;

    @Before
    public void open() throws Exception
    {
        g = openMainWindow();
        p = plotter(g);
        dp = g.getDataPanel();
        tabs = find(g.getContentPane(), JTabbedPane.class, null);
    }

    @After
    public void close() throws Exception
    {
        closeWindows();
    }

    @Test
    public void startOpensTheWindowWithTreePlotDataPanelAndWelcomeTab() throws Exception
    {
        assertEquals("Machine Learning Teaching Aid", g.getTitle());
        assertTrue(g.isShowing());
        TreeModel tree = find(g.getContentPane(), JTree.class, null).getModel();
        assertEquals("Algorithms", tree.getRoot().toString());
        // The third child of the algorithm tree's root is the clustering group.
        assertEquals("Clustering", tree.getChild(tree.getRoot(), 2).toString());
        assertTrue(p.isShowing());
        assertTrue(dp.isShowing());
        assertEquals(1, tabs.getTabCount());
        assertEquals("Welcome", tabs.getTitleAt(0));
    }

    @Test
    public void choosingAnAlgorithmReplacesItsTabClearsThePlotAndSetsTheDataStyle() throws Exception
    {
        // A point added before any algorithm is chosen is cleared when one is chosen.
        click(p, 1, 1);
        assertEquals(1, p.getTrainingData().size());
        chooseAlgorithm(g, "SVM");
        assertEquals(1, tabs.getTabCount());
        assertEquals("SVM", tabs.getTitleAt(0));
        assertTrue(g.getOptionPanel() instanceof SVMPanel);
        assertEquals(0, p.getTrainingData().size());
        assertEquals(DataPanel.BINARY, dp.getStyle());
        // The binary style offers two classes to pick from; after switching to KNN, five are
        // offered.
        assertEquals(2, beside(dp, "Select class: ", JComboBox.class).getItemCount());
        chooseAlgorithm(g, "K Nearest Neighbours");
        assertEquals("KNN", tabs.getTitleAt(0));
        assertEquals(5, beside(dp, "Select class: ", JComboBox.class).getItemCount());
        chooseAlgorithm(g, "K Means");
        assertEquals(DataPanel.SINGLE_CLASS, dp.getStyle());
        assertNotNull(find(dp, JButton.class, "Partition data"));
    }

    @Test
    public void clicksAddAndRemovePointsOfTheChosenClassAndType() throws Exception
    {
        chooseAlgorithm(g, "K Nearest Neighbours");
        select(dp, "Select class: ", "3 - Green");
        click(p, 2, 3);
        // After this press, clicks add test points of the chosen class instead of training points.
        press(dp, "Test points");
        click(p, -4, -4);
        assertEquals(1, p.getTrainingData().size());
        assertEquals(3.0, p.getTrainingData().points().get(0).getLabel(), 0);
        assertEquals(3.0, p.getTestData().points().get(0).getLabel(), 0);
        // Clicking again on a training point removes it.
        click(p, 2, 3);
        assertEquals(0, p.getTrainingData().size());
        press(dp, "Hide test data");
        assertFalse(p.getTestData().visible());
        press(dp, "Remove all points");
        assertEquals(0, p.getTestData().size());
    }

    @Test
    public void closingAModelTabRemovesItAndRenumbersTheRest() throws Exception
    {
        chooseAlgorithm(g, "Minimized Loss");
        // With a model algorithm chosen, the second tab's component is the button that adds model
        // tabs.
        JButton plus = (JButton) tabs.getTabComponentAt(1);
        run(plus::doClick);
        run(plus::doClick);
        // Two clicks give Model 1, Model 2, Model 3 and the add button.
        assertEquals(4, tabs.getTabCount());
        TabCloser second = (TabCloser) tabs.getTabComponentAt(1);
        assertEquals("Model 2", find(second, JLabel.class, null).getText());
        press(second, "x");
        assertEquals(3, tabs.getTabCount());
        // After Model 2 is closed the add button stays last, now at index 2.
        assertSame(plus, tabs.getTabComponentAt(2));
        for (int i = 0; i < 2; i++)
        {
            assertEquals("Model " + (i + 1), tabs.getTitleAt(i));
            // The closers' labels read the renumbered titles.
            assertEquals("Model " + (i + 1), find((TabCloser) tabs.getTabComponentAt(i), JLabel.class, null).getText());
        }
    }

    @Test
    public void exportImageWritesThePlotAsPngAndRefusesOtherNames() throws Exception
    {
        click(p, 5, 5);
        File png = new File(folder.getRoot(), "plot.png");
        JMenuItem export = menuItem(g, "Export image");
        // The file chooser receives the png file; the only message shown is the success message.
        assertEquals(List.of("Save successful"), withDialogs(export::doClick, png));
        BufferedImage img = ImageIO.read(png);
        assertEquals(p.getWidth(), img.getWidth());
        Point at = p.plotCoord(new Point2D.Double(5, 5));
        // The point clicked at (5, 5) shows as a blue pixel in the exported image.
        assertEquals(Color.blue.getRGB(), img.getRGB(at.x, at.y));
        File noExtension = new File(folder.getRoot(), "plot");
        // A name without .png is refused and nothing is written.
        assertEquals(List.of("File extension must be .png"), withDialogs(export::doClick, noExtension));
        assertFalse(noExtension.exists());
        File nowhere = new File(folder.getRoot(), "missing/plot.png");
        // A path inside a missing folder is reported as a failed save.
        assertEquals(List.of("The file could not be saved."), withDialogs(export::doClick, nowhere));
    }

    @Test
    public void exportedDataImportsBackAndOtherFilesAreRefused() throws Exception
    {
        chooseAlgorithm(g, "K Nearest Neighbours");
        select(dp, "Select class: ", "3 - Green");
        click(p, 1, 2);
        select(dp, "Select class: ", "1 - Blue");
        click(p, -3, 4);
        File dset = new File(folder.getRoot(), "train.dset");
        assertEquals(List.of("Save which dataset?", "Save successful"),
                withDialogs(menuItem(g, "Export data")::doClick, "Training data", dset));
        File nowhere = new File(folder.getRoot(), "missing/train.dset");
        assertEquals(List.of("Save which dataset?", "The file could not be saved."),
                withDialogs(menuItem(g, "Export data")::doClick, "Training data", nowhere));
        List<String> lines = Files.readAllLines(dset.toPath());
        // The file starts with a header giving the point count and the class count.
        assertEquals(List.of("#Dataset", "#size:2", "#Num classes:2"), lines.subList(0, 3));
        press(dp, "Remove all points");
        JMenuItem load = menuItem(g, "Import data");
        // Importing opens the chooser first, then asks whether to load the points as training or
        // test data.
        assertEquals(List.of("Load as: "), withDialogs(load::doClick, dset, "Training data"));
        assertEquals(2, p.getTrainingData().size());
        assertEquals(3.0, p.getTrainingData().points().get(0).getLabel(), 0);
        // Points come back in the order they were added; x is compared to within 0.1.
        assertEquals(-3, p.getTrainingData().points().get(1).X(), 0.1);
        File text = folder.newFile("train.txt");
        // A file that is not a dataset is refused before any question is asked.
        assertEquals(List.of("No valid dataset file was selected."), withDialogs(load::doClick, text));
    }

    @Test
    public void aSingularRegressionIsHiddenWithAWarningOnlyWhenWarningsAreOn() throws Exception
    {
        chooseAlgorithm(g, "Minimized Loss");
        // Both points have x = 1, so a fit with a constant and an x term is singular.
        run(() -> p.setTrainingData(dataset(1, 1, 1, 1, 2, 1)));
        OptionPanel panel = g.getOptionPanel();
        press(panel, "Constant term");
        press(panel, "x");
        JButton train = find(panel, JButton.class, "Train model");
        String singular = "The model cannot be drawn - the matrix is singular to the machine's precision.";
        // With warnings on, training shows the singular message twice and the model stays hidden.
        assertEquals(List.of(singular, singular), withDialogs(train::doClick));
        assertFalse(panel.getAlgorithm().visible());
        setWarnings(g, false);
        // With warnings off, training shows no dialog, and the model is still hidden.
        assertEquals(List.of(), withDialogs(train::doClick));
        assertFalse(panel.getAlgorithm().visible());
    }
}
