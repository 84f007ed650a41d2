package com.calvofen.sdk.utils;

import java.util.function.Function;

/**
 * A value that may be null, read through a chain of getters that stops at the first null.
 */
public class Opt<TYPE> {
    private final TYPE value;

    private Opt(TYPE value) {
        this.value = value;
    }

    public static <TYPE> Opt<TYPE> of(TYPE value) {
        return new Opt<>(value);
    }

    public <RESULT> Opt<RESULT> then(Function<? super TYPE, ? extends RESULT> getter) {
        return new Opt<>(null == value ? null : getter.apply(value));
    }

    public TYPE or(TYPE other) {
        return null == value ? other : value;
    }

    public TYPE orNull() {
        return value;
    }
}
