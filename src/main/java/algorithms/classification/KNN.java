/*
 * Classifies a point by majority vote among its k nearest training points. Train only stores the
 * dataset, so predict needs train first. getOutput relabels the given dataset in place.
 */
package algorithms.classification;

import data.Datapoint;
import data.Dataset;

import java.util.Iterator;

public class KNN extends Classifier 
{
	private int k;

	public KNN(int k) 
	{ 
		this.k = k; 
		setVisible(false);
		trainData = null;
	}
	
	@Override
	public double predict(Datapoint p) 
	{
		Dataset neighbours = trainData.kNearest(p, k);
		Iterator<Datapoint> iter = neighbours.iterator();
		// Labels must be 1 to 5: label L is counted at index L - 1, so class 3 goes to counts[2].
		int[] counts = new int[5];
		while (iter.hasNext())
		{
			int i = (int)iter.next().getLabel();
			counts[i - 1]++;
		}
		int max = 0;
		for (int i = 0; i < counts.length; i++)
		{
			if (counts[i] > counts[max])
				max = i;
			else if (counts[i] == counts[max])
			{
				// Equal counts, zeros included, are settled by a coin flip, so with counts {2, 2,
				// 0, 0, 0} either label 1 or 2 can win.
				double rand = Math.random();
				if (rand > 0.5)
					max = i;
			}
		}
		// Turns the 0-based index back into a 1-based label.
		return max + 1;
	}
	
	@Override
	public double predictLabel(Datapoint p) 
	{
		return predict(p);
	}
	
	public void setK(int knew) 
	{ 
		k = knew; 
	}

	@Override
	public void train(Dataset d) 
	{ 
		trainData = d;
		setVisible(true);
	}
	
	@Override
	public Dataset getOutput(Dataset d) 
	{
		// The shaded style shows the labels as discrete classes; getOutput overwrites the labels of
		// the dataset passed in.
		d.setStyle(Dataset.SHADED);
			
		// Colour each point
		Iterator<Datapoint> iter = d.iterator();
		while (iter.hasNext())
		{
			Datapoint p = iter.next();
			double prediction = predict(p);
			p.setLabel(prediction);
		}
		return d;
	}
}
