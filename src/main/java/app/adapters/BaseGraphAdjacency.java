package app.adapters;

import com.google.common.graph.BaseGraph;

/**
 * Adjacency lookups on a {@link BaseGraph}, returned as {@link Iterable}.
 */
public final class BaseGraphAdjacency {

    /**
     * Returns the graph's own successor set as a raw Iterable; nothing is copied or filtered here.
     */
    public static Iterable successors(BaseGraph object, Object self) {
        return object.successors(self);
    }

    public static Iterable predecessors(BaseGraph object, Object self) {
        return object.predecessors(self);
    }

}
