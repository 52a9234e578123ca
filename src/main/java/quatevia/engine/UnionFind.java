package quatevia.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Disjoint sets over arbitrary elements, with path compression. Elements are kept in
 * insertion order so that iterating {@link #keys()} is the same for the same game.
 */
final class UnionFind<T> {
    private final Map<T, T> parent = new LinkedHashMap<>();

    /** Add {@code element} as a set of its own, unless it is already known. */
    void makeSet(T element) {
        parent.putIfAbsent(element, element);
    }

    /** The representative of the set holding {@code element}. */
    T find(T element) {
        T root = element;
        while (!parent.get(root).equals(root)) {
            root = parent.get(root);
        }
        // Path compression: point every element on the way straight at the root.
        T current = element;
        while (!current.equals(root)) {
            T next = parent.get(current);
            parent.put(current, root);
            current = next;
        }
        return root;
    }

    /** Merge the sets holding {@code a} and {@code b}. */
    void union(T a, T b) {
        T rootA = find(a);
        T rootB = find(b);
        if (!rootA.equals(rootB)) {
            parent.put(rootB, rootA);
        }
    }

    /** Every element, in insertion order. */
    Set<T> keys() {
        return parent.keySet();
    }
}
