/*
 * Linear kernel: the dot product of the two points taken as (X, Y) vectors, so (1,2) and (3,4)
 * give 3+8 = 11.
 */
package functions.kernels;

import Jama.Matrix;

import data.Datapoint;

/**
 * Linear kernel
 */
public class LinearKernel implements Kernel
{
    public LinearKernel()
    {
        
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
        
        return x1.transpose().times(x2).get(0, 0);
    }

}
