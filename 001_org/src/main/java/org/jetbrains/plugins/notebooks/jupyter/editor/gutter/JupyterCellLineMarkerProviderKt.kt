/*
 * Provides the two element tests used by the cell line marker provider: is this a Jupyter cell
 * marker, and does it begin with a code-marker token.
 */
@file:JvmName("JupyterCellLineMarkerProviderKt")

package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMarker
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

fun isCellMarker(element: PsiElement): Boolean = element is JupyterCellMarker

/**
 * Returns false when there is no first child or it is not a leaf, since the cast then gives null.
 */
fun isCodeMarker(element: PsiElement): Boolean =
  (element.firstChild as? LeafPsiElement)?.elementType == JupyterTypes.CODE_MARKER
