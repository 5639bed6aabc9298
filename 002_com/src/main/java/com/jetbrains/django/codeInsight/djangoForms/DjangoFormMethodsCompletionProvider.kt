/*
 * Suggests clean_<field> methods when the caret follows def inside a class that is a Django form.
 * The init block registers the single provider for basic completion. The provider resolves the
 * enclosing class and a type-eval context, wraps the class as a form, and adds one method per
 * allowed field. Decisions about auto-inserting are delegated to autoInsertSingleItem.
 */
package com.jetbrains.django.codeInsight.djangoForms

import com.intellij.codeInsight.completion.AutoCompletionContext
import com.intellij.codeInsight.completion.AutoCompletionDecision
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext
import com.jetbrains.extensions.python.afterDefInMethod
import com.jetbrains.python.codeInsight.completion.addMethodToResult
import com.jetbrains.python.codeInsight.completion.autoInsertSingleItem
import com.jetbrains.python.codeInsight.completion.getPyClass
import com.jetbrains.python.codeInsight.completion.getTypeEvalContext

class DjangoFormMethodsCompletionProvider : CompletionContributor() {

  /**
   * A stateless singleton. Nothing is added when the class is not a form or getAllowedFields
   * returns null, and null fields are skipped.
   */
  private object MyCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      getPyClass(parameters)?.let { pyClass ->
        val typeEvalContext = getTypeEvalContext(parameters)
        DjangoFormWrapper.getInstanceIfForm(pyClass, typeEvalContext)?.let { form ->
           form.getAllowedFields(typeEvalContext)?.filterNotNull()?.forEach { field ->
             addMethodToResult(result, pyClass, typeEvalContext, "clean_" + field.name)
           }
        }
      }
    }
  }

  init {
    extend(CompletionType.BASIC, afterDefInMethod(PlatformPatterns.psiElement()), MyCompletionProvider)
  }

  override fun handleAutoCompletionPossibility(context: AutoCompletionContext): AutoCompletionDecision {
    return autoInsertSingleItem(context);
  }
}
