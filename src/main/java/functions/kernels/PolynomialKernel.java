/*
 * Polynomial kernel: one plus the dot product of the (X, Y) vectors, raised to the power beta,
 * which defaults to 2. Example: (1,2) and (3,0) give (1+3)^2 = 16.
 */
package functions.kernels;

import Jama.Matrix;

import data.Datapoint;

/**
 * Polynomial kernel
 */
public class PolynomialKernel implements Kernel
{
    private double beta;
    
    public PolynomialKernel(double b)
    {
        beta = b;
    }
    
    public PolynomialKernel()
    {
        this(2);
    }

    @Override
    public double evaluate(Datapoint d1, Datapoint d2) 
    {
        Matrix x1 = new Matrix(2, 1);
        x1.set(0, 0, d1.X());
        x1.set(1, 0, d1.Y());
        
        Matrix x2 = new Matrix(2, 1);
        x2.set(0, 0, d2.X());
        x2.set(1, 0, d2.Y());
        
        double value = 1 + x1.transpose().times(x2).get(0, 0);
        
        return Math.pow(value, beta);
    }

}
