package com.jetbrains.test.ide.casegen.parsers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement
import java.util.Locale

/**
 * Walks up from this element, itself included, to the nearest element that converts to a UMethod;
 * null if there is none.
 */
fun PsiElement.findItsUMethod(): UMethod? {
  return PsiTreeUtil.findFirstParent(this) {
    it.toUElement() is UMethod
  }?.toUElement() as? UMethod
}

fun PsiElement.findItsUClass(): UClass? {
  return PsiTreeUtil.findFirstParent(this) {
    it.toUElement() is UClass
  }?.toUElement() as? UClass
}

/**
 * Splits a string by camel case and returns the words joined by single spaces.
 * The regex covers the transitions: from capital to capital/lower, from lower to capital,
 * and from letters to non-letter characters.
 * If the first character is lowercase, it is replaced with the corresponding titlecase symbol.
 */
fun String.splitCamelCase(): String {
  val regex = String.format("%s|%s|%s",
                            "(?<=[A-Z])(?=[A-Z][a-z])",
                            "(?<=[^A-Z])(?=[A-Z])",
                            "(?<=[A-Za-z])(?=[^A-Za-z])"
  ).toRegex()
  // For example, "parseXMLFile2" becomes "parse XML File 2" before capitalizing.
  val words = this.replace(regex, " ").trim()

  // Replace the first character with the capitalized symbol if it is lowercase.
  val capitalized = if (words.isNotEmpty() && words[0].isLowerCase()) {
    words.replaceFirstChar { it.titlecase(Locale.getDefault()) }
  } else {
    words
  }

  // Inserted breaks can double existing spaces, e.g. "a B" gives "a  B", so runs are collapsed to
  // one.
  return capitalized.replace("\\s+".toRegex(), " ")
}
