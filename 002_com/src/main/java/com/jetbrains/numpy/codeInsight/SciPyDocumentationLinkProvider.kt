/*
 * Turns a numpy or scipy element's qualified name into a docs.scipy.org page, looking up the page
 * name in a bundled tab-separated table and falling back to the package's reference index when the
 * name is absent.
 */
package com.jetbrains.numpy.codeInsight

import com.google.common.collect.ImmutableMap
import com.intellij.psi.PsiElement
import com.intellij.psi.util.QualifiedName
import com.jetbrains.python.documentation.PythonDocumentationLinkProvider
import com.jetbrains.python.documentation.PythonDocumentationProvider
import java.io.IOException

class SciPyDocumentationLinkProvider : PythonDocumentationLinkProvider {
  /**
   * Read once, on the first lookup; a key repeated in the table makes build() throw.
   */
  private val nameToWebpageName by lazy {
    val b = ImmutableMap.builder<String, String>()
    try {
      SciPyDocumentationLinkProvider::class.java.getResourceAsStream("/com/jetbrains/numpy/codeInsight/scipyNameMapping.tsv")
        .bufferedReader().use {i -> i.lines().forEach {
          // Column one is the qualified name, column two the page name.
          val kv = it.split("\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
          b.put(kv[0], kv[1])
        }}
    }
    catch (e: IOException) {
      throw RuntimeException(e)
    }
    b.build()
  }

  override fun getExternalDocumentationUrl(element: PsiElement?, originalElement: PsiElement?): String? {
    val qname: QualifiedName? = PythonDocumentationProvider.getFullQualifiedName(element)
    // For numpy.linalg.norm, a table hit gives doc/numpy/reference/generated/<page>.html; a miss
    // gives doc/numpy/reference/.
    return if (qname != null && qname.firstComponent in listOf("numpy", "scipy")) {
      val webPage = nameToWebpageName[qname.toString()]
      if (webPage != null)
        "https://docs.scipy.org/doc/" + qname.firstComponent + "/reference/generated/" + webPage + ".html"
      else
        "https://docs.scipy.org/doc/" + qname.firstComponent + "/reference/"
    }
    else null
  }
}
