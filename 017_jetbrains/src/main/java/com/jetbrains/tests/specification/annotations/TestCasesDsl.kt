/*
 * DSL marker: inside annotated builder scopes, outer annotated receivers cannot be used
 * implicitly.
 */
package com.jetbrains.tests.specification.annotations

@DslMarker
public annotation class TestCasesDsl
