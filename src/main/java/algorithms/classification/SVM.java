package algorithms.classification;

import data.Datapoint;
import data.Dataset;

import functions.kernels.Kernel;
import functions.kernels.LinearKernel;

import java.util.Iterator;

/**
 * Two-class SVM trained by SMO with the two-threshold bounds bLow and bHigh; label 1 maps to -1
 * and label 2 to +1.
 */
public class SVM extends Classifier 
{
	public static final int RAW_OUTPUT = 0;
	public static final int THRESHOLD_OUTPUT = 1;
	private int outputMode;
	
	private Datapoint[] data;
	private int[] labels;
	private double[] alphas;
	private double[] errors;
	
	private Kernel kernel;

	/**
	 * C bounds every alpha in [0, C]; a point with 0 < alpha < C lies in I0.
	 */
	private double bLow, b, bHigh, C = 1;
	private int lowInd, highInd;

	private static final double tolerance = 0.001, epsilon = 1e-12;
	
	public SVM(Kernel k)
	{
		kernel = k;
		outputMode = RAW_OUTPUT;
	}
	
	public SVM() 
	{
		this(new LinearKernel());
	}
	
	public void setOutputMode(int mode)
	{
		if (mode == RAW_OUTPUT || mode == THRESHOLD_OUTPUT)
			outputMode = mode;
	}

	public void setC(double c)
	{
		C = c;
	}
	
	public void setKernel(Kernel k)
	{
		kernel = k;
	}
	
	@Override
	public double predict(Datapoint p) 
	{
		double result = 0;
		for (int i = 0; i < alphas.length; i++)
			if (alphas[i] > 0)
				result += labels[i] * alphas[i] * kernel.evaluate(p, data[i]);
		// The threshold is subtracted, so a negative score means class 1 and a non-negative score
		// means class 2.
		result -= b;
		return result;
	}
	
	@Override
	public double predictLabel(Datapoint p) 
	{
		if (predict(p) < 0)
			return 1;
		return 2;
	}
		
	@Override
	public Dataset getOutput(Dataset d) 
	{
		// Output a lovely colour for the classification of each point
		Iterator<Datapoint> iter = d.iterator();
		while (iter.hasNext())
		{
			Datapoint p = iter.next();
			double prediction = predict(p);
			if (outputMode == THRESHOLD_OUTPUT)
			{
				d.setStyle(Dataset.SHADED);
				if (prediction < 0)
					p.setLabel(1);
				else
					p.setLabel(2);	
			}
			else
			{
				// The complex shaded style shows raw scores, so the dataset label range is widened to
				// cover every prediction.
				d.setStyle(Dataset.COMPLEX_SHADED);
				p.setLabel(prediction);
				if (prediction < d.getMinLabel())
					d.setMinLabel(prediction);
				if (prediction > d.getMaxLabel())
					d.setMaxLabel(prediction);
			}
		}
		return d;
	}

