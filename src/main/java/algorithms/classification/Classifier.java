/*
 * Adds label prediction, and counts the points whose predicted label differs from their stored
 * label.
 */
package algorithms.classification;

import algorithms.Algorithm;

import data.Datapoint;
import data.Dataset;

public abstract class Classifier extends Algorithm 
{
	public abstract double predictLabel(Datapoint p);

	public int classificationErrors(Dataset d)
	{
		int errors = 0;
		for (Datapoint p : d)
			if (predictLabel(p) != p.getLabel())
				errors++;
		return errors;
	}
}
