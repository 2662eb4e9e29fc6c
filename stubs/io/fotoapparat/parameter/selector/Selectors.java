package io.fotoapparat.parameter.selector;

import java.util.Collection;

/**
 * Stand-in for Fotoapparat's selectors that join other selectors.
 */
public class Selectors {

    /** The choice of the first selector that finds one. */
    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(final SelectorFunction<T>... functions) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> items) {
                for (SelectorFunction<T> function : functions) {
                    T chosen = function.select(items);
                    if (chosen != null) {
                        return chosen;
                    }
                }
                return null;
            }
        };
    }

    /** The item itself, where it is offered. */
    static <T> SelectorFunction<T> item(final T item) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> items) {
                return items.contains(item) ? item : null;
            }
        };
    }
}
