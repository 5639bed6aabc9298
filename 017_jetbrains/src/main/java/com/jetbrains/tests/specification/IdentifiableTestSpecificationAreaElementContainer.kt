/*
 * Exposes the area elements that a container holds.
 */
package com.jetbrains.tests.specification

interface IdentifiableTestSpecificationAreaElementContainer {
    val elements: Collection<IdentifiableTestSpecificationAreaElement>
}
