/*
 * A DSL receiver for area elements: include takes one element and returns a Boolean.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.TestCasesDsl

@TestCasesDsl
interface IdentifiableTestSpecificationAreaElementReceiver : IdentifiableTestSpecificationAreaElementContainer {
    fun include(element: IdentifiableTestSpecificationAreaElement): Boolean
}
