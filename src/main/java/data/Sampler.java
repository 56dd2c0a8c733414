package data;

/**
 * Skeleton for a 2D sampler. Generates points from a 2D probability distribution.
 */

public abstract class Sampler {
    protected int currentLabel;
    /**
     * Subclasses decide how noise scales the output; PolySampler divides it by 25.
     */
    protected int noise;

    public void setLabel(int newLabel) {
        currentLabel = newLabel;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    /**
     * Returns null when the sampler is not ready to produce points.
     */
    public abstract Datapoint nextPoint();

    public abstract void clear();
}
