package algorithms.regression;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;

import functions.GaussianLikelihood;
import functions.MVGaussianLikelihood;

import java.util.Iterator;

/**
 * Represents a linear regression model fit via max likelihood estimation. Typically, the model is looking for the best fit but doesn't have
 * any prior over the solution. That is to say, the prior may be flat or uninformative. This makes the solution the same as in minimum loss
 * estimation.
 */

public class MaxLikelihood extends RegressionAlgorithm {
    /**
     * Maximum-likelihood noise variance: the mean squared residual over the training set, dividing
     * by N rather than N minus the parameter count.
     */
    private double variance;
    // the covariance of the fitted parameters
    private Matrix covariance;
    // likelihood of the training set under the fitted model
    private MVGaussianLikelihood like;
    private double trainLikelihood;
    /**
     * When true, getOutput attaches predictive variance error bars to every twentieth output
     * point.
     */
    private boolean errors = true;

    /**
     * Constructs a regression algorithm that's ready to train.
     */
    public MaxLikelihood() {
        // Replaced in train; prediction before training uses this 7x1 zero matrix, which only
        // matches an input row when exactly seven terms are enabled.
        parameters = new Matrix(7, 1);
        terms = new boolean[11];
        like = new MVGaussianLikelihood();
    }

    public Dataset getOutput(double[] xs) {
        Dataset output = new Dataset();
        output.setStyle(Dataset.INTERPOLATED);
        // calculate how many terms we're fitting now
        int numTerms = 0;
        for (boolean b : terms)
            if (b)
                numTerms++;
        for (int i = 0; i < xs.length; i++) {
            double x = xs[i];
            double y = predict(x);
            Datapoint p = new Datapoint(x, y, 1.0);
            // Only every twentieth point gets error bars, so xs index 0, 20, 40 and so on carry
            // them. The covariance is set only by train, so this step needs a prior train call.
            if (errors && i % 20 == 0) {
                p.setErrorBars(true);
                Matrix xnew = new Matrix(1, numTerms);
                fillRow(xnew, 0, p.X());
                // Parameter-uncertainty variance x^T * cov * x for the new input. The number of
                // enabled terms must match what was in use at training time, or the matrix sizes
                // disagree.
                Matrix varx = xnew.times(covariance).times(xnew.transpose());
                double var = varx.get(0, 0);
                // This stores a variance, not a standard deviation.
                p.setError(var);
            }
            output.addDatapoint(p);
        }
        return output;
    }

    /**
     * Evaluates w^T * phi(x) over the currently enabled terms. Changing terms after training
     * without retraining makes the row length differ from the parameter count.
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
        // The design matrix has one row per point and one column per enabled term, in ascending
        // term-index order set by fillRow.
        X = new Matrix(d.size(), numTerms);
        Iterator<Datapoint> points = d.iterator();
        for (int i = 0; i < d.size(); i++) {
            Datapoint p = points.next();
            double x = p.X();
            t.set(i, 0, p.Y());
            fillRow(X, i, x);
        }
        Matrix XT = X.transpose();
        // Normal equations, w = (X^T X)^-1 X^T t. This needs at least as many distinct x values as
        // enabled terms, otherwise X^T X is singular and inverse() fails.
        parameters = XT.times(X).inverse().times(XT).times(t);

        // the maximum-likelihood solution is treated as the least squares
        // solution under the assumption that the variance never changes.

        // get the residuals
        Matrix Xw = X.times(parameters);
        Matrix tXw = t.minus(Xw);
        // calculate the loss function over the model
        Matrix L = tXw.transpose().times(tXw);
        variance = L.get(0, 0) / trainData.size();
        // Parameter covariance from the same X^T X inverse used for the fit, scaled by the noise
        // variance.
        covariance = XT.times(X).inverse().times(variance); //(XT*X)^-1*(sigma^2)
        like.setMean(Xw);
        // Training targets are modelled as independent with equal noise, so the covariance is the
        // identity times the variance, sized N x N.
        like.setCovariance(Matrix.identity(d.size(), d.size()).times(variance)); //(I)*(sigma^2)
        trainLikelihood = like.evaluate(d);
    }

    /**
     * Columns are filled only for enabled terms, in index order, so column k is the k-th true
     * entry of terms, not term k.
     */
    private void fillRow(Matrix m, int row, double x) {
        int termsAdded = 0;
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

    public double getTrainingLikelihood() {
        return trainLikelihood;
    }

    /**
     * This is a product of per-point densities, not log-likelihoods. On large sets it can
     * underflow to 0, and an empty set gives 1.0.
     */
    public double getLikelihood(Dataset d) {
        double likelihood = 1.0;
        for (Datapoint p : d) {
            GaussianLikelihood ln = new GaussianLikelihood(predict(p), variance);
            likelihood *= ln.evaluate(p);
        }
        return likelihood;
    }

    public void setErrors(boolean b) {
        errors = b;
    }
}
