/*
 * Runs k-means on 2D points one step at a time. Train stores the dataset and assigns each point to
 * its nearest mean, after which callers can alternate updateMeans and assignPoints while converged
 * is false. Cluster j is stored as label j + OFFSET, both on training points and in predict's
 * result. Means live in a k-by-2 matrix that starts at random in (-10, 10) on each axis, and
 * getOutput returns them as a separate large-point dataset.
 */
package algorithms.clustering;

import Jama.Matrix;

import data.Datapoint;
import data.Dataset;

import java.util.Iterator;
import java.util.Random;

public class KMeans extends Clusterer 
{
	public static final int OFFSET = 42;
	
	private int k;
	private boolean converged;
	
	private Matrix mu;
	
	private Random rand;
	
	private double totalDistance = 0;

	public KMeans(int k)
	{
		 rand = new Random(System.currentTimeMillis());
		this.k = k; 
		converged = false;
		mu = new Matrix(k,2);
		for (int i = 0; i < k; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				double next = rand.nextDouble();
				if (rand.nextBoolean())
					next = -next;
				next *= 10;
				mu.set(i, j, next);
			}
		}
	}
	
	@Override
	public Dataset getOutput(Dataset d) 
	{ 
		Dataset output = new Dataset();
		output.setStyle(Dataset.POINTWISE_LARGE);
		for (int i = 0; i < k; i++)
			output.addDatapoint(mu.get(i, 0), mu.get(i, 1), i + OFFSET);
		return output;
	}
	
	public boolean converged()
	{
		return converged;
	}
	
	@Override
	public double predict(Datapoint p) 
	{
		double minDistance = Double.POSITIVE_INFINITY;
		int assignment = 0;
		for (int j = 0; j < k; j++)
		{
			Datapoint muK = new Datapoint(mu.get(j, 0), mu.get(j, 1), 1);
			double distance = p.distanceFrom(muK);
			// Strict less-than keeps the lower index when two means are equally near.
			if (distance < minDistance)
			{
				minDistance = distance;
				assignment = j;
			}
		}
		return assignment + OFFSET;
	}

	@Override
	public void train(Dataset d) 
	{
		trainData = d;
		assignPoints();
	}
	
	public double getTotalDistance()
	{
		return totalDistance;
	}
	
	public boolean assignPoints()
	{
		boolean changed = false;
		Iterator<Datapoint> points = trainData.iterator();
		totalDistance = 0;
		for (int i = 0; i < trainData.size(); i++)
		{
			Datapoint p = points.next();
			double minDistance = Double.POSITIVE_INFINITY;
			int assignment = 0;
			for (int j = 0; j < k; j++)
			{
				Datapoint muK = new Datapoint(mu.get(j, 0), mu.get(j, 1), 1);
				double distance = p.distanceFrom(muK);
				if (distance < minDistance)
				{
					minDistance = distance;
					assignment = j;
				}
			}
			totalDistance += minDistance;
			// A label outside OFFSET to OFFSET + k - 1 can never equal the assignment, so such
			// points always count as changed.
			int currentLabel = (int)p.getLabel() - OFFSET;
			if (currentLabel != assignment)
				changed = true;
						
			p.setLabel(assignment + OFFSET);
		}
		// Set once after the loop, so a step with no points counts as converged.
		converged = !changed;
		return changed;
	}
	
	public void updateMeans()
	{
		// Compute all the means
		double[] xs = new double[k];
		double[] ys = new double[k];
		int[] counts = new int[k];
		for (Datapoint p : trainData)
		{
			// Needs assignPoints to have run first, so that every label maps into 0 to k - 1; any
			// other label indexes out of range.
			int label = (int)p.getLabel() - OFFSET;
			xs[label] += p.X();
			ys[label] += p.Y();
			counts[label]++;
		}
		for (int i = 0; i < xs.length; i++)
		{
			double x = xs[i];
			double y = ys[i];
			if (counts[i] != 0) // Avoid dividing by zero for empty clusters
			{
				x /= counts[i];
				y /= counts[i];
			}
			else
			{
				// An empty cluster gets a new random mean in [0, 1) on each axis, a narrower range
				// than the constructor's.
				x = rand.nextDouble();
				y = rand.nextDouble();
			}
			mu.set(i, 0, x);
			mu.set(i, 1, y);
		}
	}
}
