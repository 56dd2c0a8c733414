package data;

import Jama.Matrix;

import java.util.Random;

/**
 * The Gaussian Sampler uses the Cholesky decomposition approach to generate points from a 2D Gaussian distribution with a specified mean and
 * covariance. The mean must be 2x1 and the covariance must be 2x2.
 */

public class GaussianSampler extends Sampler {
    private Matrix mu;
    private Matrix sigma;
    // the random number generator.
    private Random rand;
    // has it been initialized?
    private boolean ready = false;
    private boolean meanSet = false;
    private boolean covSet = false;

    public GaussianSampler(Matrix mean, Matrix cov) {
        if (!(mean.getRowDimension() == 2 && mean.getColumnDimension() == 1))
            throw new RuntimeException("Mean must be 2x1");
        if (!(cov.getRowDimension() == 2 && cov.getColumnDimension() == 2))
            throw new RuntimeException("Covariance must be 2x2");
        // Only symmetry is checked. chol() in nextPoint still needs a positive definite matrix to
        // give a valid factor.
        if (cov.get(0, 1) != cov.get(1, 0))
            throw new RuntimeException("Invalid covariance matrix");
        mu = mean;
        sigma = cov;
        ready = meanSet = covSet = true;
        rand = new Random(System.currentTimeMillis());
    }

    public GaussianSampler() {
        mu = new Matrix(2, 1);
        sigma = new Matrix(2, 2);
        sigma.set(0, 0, 1.0);
        sigma.set(1, 1, 1.0);
        rand = new Random(System.currentTimeMillis());
    }

    public void setMean(Matrix mean) {
        if (!(mean.getRowDimension() == 2 && mean.getColumnDimension() == 1))
            throw new RuntimeException("Mean must be 2x1");
        mu = mean;
        meanSet = true;
        if (meanSet && covSet)
            ready = true;
    }

    public void setCovariance(Matrix cov) {
        if (!(cov.getRowDimension() == 2 && cov.getColumnDimension() == 2))
            throw new RuntimeException("Covariance must be 2x2");
        if (cov.get(0, 1) != cov.get(1, 0))
            throw new RuntimeException("Invalid covariance matrix");
        sigma = cov;
        covSet = true;
        if (meanSet && covSet)
            ready = true;
    }

    public boolean ready() {
        return ready;
    }

    public Datapoint nextPoint() {
        if (!ready) {
            return null;
        }
        // construct a 2x1 matrix of random draws from a normal density
        Matrix z = new Matrix(2, 1);
        z.set(0, 0, rand.nextGaussian());
        z.set(1, 0, rand.nextGaussian());
        // use a decomposition to get a transform matrix from Z to our distribution
        Matrix A = sigma.chol().getL();
        Matrix draw = mu.plus(A.times(z));
        return new Datapoint(draw.get(0, 0), draw.get(1, 0), currentLabel);
    }

    /**
     * Only the flags are reset; mu and sigma keep their last values but must be set again before
     * sampling.
     */
    public void clear() {
        covSet = false;
        meanSet = false;
        ready = false;
    }
}
