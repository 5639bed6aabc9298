/*
 * Exposes decorator-based endpoints of one framework through the IDE's endpoints API, with the
 * shared specification doing the lookups. Groups are the Python files in the filter's search scope
 * that hold indexed decorators. Each file's endpoints come from getUrlMappings limited to that
 * file and are expanded into one mapping per HTTP method. Each mapping holds a smart pointer to
 * its decorator. Navigation, documentation, URL targets and validity all read the decorator back
 * through that pointer, so they work on the current PSI rather than on a stored element.
 */
package com.jetbrains.python.endpoints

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
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

abstract class PyDecoratorBasedEndpointsProvider(private val endpointSpec: PyDecoratorBasedEndpointSpecification)
  : EndpointsUrlTargetProvider<PyFile, PyDecoratorEndpointMapping> {

  override val endpointType = EndpointTypes.HTTP_SERVER_TYPE
  override val presentation = FrameworkPresentation(endpointSpec.frameworkName, endpointSpec.frameworkName, endpointSpec.frameworkIcon)

  override fun getStatus(project: Project): EndpointsProvider.Status {
    // Endpoints are offered only when a package named after the framework is installed in some
    // module of the project.
    return if (packageInstalledForAnyModule(project, endpointSpec.frameworkName)) EndpointsProvider.Status.HAS_ENDPOINTS else EndpointsProvider.Status.UNAVAILABLE
  }

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PyFile> {
    // Only scope-based filters are handled; any other filter gives an empty result.
    if (filter !is SearchScopeEndpointsFilter) return emptyList()

    // A set, so a file holding several indexed decorators appears only once as a group.
    val groups = mutableSetOf<PyFile>()
    StubIndex.getInstance().processAllKeys(endpointSpec.indexKey, project) { key ->
      StubIndex.getElements(endpointSpec.indexKey, key, project, filter.searchScope, PyDecorator::class.java)
        .map { it.containingFile }
        .filterIsInstance<PyFile>()
        .forEach { groups.add(it) }
      true
    }
    return groups
  }

  override fun getEndpoints(group: PyFile): Iterable<PyDecoratorEndpointMapping> {
    // A fallback type context serves the type checks in getUrlMappings, which need to resolve
    // decorator receivers.
    val context = TypeEvalContext.codeInsightFallback(group.project)
    // Example: one URL whose decorator reports GET and POST becomes two mappings that share the
    // same decorator pointer.
    return endpointSpec.getUrlMappings(group.project, GlobalSearchScope.fileScope(group), context).flatMap { (url, decorator) ->
      endpointSpec.httpMethodsForDecorator(decorator).map { httpMethod ->
        PyDecoratorEndpointMapping(url, httpMethod, SmartPointerManager.createPointer(decorator))
      }
    }
  }

  override fun getEndpointPresentation(group: PyFile, endpoint: PyDecoratorEndpointMapping): ItemPresentation {
    return HttpMethodPresentation(endpoint.url, endpoint.method, group.name, endpointSpec.frameworkIcon)
  }

  /**
   * Cached endpoint data is tied to changes in Python PSI, so edits in other languages leave it
   * untouched.
   */
  override fun getModificationTracker(project: Project) = PsiManager.getInstance(project).modificationTracker.forLanguage(
    PythonLanguage.INSTANCE)

  override fun getDocumentationElement(group: PyFile, endpoint: PyDecoratorEndpointMapping): PsiElement? {
    // The pointer gives null once the decorator can no longer be restored, and then no
    // documentation is shown.
    val decorator = endpoint.pointer.element ?: return null
    // Documentation is taken from the decorated element rather than from the decorator itself.
    return decorator.target
  }

  override fun getNavigationElement(group: PyFile, endpoint: PyDecoratorEndpointMapping): PsiElement? {
    return endpoint.pointer.element
  }

  override fun getUrlTargetInfo(group: PyFile, endpoint: PyDecoratorEndpointMapping): Iterable<UrlTargetInfo> {
    // The stored URL string is parsed with the framework's path rules into a single target over
    // the HTTP schemes and the default HTTP authority.
    return listOf(PyUrlTargetInfo(
      UrlConstants.HTTP_SCHEMES, HttpUrlResolver.HTTP_AUTHORITY,
      endpointSpec.pathSpecification.parsePath(endpoint.url),
      endpointSpec.frameworkIcon,
      endpoint.pointer,
      endpointSpec
    ))
  }

  override fun isValidEndpoint(group: PyFile, endpoint: PyDecoratorEndpointMapping): Boolean {
    // An endpoint counts as valid only while its pointer still resolves to a valid decorator; a
    // lost pointer gives false.
    val decorator = endpoint.pointer.element
    return decorator?.isValid ?: false
  }
}
