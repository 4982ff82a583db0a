package org.android.base;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Functions used for easier initialization of Java collections.
 */
public class CollectionUtil {
    private CollectionUtil() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }
}
