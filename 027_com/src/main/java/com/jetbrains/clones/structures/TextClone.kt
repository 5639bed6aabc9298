package com.jetbrains.clones.structures

import com.intellij.openapi.vfs.VirtualFile

/** One place of a clone: the file, its lines and the fragment's text range. */
data class TextCloneFragment(
    val file: VirtualFile,
    val lines: IntRange,
    val fragment: CodeFragment,
)

/** A clone report: the fragment it was found for and the fragments that repeat it. */
data class TextClone(
    val main: TextCloneFragment,
    val duplicates: List<TextCloneFragment>,
)
