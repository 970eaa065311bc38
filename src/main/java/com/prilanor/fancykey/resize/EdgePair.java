package com.prilanor.fancykey.resize;

/**
 * Used to store a pair of edges.
 */
class EdgePair {

    Edge start;
    Edge end;

    /**
     * Holds two edges. No order or non-null rule is enforced here.
     */
    EdgePair(Edge start, Edge end) {
        this.start = start;
        this.end = end;
    }

}
