/*
 * Builds Django endpoint mappings by walking every route key in a file-based URL index and
 * resolving the view referenced at each indexed file offset. For each value, the file is loaded as
 * Python, the view reference at the offset is located, and it is resolved to exactly one function
 * or class. Function views take their methods from an api_view decorator, and class views
 * contribute one mapping per handler method named after an HTTP verb. Mappings from all the nested
 * index callbacks accumulate in one list that is returned at the end.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.django.DjangoUrlIndex
import com.jetbrains.python.endpoints.DjangoEndpointMapping
import com.jetbrains.python.endpoints.PyFunctionBasedEndpointSpecification
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.TypeEvalContext
import icons.PythonUltimateIcons
import java.util.Locale
import javax.swing.Icon

object DjangoEndpointSpecification : PyFunctionBasedEndpointSpecification {
  /**
   * Class views are matched by the lowercase form of these names, so a "get" method yields a "GET"
   * mapping. Decorator lists are filtered against the narrower list below.
   */
  val supportedHttpMethodsInClassMembers = listOf("GET", "HEAD", "POST", "PUT", "DELETE", "PATCH", "OPTIONS", "TRACE")
  private val supportedHttpMethodsInDecorator = listOf("GET", "POST", "PUT", "DELETE", "PATCH")

  override val frameworkName = "Django"
  override val frameworkIcon: Icon = PythonUltimateIcons.Django.DjangoLogo
  override val pathSpecification = DjangoUrlPathSpecification as FrameworkUrlPathSpecification
  override val indexId: ID<String, Int> = DjangoUrlIndex.DJANGO_URL_INDEX_ID

  override fun getMappings(project: Project, searchScope: GlobalSearchScope): List<DjangoEndpointMapping> {
    val allMappings = mutableListOf<DjangoEndpointMapping>()

    val fileBasedIndex = FileBasedIndex.getInstance()
    fileBasedIndex.processAllKeys(
      indexId,
      {
        route ->
        fileBasedIndex.processValues(
          indexId,
          route,
          null,
          { vf, offset ->
            val pyFile = PsiManager.getInstance(project).findFile(vf)
            if (pyFile !is PyFile) {
              return@processValues false
            }

            val viewRef = extractViewReferenceByOffset(pyFile, offset) ?: return@processValues false

            val context = PyResolveContext.defaultContext(TypeEvalContext.codeAnalysis(viewRef.project, viewRef.containingFile))

            // Only candidates that are functions or classes are kept. Zero or several remaining
            // candidates make singleOrNull return null, which falls to the else branch and adds no
            // mappings for this offset.
            val resolveResult = PyUtil.multiResolveTopPriority(viewRef.getReference(context))
              .filter { it is PyFunction || it is PyClass }
              .singleOrNull()

            val mappings: List<DjangoEndpointMapping> = when (resolveResult) {
              is PyFunction -> extractHttpMethodsFromFunctionBasedView(resolveResult)
                .map {
                  DjangoEndpointMapping(route,
                                        it,
                                        SmartPointerManager.createPointer(resolveResult as PsiElement),
                                        SmartPointerManager.createPointer(viewRef as PsiElement))
                }
              is PyClass -> extractHttpMethodsFromClassBasedView(resolveResult, context.typeEvalContext).mapNotNull { pyFunction ->
                pyFunction.name?.run {
                  DjangoEndpointMapping(route,
                                        uppercase(Locale.ROOT),
                                        SmartPointerManager.createPointer(pyFunction as PsiElement),
                                        SmartPointerManager.createPointer(viewRef as PsiElement))
                }
              }
              else -> emptyList()
            }

            allMappings.addAll(mappings)
            // Returning true lets the index continue with the next value for this route.
            true
          },
          searchScope
        )
      },
      project
    )

    return allMappings
  }

  // The view reference is the callee's first child of the enclosing call, or else the topmost reference at the offset.
  internal fun extractViewReferenceByOffset(pyFile: PyFile, offset: Int): PyReferenceExpression? {
    val element = pyFile.findElementAt(offset) ?: return null
    // The call search is strict and stops at a PyArgumentList. For an offset inside call arguments
    // it therefore returns null, and the topmost enclosing reference is used instead, so for
    // views.index the whole qualified expression is taken rather than the views part.
    return (PsiTreeUtil.getParentOfType(element, PyCallExpression::class.java, true,
                                        PyArgumentList::class.java)?.callee?.firstChild
            ?: PsiTreeUtil.getTopmostParentOfType(element,
                                                  PyReferenceExpression::class.java)) as? PyReferenceExpression
  }

  fun extractHttpMethodsFromFunctionBasedView(view: PyFunction): Set<String> {
    val decoratorList = view.decoratorList ?: return emptySet()
    val decorator = decoratorList.findDecorator("api_view") ?: return emptySet()
    val decoratorArgs = decorator.arguments
    // A bare @api_view() with no arguments maps to GET only.
    if (decoratorArgs.isEmpty()) {
      return setOf("GET")
    }
    // The http_method_names keyword wins over the first positional argument. A value that is not a
    // list literal gives no methods.
    val httpMethodList = (decorator.argumentList?.getKeywordArgument("http_method_names")?.valueExpression
                          ?: decoratorArgs.firstOrNull()) as? PyListLiteralExpression
                         ?: return emptySet()
    // For example, ["get", "Post", "copy"] becomes {"GET", "POST"}: non-string elements are
    // dropped, the rest are uppercased, and "COPY" is filtered out.
    return httpMethodList.elements
      .mapNotNull { PyPsiUtils.strValue(it) }
      .map { it.uppercase(Locale.ROOT) }
      .filter { it in supportedHttpMethodsInDecorator }
      .toSet()
  }

  internal fun extractHttpMethodsFromClassBasedView(view: PyClass, context: TypeEvalContext): List<PyFunction> {
    // Inherited methods are included. The result follows the order of the verb list, with one
    // entry per verb the class defines.
    return supportedHttpMethodsInClassMembers.map { it.lowercase(Locale.ROOT) }.mapNotNull {
      view.findMethodByName(it, true, context)
    }
  }
}
