/*
 * Wraps one value of type T, which is set at construction and read back through getValue.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.storage;

public class ValueHolder<T> {
    protected T value;

    public ValueHolder(T t) {
        this.value = t;
    }

    public T getValue() {
        return this.value;
    }


}
