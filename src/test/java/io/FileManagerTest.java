/*
 * Tests saving and loading of point datasets. The first test writes a small dataset to a temporary
 * file in both label modes and reads it back. The second reads each bundled example file and
 * compares its header with what loading produces. Loading returns null when the requested class
 * style allows fewer classes than the file holds.
 */
package io;

import static gui.GuiTestHelper.dataset;
import static org.junit.Assert.*;

import data.Datapoint;
import data.Dataset;

import gui.data.DataPanel;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest
{
    /**
     * Gives each test a fresh temporary directory, which JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void labelsOf42AndAboveAreWrittenAsTrainingOrTestLabels() throws Exception
    {
        // Three points given as x, y, label triples: (1,2,42), (3,4,45) and (5,6,3).
        Dataset d = dataset(1, 2, 42, 3, 4, 45, 5, 6, 3);
        File f = folder.newFile("points.dset");
        FileManager.saveDataset(d, f, true);
        // With the flag set, both 42 and 45 are written as 1.0, while label 3 is kept.
        assertEquals(List.of("#Dataset", "#size:3", "#Num classes:2", "1.0 2.0 1.0", "3.0 4.0 1.0", "5.0 6.0 3.0"),
                Files.readAllLines(f.toPath()));
        FileManager.saveDataset(d, f, false);
        // After saving with the flag cleared, the second point reads back with label 2.0.
        Dataset back = FileManager.loadDataset(f, DataPanel.MULTICLASS);
        assertEquals(3, back.size());
        assertEquals(2.0, back.points().get(1).getLabel(), 0);
        assertEquals(6.0, back.points().get(2).Y(), 0);
        assertNull(FileManager.loadDataset(f, DataPanel.SINGLE_CLASS));
    }

    private static InputStream example(String name)
    {
        // The resource path is resolved relative to DataPanel's package.
        return DataPanel.class.getResourceAsStream("resources/" + name + ".dset");
    }

    @Test
    public void examplesLoadWithTheirHeaderCountsAndRefuseStylesWithFewerClasses() throws Exception
    {
        String[] names = {"rings", "ringsmulti", "pergauss", "quartic", "four", "fourmulti"};
        int[] classes = {1, 2, 2, 1, 1, 4};
        for (int i = 0; i < names.length; i++)
        {
            // A limit of 4 splits off the three header lines and leaves the rest of the file as
            // the fourth piece.
            String[] header = new String(example(names[i]).readAllBytes(), StandardCharsets.UTF_8).split("\n", 4);
            // Parses the number after the colon, so "#size:3" gives 3.
            int size = Integer.parseInt(header[1].substring(header[1].indexOf(':') + 1));
            assertEquals(names[i], "#Num classes:" + classes[i], header[2]);
            // Chooses the narrowest style for the class count: 1 gives SINGLE_CLASS, 2 gives
            // BINARY and 4 gives MULTICLASS.
            int style = classes[i] == 1 ? DataPanel.SINGLE_CLASS : classes[i] == 2 ? DataPanel.BINARY : DataPanel.MULTICLASS;
            Dataset d = FileManager.loadDataset(example(names[i]), style);
            assertEquals(names[i], size, d.size());
            Set<Double> labels = new HashSet<Double>();
            for (Datapoint p : d)
            {
                labels.add(p.getLabel());
                assertTrue(Math.abs(p.X()) < 10 && Math.abs(p.Y()) < 10);
            }
            assertEquals(names[i], classes[i], labels.size());
        }
        assertNull(FileManager.loadDataset(example("ringsmulti"), DataPanel.SINGLE_CLASS));
        assertNull(FileManager.loadDataset(example("fourmulti"), DataPanel.BINARY));
    }
}
