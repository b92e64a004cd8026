package app.adapters;

import com.google.common.graph.Graph;

/**
 * Adjacency lookups on a {@link Graph}, returned as {@link Iterable}.
 */
public final class GraphAdjacency {

    /**
     * Returns the graph's own successor set as a raw Iterable, uncopied.
     */
    public static Iterable successors(Graph object, Object self) {
        return object.successors(self);
    }

    public static Iterable predecessors(Graph object, Object self) {
        return object.predecessors(self);
    }

}
