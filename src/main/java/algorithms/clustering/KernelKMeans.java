package algorithms.clustering;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;

import functions.kernels.Kernel;
import functions.kernels.LinearKernel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Runs k-means in kernel feature space using a precomputed kernel matrix; getOutput and predict
 * return placeholders.
 */
public class KernelKMeans extends Clusterer 
{
	public static final int OFFSET = 42;
	
	private Random rand;
	
	private Kernel kernel;
	
	private Matrix kernelMatrix;
	
	private int k;
	
	private boolean converged;
	
	private int[] counts;
	
	public KernelKMeans(int k, Kernel ker) 
	{ 
		kernel = ker;
		this.k = k;
		converged = false;
		rand = new Random(System.currentTimeMillis());
	}
	
	public KernelKMeans(int k) { this(k, new LinearKernel()); }
	
	@Override
	public Dataset getOutput(Dataset d) 
	{
		return new Dataset();
	}

	@Override
	public double predict(Datapoint p) 
	{
		return 0;
	}
	
	public boolean converged()
	{
		return converged;
	}

	@Override
	public void train(Dataset d) 
	{
		trainData = d;
		// The kernel matrix takes size-squared memory and kernel evaluations.
		kernelMatrix = new Matrix(d.size(), d.size());
		Iterator<Datapoint> iter1, iter2;
		iter1 = d.iterator();
		counts = new int[k];
		// Randomly initialize kernelMeans membership - assign one random point to each centre,
		//  and assign the rest to the last centre
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < d.size(); i++)
			indices.add(i);
		// Requires d.size() >= k; otherwise remove fails on an empty list.
		for (int label = 0; label < k; label++)
		{
			// Randomly pick one and remove it from index list so we don't pick it again
			int index = indices.remove(rand.nextInt(indices.size()));
			d.points().get(index).setLabel(OFFSET + label);
			counts[label]++;
		}
		
		// Create kernel matrix
		for (int i = 0; i < d.size(); i++)
		{
			Datapoint xm = iter1.next();
			iter2 = d.iterator();
			for (int j = 0; j < d.size(); j++)
			{
				Datapoint xn = iter2.next();
				kernelMatrix.set(i, j, kernel.evaluate(xm, xn));			
			}
			// if xm is part of the indices list, then assign it to the last centre
			if (indices.contains(i))
			{
				counts[k - 1]++;
				xm.setLabel(OFFSET + k - 1);
			}
		}		
	}
	
	public boolean assignPoints()
	{
		boolean changed = false;
		Iterator<Datapoint> iter1, iter2;
		iter1 = trainData.iterator();
		Dataset newAssignments = new Dataset();
		int[] newCounts = new int[counts.length];
		System.arraycopy(counts, 0, newCounts, 0, counts.length);
		// mlterms[i] is the sum of kernel values over all pairs in cluster i, the third term of
		// the feature-space distance.
		double[] mlterms = new double[k];
		for (int i = 0; i < k; i++)
		{
			iter2 = trainData.iterator();
			for (int m = 0; m < trainData.size(); m++)
			{
				Datapoint xm = iter2.next();
				if (xm.getLabel() - OFFSET == i)
				{
					Iterator<Datapoint> iter3 = trainData.iterator();
					for (int l = 0; l < trainData.size(); l++)
					{
						Datapoint xl = iter3.next();
						if (xl.getLabel() - OFFSET == i)
							mlterms[i] += kernelMatrix.get(m, l);
					}
				}
			}
		}
				
		for (int n = 0; n < trainData.size(); n++)
		{
			Datapoint xn = iter1.next();
			
			// For each x, compute distance to each cluster mean
			int assignment = -1;
			double minDistance = Double.POSITIVE_INFINITY;
			for (int j = 0; j < k; j++)
			{
				// Do the middle term
				iter2 = trainData.iterator();
				double nmterm = 0;
				for (int m = 0; m < trainData.size(); m++)
				{
					Datapoint xm = iter2.next();
					if (xm.getLabel() - OFFSET == j)
						nmterm += kernelMatrix.get(n, m);
				}
				
				// Squared distance from xn to the mean of cluster j in feature space
				int Nj = counts[j];
				// Empty clusters are skipped; if every cluster is empty, assignment stays -1 and
				// newCounts[assignment] throws.
				if (Nj != 0)
				{
					// The distance is K(n,n) - 2/Nj * sum of K(n,m) + 1/Nj^2 * sum of K(m,l), with
					// all sums taken over cluster j.
					double distance = kernelMatrix.get(n, n) - 2.0 / Nj * nmterm + mlterms[j] / (Nj * Nj);
					
					if (distance < minDistance)
					{
						minDistance = distance;
						assignment = j;
					}
				}
			}
			
			int currentLabel = (int)xn.getLabel() - OFFSET;
			newCounts[currentLabel]--;
			newCounts[assignment]++;
			if (currentLabel != assignment)
				changed = true;
			// Assignments go into clones, so the distances are computed against the old labels
			// throughout the pass.
			Datapoint newPoint = xn.clone();
			newPoint.setLabel(assignment + OFFSET);
			newAssignments.addDatapoint(newPoint);
		}
		// trainData is replaced in place, so the caller's dataset ends up holding the clones.
		trainData.clear();
		trainData.addAll(newAssignments);
		counts = newCounts;
		converged = !changed;
		return changed;
	}

}
