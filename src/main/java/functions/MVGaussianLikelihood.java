package functions;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;

import java.util.Iterator;

/**
 * Multivariate Gaussian likelihood function.
 */
public class MVGaussianLikelihood
{
    private Matrix mu; //mean
    private Matrix sigma; //covariance
    
    public MVGaussianLikelihood(Matrix mean, Matrix cov)
    {
        mu = mean;
        sigma = cov;
    }
    
    public MVGaussianLikelihood()
    {
        mu = new Matrix(2, 1);
        
        sigma = new Matrix(2, 2);
        sigma.set(0, 0, 1);
        sigma.set(1, 1, 1);
    }
    
    /**
     * The dataset must hold one point per row of the mean, in iteration order, to match the mean
     * and covariance.
     */
    public double evaluate(Dataset d)
    {
        //Build matrix of datapoint output data
        Matrix t = new Matrix(d.size(), 1);
        Iterator<Datapoint> iter = d.iterator();
        for(int i = 0; i < d.size(); i++)
        {
            Datapoint p = iter.next();
            t.set(i, 0, p.Y());
        }
        
        Matrix diff = t.minus(mu);
        // Quadratic form -0.5 * (t-mu)^T * inverse(sigma) * (t-mu); a singular covariance fails at
        // inverse().
        Matrix exp = diff.transpose().times(sigma.inverse()).times(diff).times(-0.5);
        double sigdet = sigma.det();
        double expterm = exp.get(0, 0);

        // The normaliser (2*pi)^(d/2)*sqrt(det) for d dimensions, one per point.
        return Math.exp(expterm) / (Math.pow(2*Math.PI, d.size()/2.0)*Math.sqrt(sigdet));
    }
    
    public void setMean(Matrix mean){mu = mean;}
    public void setCovariance(Matrix cov){sigma = cov;}
}
