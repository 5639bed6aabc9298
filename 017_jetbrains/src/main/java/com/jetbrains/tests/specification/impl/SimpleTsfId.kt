/*
 * Identifier whose string form and equality are just the wrapped id.
 */
package com.jetbrains.tests.specification.impl

import com.jetbrains.tests.specification.TsfId

public data class SimpleTsfId(private val id: String) : TsfId {
    override fun toString(): String = id
}
