/*
 * Kotlin extensions that test PSI elements against a typed PSI pattern and return them as that
 * pattern's element type, either one at a time or by scanning a whole subtree.
 */
package com.jetbrains.test.ide.tms.data.local.md

import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants
import kotlin.sequences.asIterable

/**
 * Returns the element cast to T only when the pattern accepts it, otherwise null.
 */
@Suppress("UNCHECKED_CAST")
fun <T : PsiElement> PsiElementPattern.Capture<T>.matchAndGet(element: PsiElement): T? =
  if (accepts(element)) element as T else null

/**
 * Runs the block only on a match, with the cast element as receiver, and returns that element.
 */
@Suppress("UNCHECKED_CAST")
fun <T : PsiElement> PsiElementPattern.Capture<T>.runIfMatches(element: PsiElement, block: T.() -> Unit): T? =
  if (accepts(element)) (element as T).apply(block) else null

/**
 * Walks every descendant of the element and keeps only those the pattern accepts.
 */
fun <T : PsiElement> PsiElementPattern.Capture<T>.findAndGet(element: PsiElement): Iterable<T> =
  element.descendants().asIterable().mapNotNull { matchAndGet(it) }
