/*
 * Holds a node and a step list that never change once set, either of which may be null; withNode
 * and withList return a new entry that replaces one half and keeps the other, so an entry can be
 * shared without copying.
 */
package com.apptimize;

import java.util.List;

/**
 * What a {@link KeyedCache} holds for one key: a node, a bindings list, or both.
 */
class CacheEntry {
    private final ViewNode node;
    private final List<PathStep> list;

    private CacheEntry(final ViewNode node, final List<PathStep> list) {
        this.node = node;
        this.list = list;
    }

    static CacheEntry ofNode(final ViewNode node) {
        return new CacheEntry(node, null);
    }

    static CacheEntry ofList(final List<PathStep> list) {
        return new CacheEntry(null, list);
    }

    CacheEntry withNode(final ViewNode node) {
        return new CacheEntry(node, list);
    }

    CacheEntry withList(final List<PathStep> list) {
        return new CacheEntry(node, list);
    }

    ViewNode getNode() {
        return node;
    }

    List<PathStep> getList() {
        return list;
    }
}
