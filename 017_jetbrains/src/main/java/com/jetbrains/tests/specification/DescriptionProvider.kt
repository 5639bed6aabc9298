/*
 * Exposes a read-only text description for an element.
 */
package com.jetbrains.tests.specification

interface DescriptionProvider {
    val description: String

}
