/*
 * Marker base for clustering learners; it adds nothing to the learner base.
 */
package algorithms.clustering;

import algorithms.Algorithm;

public abstract class Clusterer extends Algorithm 
{
}
