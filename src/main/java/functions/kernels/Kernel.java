/*
 * Common contract for the kernels: a score for a pair of datapoints.
 */
package functions.kernels;

import data.Datapoint;

/**
 * Kernel interface
 */
public interface Kernel 
{
    public double evaluate(Datapoint d1, Datapoint d2);
}
