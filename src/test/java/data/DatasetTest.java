/*
 * Checks that Dataset.fold splits a dataset into the requested number of folds that between them
 * hold every point exactly once. Points are told apart by their distinct x values, which count
 * tallies over all the folds.
 */
package data;

import static org.junit.Assert.*;

import org.junit.Test;

public class DatasetTest
{
    /** How many points of the folds lie at x. */
    private static int count(Dataset[] folds, double x)
    {
        int n = 0;
        for (Dataset f : folds)
            for (Datapoint p : f) if (p.X() == x) n++;
        return n;
    }

    @Test
    public void foldPutsEveryPointInExactlyOneFold()
    {
        Dataset d = new Dataset();
        for (int i = 0; i < 23; i++) d.addDatapoint(i, 0, 1);
        Dataset[] folds = d.fold(4);
        assertEquals(4, folds.length);
        for (int i = 0; i < 23; i++) assertEquals(1, count(folds, i));
        // 23 points in 4 folds leave each fold 5 or 6 points when sizes are balanced.
        for (Dataset f : folds) assertTrue(f.size() >= 5);

        Dataset small = new Dataset();
        for (int i = 0; i < 3; i++) small.addDatapoint(i, 0, 1);
        folds = small.fold(5);
        for (int i = 0; i < 3; i++) assertEquals(1, count(folds, i));
        // With 3 points and 5 folds no fold may hold more than one point.
        for (Dataset f : folds) assertTrue(f.size() <= 1);
    }
}
