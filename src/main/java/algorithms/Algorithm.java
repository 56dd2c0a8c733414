/*
 * Base for learners: each trains on a dataset, predicts a value per point, and produces a dataset
 * for display, with a visibility flag.
 */
package algorithms;

import data.Datapoint;
import data.Dataset;

public abstract class Algorithm 
{
	protected Dataset trainData;
	private boolean visible;
	public void setVisible(boolean b) { visible = b; }	
	public boolean visible() { return visible; }	
	
	public abstract Dataset getOutput(Dataset d);
	
	public abstract void train(Dataset d);
	
	public abstract double predict(Datapoint p);
}
