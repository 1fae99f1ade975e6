/*
 * Creates an instance of T on demand; make passes reflection failures on to its caller.
 */
package com.ixlarel.postermaker.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException;
}
