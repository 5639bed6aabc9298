/*
 * Exposes the set of tag strings attached to an element.
 */
package com.jetbrains.tests.specification

interface TagProvider {
    val tags: Set<String>

}
