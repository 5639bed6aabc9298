// Stand-in for the IDE host (the Microservices plug-in): splits a URL path at "/" into segments, each read by the segment extractor.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath

class UrlPksParser(
  val customPathSegmentExtractor: (String) -> UrlPath.PathSegment = { UrlPath.PathSegment.Exact(it) },
  val parseQueryParameters: Boolean = true,
) {
  fun parseUrlPath(url: String): UrlPath {
    val path = if (parseQueryParameters) url.substringBefore('?') else url
    return UrlPath(path.split('/').map(customPathSegmentExtractor))
  }
}
