/*
 * Immutable singly linked node; fromList turns a java.util.List into a chain of nodes that ends in
 * null.
 */
package com.apptimize;

import java.util.List;

public class ListNode<E> {

    private final E value;
    private final ListNode<E> next;

    public ListNode(final E value, final ListNode<E> next) {
        this.value = value;
        this.next = next;
    }

    /**
     * Recursion builds the tail first, so a list [a, b, c] gives a→b→c→null; an empty list returns
     * null, and the stack depth grows with list size.
     */
    private static <E> ListNode<E> buildNodes(final List<E> source, int current) {
        return current == source.size() ? null : new ListNode<E>(source.get(current), buildNodes(source, current+1));
    }

    public static <E> ListNode<E> fromList(final List<E> source) {
        return buildNodes(source, 0);
    }

    public E getValue() {
        return value;
    }

    public ListNode<E> getNext() {
        return next;
    }
}
