/*
 * Shared base for the least-squares regressors: it holds the fitted parameters, design matrix X,
 * targets t, the term flags and the index constants that select basis functions, and
 * getOutput(Dataset) turns a dataset's x values into a call to the subclass's getOutput(double[]).
 */
package algorithms.regression;

import Jama.Matrix;

import algorithms.Algorithm;

import data.Datapoint;
import data.Dataset;

import java.util.Iterator;

/**
 * Skeleton of a regression algorithm. The only assumption that I make about the solution is that it's an OLS solution. 
 */

public abstract class RegressionAlgorithm extends Algorithm {
    protected Matrix parameters;
    protected Matrix X;
    protected Matrix t;
    public static final int CONST_TERM = 0;
    public static final int X_TERM = 1;
    public static final int X2_TERM = 2;
    public static final int X3_TERM = 3;
    public static final int X4_TERM = 4;
    public static final int X5_TERM = 5;
    public static final int X6_TERM = 6;
    public static final int X7_TERM = 7;
    public static final int X8_TERM = 8;
    public static final int SIN_TERM = 9;
    public static final int EXP_TERM = 10;
    protected boolean[] terms;

    /**
     * Indexes outside CONST_TERM..EXP_TERM (0 to 10) are ignored without any error.
     */
    public void setTerm(int term, boolean b) {
        if (term < CONST_TERM || term > EXP_TERM)
            return;
        terms[term] = b;
    }

    public abstract Dataset getOutput(double[] xs);

    /**
     * Only the x values are kept, in iteration order; y values and labels are dropped.
     */
    public Dataset getOutput(Dataset d) {
        double[] xs = new double[d.size()];
        Iterator<Datapoint> iter = d.iterator();
        int i = 0;
        while(iter.hasNext()){
        	xs[i++] = iter.next().X();
        }
        return getOutput(xs);
    }
}
