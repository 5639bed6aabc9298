/*
 * Collects URL endpoints declared by decorators that sit in a stub index. Implementations supply
 * the index key, the qualified names of the framework's app classes, and the HTTP methods for each
 * decorator. getUrlMappings reads every key of the index and keeps each decorator whose receiver
 * name resolves, within its own file, to an element typed as one of those app classes. It then
 * maps that key, used as the URL, to the decorator.
 */
package com.jetbrains.python.endpoints

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.TypeEvalContext

interface PyDecoratorBasedEndpointSpecification : PyUrlEndpointSpecification {
  val indexKey: StubIndexKey<String, PyDecorator>
  val appDefinitions: List<String>
  fun httpMethodsForDecorator(decorator: PyDecorator): List<String>

  fun getUrlMappings(project: Project, searchScope: GlobalSearchScope, context: TypeEvalContext): Map<String, PyDecorator> {
    // Keyed by index key, so if two matching decorators share a key, the one processed later
    // replaces the earlier.
    val endpoints = mutableMapOf<String, PyDecorator>()
    StubIndex.getInstance().processAllKeys(indexKey, project) { key ->
      StubIndex.getInstance().processElements(indexKey, key, project, searchScope, PyDecorator::class.java) {
        val definedIn = it.containingFile as PyFile
        // For a decorator written as app.route this yields app, the name resolved below against
        // the file's scope.
        val decoratedWith = it.qualifiedName?.firstComponent!!

        // Keep only decorators whose receiver is typed as one of the framework's app classes
        val isInstance = definedIn.multiResolveName(decoratedWith).asSequence()
          .mapNotNull { resolvedInstance -> resolvedInstance.element }
          .filterIsInstance<PyTypedElement>()
          .map { typedElement -> context.getType(typedElement) }
          .any { type ->
            type is PyClassType && type.classQName in appDefinitions
          }
        if (isInstance) {
          endpoints[key] = it
        }
        // Returning true lets the index keep feeding elements, so every matching decorator is
        // examined.
        true
      }
    }
    return endpoints
  }
}
