package com.brareno.core.internal.cache;

/**
 * @param <T> Type of data that this record holds
 */
public final class Record<T> {
    private long srl;
    private T value;

    public Record(long srl, T value) {
        this.srl = srl;
        this.value = value;
    }

    public final long getSrl() {
        return srl;
    }

    public final T getValue() {
        return value;
    }
}
