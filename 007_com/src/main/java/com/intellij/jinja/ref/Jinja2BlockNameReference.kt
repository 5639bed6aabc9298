/*
 * Applies the shared tag-walking logic to block tags and their block-name elements.
 */
package com.intellij.jinja.ref

import com.intellij.jinja.template.psi.impl.Jinja2BlockNameImpl
import com.intellij.psi.PsiElement

internal class Jinja2BlockNameReference(
  element: PsiElement
) : Jinja2AbstractBlockNameReference(element, Jinja2BlockNameImpl::class.java, "block")
