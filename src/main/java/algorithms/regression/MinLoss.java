/*
 * Fits y as a weighted sum of basis values of x (constant, powers of x up to the eighth, sin x,
 * exp x), using only the terms whose flags are on, by ordinary least squares. train turns each
 * training point into a row of the design matrix X and its y into t through fillRow, solves for
 * the parameters and records the mean squared residual. predict, getOutput and getLoss reuse
 * fillRow with the stored parameters, so terms must not change between train and those calls or
 * the column count no longer matches.
 */
package algorithms.regression;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;

import java.util.Iterator;

/**
 * Represents a linear regression model fit with minimum loss estimation. 
 */

public class MinLoss extends RegressionAlgorithm {
    /**
     * Mean squared residual on the training set, set by train and zero until then.
     */
    private double trainLoss;

    /**
     * Constructs a regression algorithm that's ready to train.
     */
    public MinLoss() {
        parameters = new Matrix(7, 1);
        // All eleven flags start false, so no basis column is used until setTerm turns one on.
        terms = new boolean[11];
    }
    
    public double getTrainingLoss(){
    	return trainLoss;
    }

    /**
     * Samples the fitted curve at each x in the given order, labelling every point 1.0 so the
     * result can be drawn as a connected line.
     */
    public Dataset getOutput(double[] xs) {
        Dataset output = new Dataset();
        output.setStyle(Dataset.INTERPOLATED);
        for (double x : xs) {
            double y = predict(x);
            output.addDatapoint(x, y, 1.0);
        }
        return output;
    }

    /**
     * Builds the one-row basis vector for x and takes its dot product with the parameters; with
     * CONST and X on and parameters (0.5, 3), x = 2 gives the row (1, 2) and 0.5 + 6 = 6.5.
     */
    public double predict(double x) {
        // calculate how many terms we're fitting now
        int numTerms = 0;
        for (boolean b : terms)
            if (b)
                numTerms++;
        Matrix xnew = new Matrix(1, numTerms);
        fillRow(xnew, 0, x);
        xnew = xnew.transpose();
        Matrix tnew = parameters.transpose().times(xnew);
        return tnew.get(0, 0);
    }

    public double predict(Datapoint p) {
        return predict(p.X());
    }

    public void train(Dataset d) {
        trainData = d;
        t = new Matrix(d.size(), 1);
        // calculate how many terms we're fitting now
        int numTerms = 0;
        for (boolean b : terms)
            if (b)
                numTerms++;
        X = new Matrix(d.size(), numTerms);
        Iterator<Datapoint> points = d.iterator();
        for (int i = 0; i < d.size(); i++) {
            Datapoint p = points.next();
            double x = p.X();
            t.set(i, 0, p.Y());
            fillRow(X, i, x);
        }			
        Matrix XT = X.transpose();
        // Normal equations w = (XᵀX)⁻¹Xᵀt; Jama's inverse throws if XᵀX is singular, as when there
        // are fewer distinct x values than enabled terms.
        parameters = XT.times(X).inverse().times(XT).times(t);
        
        // get the residuals
        Matrix Xw = X.times(parameters);
        Matrix tXw = t.minus(Xw);
        // calculate the loss function over the model
        Matrix L = tXw.transpose().times(tXw);
        // Dividing by the point count gives the mean rather than the summed squared error, so
        // losses over sets of different sizes can be compared.
        trainLoss = L.get(0, 0) / trainData.size();
    }

    private void fillRow(Matrix m, int row, double x) {
        int termsAdded = 0;
        // Columns are filled in ascending term index order, skipping disabled terms, which fixes
        // the order of the entries in parameters.
        for (int j = 0; j < terms.length; j++) {
            if (!terms[j])
                continue;
            double val = 0.0;
            switch (j) {
                case RegressionAlgorithm.CONST_TERM:
                    val = 1.0;
                    break;
                case RegressionAlgorithm.X_TERM:
                    val = x;
                    break;
                case RegressionAlgorithm.X2_TERM:
                    val = x * x;
                    break;
                case RegressionAlgorithm.X3_TERM:
                    val = Math.pow(x, 3);
                    break;
                case RegressionAlgorithm.X4_TERM:
                    val = Math.pow(x, 4);
                    break;
                case RegressionAlgorithm.X5_TERM:
                    val = Math.pow(x, 5);
                    break;
                case RegressionAlgorithm.X6_TERM:
                    val = Math.pow(x, 6);
                    break;
                case RegressionAlgorithm.X7_TERM:
                    val = Math.pow(x, 7);
                    break;
                case RegressionAlgorithm.X8_TERM:
                    val = Math.pow(x, 8);
                    break;
                case RegressionAlgorithm.SIN_TERM:
                    val = Math.sin(x);
                    break;
                case RegressionAlgorithm.EXP_TERM:
                    val = Math.exp(x);
                    break;
            }
            m.set(row, termsAdded, val);
            termsAdded++;
        }
    }
    
    /**
     * Mean squared error of the already trained parameters on another dataset, built the same way
     * as in train but without refitting.
     */
    public double getLoss(Dataset d){
        // calculate how many terms we're fitting now
        int numTerms = 0;
        for (boolean b : terms)
            if (b)
                numTerms++;
        Matrix testX = new Matrix(d.size(), numTerms);
        Matrix testt = new Matrix(d.size(), 1);
        Iterator<Datapoint> points = d.iterator();
        for (int i = 0; i < d.size(); i++) {
            Datapoint p = points.next();
            double x = p.X();
            testt.set(i, 0, p.Y());
            fillRow(testX, i, x);
        }
        // get the residuals
        Matrix tXw = testt.minus(testX.times(parameters));
        // calculate the loss function over the model
        Matrix L = tXw.transpose().times(tXw);
        return L.get(0, 0) / d.size();
	}
}
