/*
 * Exposes Django URL mappings to the IDE endpoints view. Groups are Python files found through the
 * DjangoEndpointSpecification index, and the endpoints of a group are that file's mappings. Each
 * mapping is then presented, linked to documentation and navigation targets, and turned into URL
 * target info. Availability depends only on the package named by frameworkName being installed in
 * some module, and cached results are dropped on Python PSI changes.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.endpoints.packageInstalledForAnyModule
import com.jetbrains.python.endpoints.DjangoEndpointMapping
import com.jetbrains.python.endpoints.DjangoUrlTargetInfo
import com.jetbrains.python.psi.PyFile

internal class DjangoEndpointsProvider : EndpointsUrlTargetProvider<PyFile, DjangoEndpointMapping> {
  private val endpointSpec: DjangoEndpointSpecification = DjangoEndpointSpecification
  override val endpointType: EndpointType get() = EndpointTypes.HTTP_SERVER_TYPE
  override val presentation: FrameworkPresentation = FrameworkPresentation(endpointSpec.frameworkName, endpointSpec.frameworkName,
                                                                           endpointSpec.frameworkIcon)

  /**
   * Reports HAS_ENDPOINTS as soon as the package is installed for any module, even before any
   * mapping has been found.
   */
  override fun getStatus(project: Project): EndpointsProvider.Status =
    if (packageInstalledForAnyModule(project, endpointSpec.frameworkName)) EndpointsProvider.Status.HAS_ENDPOINTS
    else EndpointsProvider.Status.UNAVAILABLE

  /**
   * The mapping search is limited to the one group file, so each group lists only the mappings
   * declared in that file.
   */
  override fun getEndpoints(group: PyFile): Iterable<DjangoEndpointMapping> =
    endpointSpec.getMappings(group.project, GlobalSearchScope.fileScope(group))


  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PyFile> {
    // Only scope-based filters are handled; any other filter yields no groups at all.
    if (filter !is SearchScopeEndpointsFilter) return emptyList()
    // All index keys are fetched first so that the next call can visit every file holding at least
    // one of them, restricted to the filter's scope.
    val keys = FileBasedIndex.getInstance().getAllKeys(DjangoEndpointSpecification.indexId, project)

    val files = mutableSetOf<PyFile>()
    FileBasedIndex.getInstance().processFilesContainingAnyKey(
      DjangoEndpointSpecification.indexId, keys, filter.searchScope, null, null
    ) {
      // Collect every indexed Python file that declares URL mappings
      val file = PsiManager.getInstance(project).findFile(it) as? PyFile
      // Files that cannot be found or are not PyFile are skipped, and the set keeps a file once
      // even when it holds several keys.
      if (file != null) files.add(file)

      // Returning true keeps the index walk going over every matching file.
      true
    }
    return files
  }

  /**
   * Endpoint data is recomputed whenever Python PSI changes, since the mappings are read from
   * Python sources.
   */
  override fun getModificationTracker(project: Project): ModificationTracker =
    PsiManager.getInstance(project).modificationTracker.forLanguage(PythonLanguage.INSTANCE)

  /**
   * The group file's name serves as the location text next to the URL and HTTP method.
   */
  override fun getEndpointPresentation(group: PyFile, endpoint: DjangoEndpointMapping): ItemPresentation =
    HttpMethodPresentation(endpoint.url, endpoint.httpMethod, group.name,
                           endpointSpec.frameworkIcon)

  /**
   * Documentation comes from the view function, while navigation below goes to the view reference
   * inside the mapping, so the two targets can differ.
   */
  override fun getDocumentationElement(group: PyFile, endpoint: DjangoEndpointMapping): PsiElement? =
    endpoint.viewFunction.element


  override fun getNavigationElement(group: PyFile, endpoint: DjangoEndpointMapping): PsiElement? =
    endpoint.viewReference.element


  /**
   * Produces exactly one target per mapping, covering the HTTP schemes and default authority, with
   * the URL parsed by the Django path specification.
   */
  override fun getUrlTargetInfo(group: PyFile, endpoint: DjangoEndpointMapping): Iterable<UrlTargetInfo> {
    return listOf(
      DjangoUrlTargetInfo(UrlConstants.HTTP_SCHEMES, HttpUrlResolver.HTTP_AUTHORITY,
                          endpointSpec.pathSpecification.parsePath(endpoint.url),
                          endpointSpec.frameworkIcon, endpoint.viewFunction, endpoint.viewReference)
    )
  }

  /**
   * A mapping stays valid only while its view reference still resolves to a valid element; an
   * unresolved reference counts as invalid.
   */
  override fun isValidEndpoint(group: PyFile, endpoint: DjangoEndpointMapping): Boolean {
    return endpoint.viewReference.element?.isValid ?: false
  }
}
