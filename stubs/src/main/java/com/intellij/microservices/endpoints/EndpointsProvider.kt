// Stand-in for the IDE host (the Microservices plug-in): the endpoints of a framework, in groups, for the Endpoints tool window.
package com.intellij.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import javax.swing.Icon

interface EndpointsProvider<G : Any, E : Any> {
  val endpointType: EndpointType
  val presentation: FrameworkPresentation

  fun getStatus(project: Project): Status

  fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<G>

  fun getEndpoints(group: G): Iterable<E>

  fun isValidEndpoint(group: G, endpoint: E): Boolean

  fun getModificationTracker(project: Project): ModificationTracker

  fun getEndpointPresentation(group: G, endpoint: E): ItemPresentation

  fun getDocumentationElement(group: G, endpoint: E): PsiElement? = null

  fun getNavigationElement(group: G, endpoint: E): PsiElement? = null

  enum class Status { HAS_ENDPOINTS, UNAVAILABLE }
}

interface EndpointsUrlTargetProvider<G : Any, E : Any> : EndpointsProvider<G, E> {
  fun getUrlTargetInfo(group: G, endpoint: E): Iterable<UrlTargetInfo>
}

class EndpointType(val queryTag: String)

object EndpointTypes {
  @JvmField
  val HTTP_SERVER_TYPE: EndpointType = EndpointType("HTTP-Server")
}

class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)

interface EndpointsFilter

open class SearchScopeEndpointsFilter(val searchScope: GlobalSearchScope) : EndpointsFilter
