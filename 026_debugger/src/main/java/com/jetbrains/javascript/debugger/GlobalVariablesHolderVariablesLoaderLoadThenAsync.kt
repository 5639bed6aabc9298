/*
 * Handles the result of an evaluation by collecting the object's properties as global variable
 * names for completion. Each name is mapped to a PSI type name in the enclosing holder's map, and
 * the first time a name is added it also gets a lookup element, with an icon when it has a value.
 */
package com.jetbrains.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.ReadAction
import com.intellij.util.Function
import org.jetbrains.concurrency.AsyncFunction
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue

class GlobalVariablesHolderVariablesLoaderLoadThenAsync(private val outer: GlobalVariablesHolderVariablesLoader1) : AsyncFunction<Any?, Any?> {
  override fun `fun`(param: Any?): Promise<Any?> {
    val value = (param as EvaluateResult).value
    // The function always resolves to true, including for a non-object result that has nothing to
    // list.
    if (value !is ObjectValue) {
      return resolvedPromise(true)
    }

    return value.getProperties().then(Function l@ { variables ->
      if (outer.viewSupport.vm != null && !variables.isEmpty()) {
        // The read action wraps the whole loop, and finally ends it even if a conversion throws.
        val token = ReadAction.start()
        try {
          for (variable in variables) {
            val name = variable.name
            val psiTypeName = VariablesHolder.backendTypeNameToPsiTypeName(variable.value)
            // The type name is always updated, but a lookup element is added only when put returns
            // null, meaning the name had no non-null mapping before, so repeated loads do not add
            // duplicate entries.
            if (outer.outer.nameToPsiTypeName.put(name, psiTypeName) == null) {
              var lookupItem = LookupElementBuilder.create(name)
              val variableValue = variable.value
              if (variableValue != null) {
                // LookupElementBuilder is immutable, keep the builder that carries the icon
                lookupItem = lookupItem.withIcon(VariableView.getIcon(variableValue))
              }
              outer.outer.lookupElements.add(lookupItem)
            }
          }
        }
        finally {
          token.finish()
        }
      }
      return@l true
    })
  }
}
