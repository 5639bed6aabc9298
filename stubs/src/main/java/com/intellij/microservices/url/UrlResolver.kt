// Stand-in for the IDE host (the Microservices plug-in): resolves URLs to their targets in the code.
package com.intellij.microservices.url

import com.intellij.openapi.project.Project

interface UrlResolver {
  val supportedSchemes: List<String>

  fun getAuthorityHints(schema: String?): List<Authority>

  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>

  fun getVariants(): Iterable<UrlTargetInfo>
}

interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?
}

class UrlResolveRequest(val schemeHint: String?, val authorityHint: String?, val path: UrlPath, val method: String? = null)

abstract class HttpUrlResolver : UrlResolver {
  override val supportedSchemes: List<String> get() = UrlConstants.HTTP_SCHEMES

  override fun getAuthorityHints(schema: String?): List<Authority> = HTTP_AUTHORITY

  companion object {
    @JvmField
    val HTTP_AUTHORITY: List<Authority> = emptyList()
  }
}
