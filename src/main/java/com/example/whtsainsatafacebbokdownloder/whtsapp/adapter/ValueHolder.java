/*
 * Wraps a single value of any type, set once at construction and read through getValue.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

public class ValueHolder<T> {
    protected T value;
    public ValueHolder(T val) {
        value=val;
    }
    public T getValue() {
        return value;
    }
}
