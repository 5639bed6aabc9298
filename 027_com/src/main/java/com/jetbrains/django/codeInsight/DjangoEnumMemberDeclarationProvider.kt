/*
 * Supplies value types for members of Django Choices enums, where a member is written as a tuple
 * whose last item is its label. getMemberValueType() strips that label and types what remains, and
 * isLabel() decides whether the last item counts as a label, either a str or a lazy Promise.
 */
package com.jetbrains.django.codeInsight

import com.intellij.openapi.util.Ref
import com.jetbrains.python.codeInsight.stdlib.PyStdlibTypeProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyTupleExpression
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyEnumMemberDeclarationProvider
import com.jetbrains.python.psi.types.PyTupleType
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext

class DjangoEnumMemberDeclarationProvider : PyEnumMemberDeclarationProvider {

  companion object {
    private const val CHOICES_QNAME = "django.db.models.enums.Choices"
    private const val PROMISE_QNAME = "django.utils.functional.Promise"
  }

  override fun isApplicable(enumClass: PyClass, context: TypeEvalContext): Boolean {
    return enumClass.isSubclass(CHOICES_QNAME, context)
  }

  override fun getMemberValueType(enumClass: PyClass, valueExpression: PyExpression, context: TypeEvalContext): Ref<PyType>? {
    if (!isApplicable(enumClass, context)) return null

    // flattenParens makes a parenthesised tuple and a bare comma list read as the same tuple.
    val tuple = PyPsiUtils.flattenParens(valueExpression) as? PyTupleExpression ?: return null

    val elements = tuple.elements
    // A lone value, or a last item that is not a label, is not this syntax, so this provider gives
    // no type.
    if (elements.size < 2 || !isLabel(context.getType(elements.last()), context)) return null

    val valueElements = elements.dropLast(1)
    val hasMixin = PyStdlibTypeProvider.getEnumMixinValueType(enumClass, context) != null
    // With a mixin and one value left, RED = 1, "Red" types as the type of 1; otherwise the
    // remaining items form a tuple, so A = 1, 2, "Label" gives a tuple of two ints.
    val type = if (hasMixin && valueElements.size == 1) {
      context.getType(valueElements.single())
    }
    else {
      PyTupleType.create(tuple, valueElements.map { context.getType(it) })
    }
    return Ref.create(type)
  }

  private fun isLabel(type: PyType?, context: TypeEvalContext): Boolean {
    val classType = type as? PyClassType ?: return false
    val cls = classType.pyClass
    return cls.isSubclass("builtins.str", context) || cls.isSubclass(PROMISE_QNAME, context)
  }
}
