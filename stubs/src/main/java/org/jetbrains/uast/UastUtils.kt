// Stand-in for the IDE host's UAST: conversion of PSI to UAST (no UAST language plug-in is here, so nothing converts).
@file:JvmName("UastUtils")

package org.jetbrains.uast

import com.intellij.psi.PsiElement

fun PsiElement?.toUElement(): UElement? = null

val UElement.sourcePsiElement: PsiElement?
  get() = sourcePsi

/** The constant string the expression evaluates to; no evaluator here. */
fun UExpression.evaluateString(): String? = null

/** The element of the annotation's name; no UAST tree here. */
fun UAnnotation.getNamePsiElement(): PsiElement? = null
