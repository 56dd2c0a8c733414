package data;

import Jama.Matrix;

import java.util.Random;

/**
 * The Polynomial Sampler generates points that lie on a polynomial curve of arbitrary degree. This sampler generates coefficients for a
 * polynomial curve and picks points along that curve, adding random noise as a proportion of the desired noisiness of the data set.
 */

public class PolySampler extends Sampler {
    private int order;
    private Matrix coeffs;
    private Random rand;

    public PolySampler(int order) {
        this.order = order;
        super.currentLabel = 1;
        super.noise = 0;
        coeffs = new Matrix(order + 1, 1);
        rand = new Random(System.currentTimeMillis());
        scramble();
    }

    public Datapoint nextPoint() {
        double x, y;
        do {
            x = rand.nextDouble();
            if (rand.nextBoolean())
                x = -x;
            // x is uniform in (-10, 10), although exactly 0 is possible.
            x = x * 10;
            Matrix xnew = new Matrix(order + 1, 1);
            for (int i = 0; i <= order; i++) {
                xnew.set(i, 0, Math.pow(x, i));
            }
            Matrix next = coeffs.transpose().times(xnew);
            y = next.get(0, 0);
            // The offset magnitude is noise/25 times a uniform value in [0, 10), e.g. noise 50
            // gives up to 20.
            double adjust = noise / 25.0;
            adjust *= (rand.nextDouble() * 10);
            if (rand.nextBoolean())
                y += adjust;
            else
                y -= adjust;
        } while (Math.abs(y) > 10.0);
        return new Datapoint(x, y, currentLabel);
    }

    public void clear() {
        scramble();
    }

    private void scramble() {
        for (int i = 0; i <= order; i++) {
            double coeff = rand.nextDouble();
            if (rand.nextBoolean())
                coeff = -coeff;
            // The constant term lies in (-6, 6) and the slope in up to 5 times a unit value, while
            // higher powers shrink so the curve mostly stays within the plot.
            if (i == 0)
                coeff *= 6;
            else if (i == 1) {
                coeff *= rand.nextInt(5) + 1;
            } else if (i > 1 && i < 5) {
                coeff *= (((double) (rand.nextInt(10) + 1)) / (i * i * i));
            } else {
                // Order 5 and above give multipliers of at most 0.005, divided by a random value
                // in 1 to i*i - 1.
                int mult = rand.nextInt(i * i);
                if (mult == 0) {
                    mult++;
                }
                coeff *= (0.005 / mult);
            }
            coeffs.set(i, 0, coeff);
        }
    }
}
