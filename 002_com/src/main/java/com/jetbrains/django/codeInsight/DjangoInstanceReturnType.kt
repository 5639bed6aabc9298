/*
 * Converts between a Django model class type and the type a query-set call returns, which is
 * either the model instance itself or a tuple of the instance and a bool.
 */
package com.jetbrains.django.codeInsight

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.impl.PyBuiltinCache
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyTupleType

enum class DjangoInstanceReturnType {
  INSTANCE,
  TUPLE;

  fun getModelTypeByReturnType(returnType: PyClassType): PyClass? {
    return when(this) {
      INSTANCE -> returnType.pyClass
      // Takes the first class-typed element of the tuple. The result is null when the return type
      // is not a tuple or has no such element.
      TUPLE -> {
        (returnType as? PyTupleType)?.elementTypes?.filterIsInstance<PyClassType>()?.firstOrNull()?.pyClass
      }
    }
  }

  fun getReturnTypeByModelType(modelType: PyClassType): PyClassType? {
    return when(this) {
      INSTANCE -> modelType
      TUPLE -> {
        val psiManager = modelType.pyClass
        // For model M this builds the tuple type (M, bool), taking bool from the builtin cache of
        // M's class.
        val types = listOf(modelType, PyBuiltinCache.getInstance(modelType.pyClass).boolType)
        PyTupleType.create(psiManager, types) as PyClassType
      }
    }
  }
}
