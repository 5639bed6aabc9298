// Stand-in for the IDE host's UAST: conversion of PSI to UAST (no UAST language plug-in is here, so nothing converts).
package org.jetbrains.uast

import com.intellij.psi.PsiElement

fun PsiElement?.toUElement(): UElement? = null

/** The nearest UAST parent of that type; nothing converts here. */
inline fun <reified T : UElement> PsiElement?.getUastParentOfType(): T? = null

/** The nearest UAST parent of one of the types; nothing converts here. */
fun PsiElement?.getUastParentOfTypes(classes: Array<Class<out UElement>>): UElement? = null

/** The element converted to that UAST type; nothing converts here. */
fun <T : UElement> PsiElement?.toUElement(expectedClass: Class<out T>): T? = null

val UElement.sourcePsiElement: PsiElement?
  get() = sourcePsi

/** The constant string the expression evaluates to; no evaluator here. */
fun UExpression.evaluateString(): String? = null

/** The element of the annotation's name; no UAST tree here. */
fun UAnnotation.getNamePsiElement(): PsiElement? = null
