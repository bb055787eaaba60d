/*
 * Single-method callback that hands back one result of type T when an operation finishes.
 */
package com.quanolia.speedometerz1.core;

public interface Completion<T> {
    void completed(T result);
}
