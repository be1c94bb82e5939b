package com.cynevia.im.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list kept in ascending order by insertSorted; add and the other ArrayList methods leave the
 * order to the caller.
 */
public class SortedArrayList<T> extends ArrayList<T> {

    public SortedArrayList() {
        super();
    }

    public SortedArrayList(Collection<? extends T> items) {
        super(items);
    }

    /**
     * Appends the item, then moves it back past every earlier item that compares greater.
     */
    @SuppressWarnings("unchecked")
    public void insertSorted(T value) {
        add(value);
        Comparable<T> cmp = (Comparable<T>) value;
        for (int i = size() - 1; i > 0 && cmp.compareTo(get(i - 1)) < 0; i--) {
            T previous = get(i - 1);
            set(i - 1, value);
            set(i, previous);
        }
    }
}
