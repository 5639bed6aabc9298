/*
 * Base type that carries only an element name, fixed at construction.
 */
package com.jetbrains.tests.specification

open class TestSpecificationElement(val elementName: String)
