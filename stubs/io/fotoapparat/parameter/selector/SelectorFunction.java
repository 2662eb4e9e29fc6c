package io.fotoapparat.parameter.selector;

import java.util.Collection;

/**
 * Stand-in for Fotoapparat's selector: picks one of what the camera offers, or null for none.
 */
public interface SelectorFunction<T> {

    T select(Collection<T> items);
}
