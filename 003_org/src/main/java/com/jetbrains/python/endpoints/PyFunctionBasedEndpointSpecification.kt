package com.jetbrains.python.endpoints

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.ID

/**
 * A framework whose URL patterns map routes to view functions, read from a file index of route to the view's offset.
 */
interface PyFunctionBasedEndpointSpecification : PyUrlEndpointSpecification {
  val indexId: ID<String, Int>

  fun getMappings(project: Project, searchScope: GlobalSearchScope): List<DjangoEndpointMapping>
}
