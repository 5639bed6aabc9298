/*
 * Completes code inside Django ModelForm classes. It suggests a Meta inner class when the form has
 * none, Meta attribute names that are not yet defined, and '__all__' inside a string assigned to
 * fields or localized_fields. Each step narrows down where the caret is and returns early when the
 * position doesn't fit, so the branch reached decides what is offered.
 */
package com.jetbrains.django.codeInsight.djangoForms

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.model.DjangoMeta
import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PsiQuery
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyStatementList
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.types.TypeEvalContext
import com.intellij.util.ArrayUtil

/**
 * Candidate Meta attribute names, merged into one array from FIELD_BASED_META_FIELDS,
 * META_FIELDS_DICT_FIELD_KEY and "model".
 */
private val META_FIELDS = ArrayUtil.mergeArrays(DjangoFormWrapper.FIELD_BASED_META_FIELDS, *ArrayUtil.mergeArrays(DjangoFormWrapper.META_FIELDS_DICT_FIELD_KEY, "model"))

class DjangoFormsCompletionProvider : CompletionContributor() {

  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    var parent: PyClass?

    val element = parameters.position
    val elementNode = element.node ?: return
    val context = TypeEvalContext.userInitiated(element.project, element.containingFile)

    val isIdentifier = elementNode.elementType == PyTokenTypes.IDENTIFIER
    val isSquotedString = elementNode.elementType == PyTokenTypes.SINGLE_QUOTED_STRING
    // Only identifier tokens and single-quoted string tokens are completed; any other token ends
    // the call with no suggestions.
    if (!isIdentifier && !isSquotedString)
      return

    // Looks for a class nested in another class's body around the caret and takes the outer class
    // as parent. If there is no such chain, nothing is offered.
    parent = PsiQuery(element).ancestors(PyClass::class.java).ancestors(PyStatementList::class.java).ancestors(PyClass::class.java).firstElement ?: return

    if (!NameResolverTools.isSubclass(parent, DjangoFQNamesProvider.MODEL_FORM_CLASS, context))
      return

    val meta = DjangoMeta.fromAnyClass(parent)
    // Meta is offered only when the form has none and the caret's parent is a class itself, such
    // as the name of a nested class being typed.
    if (meta == null && element.parent is PyClass)
      result.addElement(LookupElementBuilder.create("Meta").withIcon(AllIcons.Nodes.Class))


    // Everything below runs only when the caret lies inside the Meta class.
    if (meta == null || !PsiTreeUtil.isAncestor(meta.metaClass, element, true))
      return

    if (isIdentifier) { //inside Meta class
      for (attrName in META_FIELDS) {
        // Attributes already defined directly in Meta are not offered again, and the false
        // argument leaves inherited ones out of the check.
        if (meta.metaClass.findClassAttribute(attrName, false, context) == null)
          result.addElement(LookupElementBuilder.create(attrName).withIcon(AllIcons.Nodes.Field))
      }
    }
    else { //inside Meta quoted strings
      val assignment = PsiQuery(element).ancestors(PyStringLiteralExpression::class.java).ancestors(PyAssignmentStatement::class.java).firstElement ?: return
      val target = assignment.leftHandSideExpression ?: return

      //add fields='__all__' variants
      if (assignment.assignedValue !is PyStringLiteralExpression)
        return

      val targetName = target.name
      if ("fields" == targetName || "localized_fields" == targetName) {
        // '__all__' is shown bold, and ALWAYS_AUTOCOMPLETE lets it be inserted directly when it is
        // the only item.
        val lookupElement = LookupElementBuilder.create("__all__").withBoldness(true).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)
        result.addElement(lookupElement)
      }
    }
  }
}
