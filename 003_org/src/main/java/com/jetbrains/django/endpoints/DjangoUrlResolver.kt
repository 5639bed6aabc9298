/*
 * Resolves URLs to Django views for the IDE's URL tooling. The factory creates a resolver only
 * when Django is installed in some module. Both resolve and getVariants read every mapping in
 * project scope through DjangoEndpointSpecification and parse each URL. Each result is wrapped as
 * a DjangoUrlTargetInfo carrying the resolver's schemes and authority hints. The resolver keeps no
 * cache of its own, so every call queries the mappings again.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.search.ProjectScope
import com.jetbrains.python.endpoints.packageInstalledForAnyModule
import com.jetbrains.python.endpoints.DjangoUrlTargetInfo

internal class DjangoUrlResolver(private val project: Project,
                                 private val endpointSpecification: DjangoEndpointSpecification) :
  HttpUrlResolver() {

  class Factory : UrlResolverFactory {
    /**
     * Returns null when no module has the "Django" package, so the project gets no Django
     * resolver.
     */
    override fun forProject(project: Project): UrlResolver? =
      if (packageInstalledForAnyModule(project, "Django")) DjangoUrlResolver(project, DjangoEndpointSpecification) else null
  }

  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    val projectScope = ProjectScope.getProjectScope(project)
    // Each mapping is paired with its parsed path once, so the parse is reused for every
    // combination of the request path checked below.
    val mappings = endpointSpecification.getMappings(project, projectScope).associateWith { DjangoEndpointSpecification.pathSpecification.parsePath(it.url) }
    // Every mapping is tested against each combination of the request path, and the matches from
    // all combinations are gathered into one set.
    return UrlPath.combinations(request.path).flatMap {
      mappings.filter { (_, path) ->
        path.isCompatibleWith(it)
      }.map { (mapping, path) ->
        DjangoUrlTargetInfo(schemes = supportedSchemes, authorities = getAuthorityHints(null), path = path,
                            icon = endpointSpecification.frameworkIcon,
                            viewFunction = mapping.viewFunction, viewReference = mapping.viewReference)
      }
    }.toSet()
  }

  /**
   * Lists a target for every mapping in project scope, with no filtering by any request path.
   */
  override fun getVariants(): Iterable<UrlTargetInfo> {
    val projectScope = ProjectScope.getProjectScope(project)
    return endpointSpecification.getMappings(project, projectScope)
      .map {
        DjangoUrlTargetInfo(schemes = supportedSchemes, authorities = getAuthorityHints(null),
                            path = endpointSpecification.pathSpecification.parsePath(it.url),
                            icon = endpointSpecification.frameworkIcon,
                            viewFunction = it.viewFunction, viewReference = it.viewReference)
      }
  }
}
