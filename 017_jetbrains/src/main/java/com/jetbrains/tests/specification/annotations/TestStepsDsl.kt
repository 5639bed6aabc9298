/*
 * Separate DSL marker; it restricts only receivers of classes carrying this same annotation.
 */
package com.jetbrains.tests.specification.annotations

@DslMarker
public annotation class TestStepsDsl