	@Override
	public void train(Dataset d) 
	{
		// Need at least three points to train
		if (d.size() < 3)
		{
			setVisible(false);
			return;
		}
		else
			setVisible(true);
			
		// First, convert dataset to arrays
		data = new Datapoint[d.size()];
		labels = new int[d.size()];
		int i = 0;
		// Starting with bLow above bHigh lets the first examined points replace both bounds.
		bLow = 1;
		bHigh = -1;
		highInd = -1;
		lowInd = -1;
		for (Datapoint p : d)
		{
			data[i] = p;
			if (p.getLabel() == 1)
			{
				labels[i] = -1;
				lowInd = i;
			}
			else if (p.getLabel() == 2)
			{
				labels[i] = 1;
				highInd = i;
			}
			i++;
		}
		
		// Can't do anything if we have only one class
		if (lowInd == -1 || highInd == -1)
		{
			setVisible(false);
			return;
		}
		
		alphas = new double[d.size()];
		// Only the two seed entries are set here; every other error is 0 until it is examined and
		// recomputed.
		errors = new double[d.size()];  // Note!  errors[i] is the output without the threshold,
									  //  minus y[i].
		errors[lowInd] = 1;
		errors[highInd] = -1;

		// Now perform SMO
		int numChanged = 0;
		
		boolean examineAll = true;
		
		// Alternates a full pass over all points with passes over I0 only, until a full pass
		// changes nothing.
		while ((numChanged > 0) || examineAll)
		{
			numChanged = 0;
			if (examineAll)
			{
				for (int j = 0; j < alphas.length; j++)
					if (examineExample(j))
						numChanged++;
			}
			else
			{
				for (int j = 0; j < alphas.length; j++)
				{
					// Rounding for zero
					if (-alphas[j] < epsilon && alphas[j] < 0) 
						alphas[j] = 0;
					if (I0(j))
					{
						if (examineExample(j))
							numChanged++;
						// Stop early if we've reached convergence
						//  Normally, b = (bLow + bHigh) / 2, but this is fine when using
						//  this criterion.
						if (bHigh > bLow - 2 * tolerance)
						{
							numChanged = 0;
							break;
						}
					}
				}
			}
			if (examineAll)
				examineAll = false;
			else if (numChanged == 0)
				examineAll = true;
		}

		for (int j = 0; j < alphas.length; j++)
			data[j].setHighlighted(alphas[j] > 0);

		// The final threshold is the midpoint of the bounds, e.g. bLow 0.4 and bHigh 0.2 give b =
		// 0.3.
		b = (bLow + bHigh) / 2.0;
	}
	
	/**
	 * I0 to I4 split points by label and by whether alpha is free, at 0 or at C.
	 */
	private boolean I0(int index)
	{
		if (alphas[index] > 0 && alphas[index] < C) return true;
		return false;
	}
	
	private boolean I1(int index)
	{
		if (labels[index] == 1 && alphas[index] == 0) return true;
		return false;
	}
	
	private boolean I2(int index)
	{
		if (labels[index] == -1 && alphas[index] == C) return true;
		return false;
	}

	private boolean I3(int index)
	{
		if (labels[index] == 1 && alphas[index] == C) return true;
		return false;
	}
	
	private boolean I4(int index)
	{
		if (labels[index] == -1 && alphas[index] == 0) return true;
		return false;
	}
	
	private boolean examineExample(int index2)
	{
		double F2;
		int y2;
		y2 = labels[index2];
		// Select index1 to maximize |error[index1] - error[index2]|
		if (I0(index2))
			F2 = errors[index2];
		else
		{
			F2 = 0;
			// If doing the full calculation, I have to sum over all alphas
			for (int i = 0; i < data.length; i++)
			{
				if (alphas[i] > 0)  // Usually mostly 0s, worth it when many examples, + a few SVs
					F2 += alphas[i] * labels[i] * kernel.evaluate(data[index2], data[i]);
			}
			F2 -= y2;
			errors[index2] = F2;		
			// Update bLow and bHigh
			if ((I1(index2) || I2(index2)) && F2 < bHigh)
			{
				bHigh = F2;
				highInd = index2;
			} 
			else if ((I3(index2) || I4(index2)) && F2 > bLow)
			{
				bLow = F2;
				lowInd = index2;
			}					
		}
		
		// Check optimality using current bLow and bHigh, then:
		// If non-optimal, pick index1 to maximize error[index2] - error[index1]
		int index1 = -1;

		boolean optimal = true;
		// A point violates optimality when its error lies outside the bounds by more than 2 *
		// tolerance.
		if (I0(index2) || I1(index2) || I2(index2))
			if (bLow - F2 > 2 * tolerance)  
			{
				optimal = false;
				index1 = lowInd;
			}
		if (I0(index2) || I3(index2) || I4(index2))
			if (F2 - bHigh > 2 * tolerance)
			{
				optimal = false;
				index1 = highInd;
			}
		
		// If optimal, return false.
		if (optimal) return false;
		
		// For i in I0 choose better of bLow and bHigh...
		if (I0(index2))
		{
			if (bLow - F2 > F2 - bHigh)
				index1 = lowInd;
			else 
				index1 = highInd;
		}
					
		return takeStep(index1, index2);		
	}
	
