/*
 * Holds a span of source text as a text range, together with a parent node id and a range of node
 * indices. Instances come only from the two factory functions, because the constructor is private.
 */
package com.jetbrains.clones.structures

import com.intellij.openapi.util.TextRange
import kotlin.ConsistentCopyVisibility
import kotlin.ranges.IntRange

@ConsistentCopyVisibility
data class CodeFragment private constructor(
    val parentNodeId: Int,
    val nodeRange: IntRange,
    val textRange: TextRange,
) {
    companion object {
        /**
         * A fragment built from text alone gets placeholder node data: parent node 0 and node
         * range 0..0, which holds exactly one index.
         */
        fun of(textRange: TextRange) = CodeFragment(
            parentNodeId = 0,
            nodeRange = 0..0,
            textRange = textRange,
        )

        fun of(
            parentNodeId: Int,
            nodeRange: IntRange,
            textRange: TextRange
        ) = CodeFragment(
            parentNodeId = parentNodeId,
            nodeRange = nodeRange,
            textRange = textRange,
        )
    }
}
