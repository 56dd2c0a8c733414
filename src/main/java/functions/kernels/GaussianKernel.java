/*
 * Gaussian kernel on 2D points. Both points become (X, Y) column vectors, and the result is
 * exp(-beta times their squared distance), so identical points give 1 and the value falls toward 0
 * with distance.
 */
package functions.kernels;

import Jama.Matrix;

import data.Datapoint;

/**
 * Gaussian kernel
 */
public class GaussianKernel implements Kernel
{
    private double beta;
    
    public GaussianKernel(double b)
    {
        beta = b;
    }
    
    public GaussianKernel()
    {
        this(1);
    }
    
    public void setBeta(double b){beta = b;}
    
    @Override
    public double evaluate(Datapoint d1, Datapoint d2) 
    {
        //Create vectors
        Matrix x1 = new Matrix(2, 1);
        x1.set(0, 0, d1.X());
        x1.set(1, 0, d1.Y());
        
        Matrix x2 = new Matrix(2, 1);
        x2.set(0, 0, d2.X());
        x2.set(1, 0, d2.Y());
        
        //compute expression
        Matrix diff = x1.minus(x2);
        double xtx = diff.transpose().times(diff).get(0, 0);
        
        // Example: (0,0) and (1,1) give xtx = 2, so beta 1 yields e^-2, about 0.135.
        return Math.exp(-beta*xtx);
    }

}
