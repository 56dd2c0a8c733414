/*
 * Scores a datapoint's Y value under a one-dimensional normal density with mean mu and variance
 * sigma, and ignores X. Example: Y equal to mu with sigma 1 gives 1/sqrt(2π), about 0.399.
 */
package functions;

import data.Datapoint;

/**
 * Gaussian Likelihood function. 2D only.
 */
public class GaussianLikelihood
{
    private double mu; //mean
    private double sigma; //variance
    
    public GaussianLikelihood(double mean, double covariance)
    {
        mu = mean;
        sigma = covariance;
    }
    
    public GaussianLikelihood()
    {
        this(0, 1);
    }
    
    public double evaluate(Datapoint d)
    {
        double expterm = -1/(2*sigma) * Math.pow(d.Y() - mu, 2);
        
        return Math.exp(expterm) / Math.sqrt(2*Math.PI*sigma);
    }
    
    public void setMean(double d){mu = d;}
    public void setCovariance(double d){sigma = d;}
}
