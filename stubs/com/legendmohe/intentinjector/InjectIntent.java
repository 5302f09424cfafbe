package com.legendmohe.intentinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the intent injector annotation: names the intent extra that IntentInjector
 * writes into the field, or passes to the one-argument method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface InjectIntent {
    String value();
}
