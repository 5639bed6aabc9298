/*
 * Turns Django route strings into URL path segments. The parser splits a path and hands each
 * segment to extractDjangoVariable. That function recursively strips regex anchors, a trailing "?"
 * and named-group wrappers until it reaches a converter, named group, non-capturing group or plain
 * text. Query parameters are left unparsed.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlPath.PathSegment.Exact
import com.intellij.microservices.url.UrlPath.PathSegment.Variable
import com.intellij.microservices.url.references.DefaultFrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

object DjangoUrlPathSpecification : FrameworkUrlPathSpecification() {
  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    return DefaultFrameworkUrlPathSpecification.getUrlPathContext(declaration)
  }

  /**
   * A new parser is built on each access, with query-parameter parsing switched off.
   */
  override val parser: UrlPksParser
    get() = UrlPksParser(customPathSegmentExtractor = ::extractDjangoVariable, parseQueryParameters = false)

  // Strips regex anchors and groups, then maps Django converters and named groups to variable segments
  fun extractDjangoVariable(segment: String): PathSegment = when {
    // Each strip recurses, so "^(?P<id>\d+)$" loses "^", then "$", then the "(?P" and ")" wrapper
    // to give "<id>\d+". That splits into ["id", "\d+"] and becomes a variable named id with
    // pattern \d+.
    segment.startsWith("^") -> extractDjangoVariable(segment.removePrefix("^"))
    segment.endsWith("$") -> extractDjangoVariable(segment.removeSuffix("$"))
    segment.endsWith("?") ->  extractDjangoVariable(segment.removeSuffix("?"))
    segment.startsWith("(?P") && segment.endsWith(")") -> extractDjangoVariable(segment.removeSurrounding("(?P", ")"))
    // Non-capturing groups have no name, so the variable is called "value" and the whole segment
    // is kept as its pattern.
    segment.startsWith("(?:") -> Variable(name = "value", pattern=segment)
    segment.startsWith("<") -> when {
      segment.endsWith(">") -> {
        val variableWithConverter = segment.removeSurrounding("<", ">")
        // "<int:pk>" becomes "int:pk" and yields the name "pk". A plain "<slug>" has no colon and
        // keeps "slug"; any converter is dropped.
        Variable(name = variableWithConverter.substringAfterLast(':'))
      }
      else -> {
        val groupAndPattern = segment.split("<", ">").filter { it.isNotEmpty() }
        // Only an exact name-and-pattern pair is accepted; any other split falls back to "value"
        // with the raw segment as pattern.
        when(groupAndPattern.size) {
          2 -> Variable(name = groupAndPattern[0], pattern = groupAndPattern[1])
          else -> Variable(name = "value", pattern = segment)
        }
      }
    }
    else -> Exact(segment)
  }
}