	private boolean takeStep(int index1, int index2)
	{
		if (index1 == index2)
			return false;
		
		double alph1, alph2, F1, F2;
		alph1 = alphas[index1];
		alph2 = alphas[index2];
		int y1 = labels[index1];
		int y2 = labels[index2];
		F1 = errors[index1];
		F2 = errors[index2];
		
		int s = y1 * y2;
		
		double L, H;
		// L and H clip alpha2 so both alphas stay in [0, C] while y1*alpha1 + y2*alpha2 is kept
		// fixed.
		if (y1 != y2)
		{
			L = Math.max(0, alph2 - alph1);
			H = Math.min(C, C + alph2 - alph1);
		}
		else
		{
			L = Math.max(0, alph1 + alph2 - C);
			H = Math.min(C, alph1 + alph2);
		}
		
		if (L >= H)
			return false;
			
		double k11 = kernel.evaluate(data[index1], data[index1]);
		double k12 = kernel.evaluate(data[index1], data[index2]);
		double k22 = kernel.evaluate(data[index2], data[index2]);
			
		// eta is the second derivative along the constraint line; a negative value means a single
		// maximum, clipped to [L, H].
		double eta = 2 * k12 - k11 - k22;
		
		double a2;  // new value for alpha2
		
		if (eta < 0)
		{
			a2 = alph2 - y2 * (F1 - F2) / eta;
			if (a2 < L) a2 = L;
			else if (a2 > H) a2 = H;
		}
		else // Unusual case: eta is not negative, so compare the objective at both ends
		{
			// Set f1 and f2
			double f1 = y1 * F1 - alph1 * k11 - s * alph2 * k12;
			double f2 = y2 * F2 - s * alph1 * k12 - alph2 * k22;
			
			// Set L1 and H1
			double L1 = alph1 + s * (alph2 - L);
			double H1 = alph1 + s * (alph2 - H);
			
			// objective function value at L1 and H1
			double Lobj = L1 * f1 + L * f2 + .5 * L1 * L1 * k11 + .5 * L * L * k22 + s * L * L1 * k12;
			double Hobj = H1 * f1 + H * f2 + .5 * H1 * H1 * k11 + .5 * H * H * k22 + s * H * H1 * k12;
			
			if (Lobj < Hobj - epsilon)
				a2 = L;
			else if (Lobj > Hobj + epsilon)
				a2 = H;
			else
				a2 = alph2;

		}
		
		// Changes too small relative to the alpha size are treated as no progress.
		if (Math.abs(a2 - alph2) < epsilon * (a2 + alph2 + epsilon))
			return false;
		
		// This moves alpha1 so that y1*alpha1 + y2*alpha2 stays the same.
		double a1 = alph1 + s * (alph2 - a2);
		
		// Update error cache using new lagrange multipliers.
		for (int j = 0; j < alphas.length; j++)
		{
			// Only I0 errors are cached, so other points are left stale and recomputed in
			// examineExample.
			if (I0(j))
				if (j != index1 && j != index2)
					errors[j] = errors[j] + y1 * (a1 - alph1) * kernel.evaluate(data[index1], data[j])
						+ y2 * (a2 - alph2) * kernel.evaluate(data[index2], data[j]);
		}
		
		errors[index1] += y1 * (a1 - alph1) * k11 + y2 * (a2 - alph2) * k12;
		errors[index2] += y1 * (a1 - alph1) * k12 + y2 * (a2 - alph2) * k22;
	
		// store a1, a2 in the alpha array
		alphas[index1] = a1;
		alphas[index2] = a2;
		
		// Update threshold to reflect change in lagrangian multiplers
		bLow = -Double.MAX_VALUE;
		bHigh = Double.MAX_VALUE;
		lowInd = -1;
		highInd = -1;
		for (int j = 0; j < alphas.length; j++)
		{
			if (I0(j) || j == index1 || j == index2)
			{
				// Outside I0, a point counts toward bHigh only in I1 or I2, and toward bLow only in
				// I3 or I4.
				if (errors[j] < bHigh && (I0(j) || I1(j) || I2(j)))
				{
					bHigh = errors[j];
					highInd = j;
				}
				if (errors[j] > bLow && (I0(j) || I3(j) || I4(j)))
				{
					bLow = errors[j];
					lowInd = j;
				}
			}
		}
		
		return true;

	}
	
}
