package com.jetbrains.tests.specification.impl

import com.jetbrains.tests.specification.TsfId

public data class PointerSeparatedTsfId(
    /**
     * Optional parent identifier; prepended with a "." separator when not blank.
     */
    val parentId: String?,

    /**
     * Takes precedence over [implicitId] when not blank.
     */
    val explicitId: String?,

    /**
     * Used when [explicitId] is null or blank.
     */
    val implicitId: String
) : TsfId {
    /**
     * Example: parent "a", blank explicit, implicit "b" gives "a.b"; null parent and explicit "c"
     * gives "c".
     */
    override fun toString(): String {
        val builder = StringBuilder()

        when {
            parentId.isNullOrBlank() -> {}
            else -> builder.append(parentId).append(".")
        }

        when {
            explicitId.isNullOrBlank() -> builder.append(implicitId)
            else -> builder.append(explicitId)
        }

        return builder.toString()
    }
}
