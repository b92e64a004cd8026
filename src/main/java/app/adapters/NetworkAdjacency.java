package app.adapters;

import com.google.common.graph.Network;

/**
 * Adjacency lookups on a {@link Network}, returned as {@link Iterable}.
 */
public final class NetworkAdjacency {

    /**
     * Returns the network's successor node set as a raw Iterable, uncopied.
     */
    public static Iterable successors(Network object, Object self) {
        return object.successors(self);
    }

    public static Iterable predecessors(Network object, Object self) {
        return object.predecessors(self);
    }

}
