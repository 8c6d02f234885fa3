package com.pelvivan.newlife.api;

/**
 * Receives the parsed response bean of a request. The method is generic, so each caller casts the
 * bean to the class it asked for.
 */
public interface Converter {
    <T> T convert(T t);
}
