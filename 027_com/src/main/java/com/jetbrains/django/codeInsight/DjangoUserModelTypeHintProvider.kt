/*
 * Resolves the _User placeholder in the Django auth models stub to the model named by the
 * project's AUTH_USER_MODEL setting. parseTypeHint() first needs a Django module and a reference
 * expression. isUserPlaceholder() then checks the name and the stub's module, and
 * resolveAuthModelFromLazyReference() reads the settings file, falling back to
 * django.contrib.auth.models.User.
 */
package com.jetbrains.django.codeInsight

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiElement
import com.jetbrains.django.util.DjangoCoreUtil
import com.jetbrains.python.codeInsight.typing.PyTypeHintProvider
import com.jetbrains.python.extensions.qName
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyQualifiedNameOwner
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.types.PyClassTypeImpl
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.pyi.PyiFile

/**
 * Handles the special annotation `auth.models._User` which is a type hint for `settings.AUTH_USER_MODEL`
 */
class DjangoUserModelTypeHintProvider : PyTypeHintProvider {
  override fun parseTypeHint(typeHint: PyExpression, alias: PyQualifiedNameOwner?, resolved: PsiElement, context: TypeEvalContext): Ref<PyType?>? {
    // The module is found from the type context origin when there is one, else from the resolved
    // element; null means this provider leaves the hint alone.
    val djangoModule = DjangoCoreUtil.findDjangoModule(context.origin ?: resolved) ?: return null
    if (typeHint !is PyReferenceExpression) return null

    // A placeholder whose model cannot be found gives null, not a Ref holding null.
    return if (isUserPlaceholder(typeHint)) resolveAuthModelFromLazyReference(djangoModule)?.let { Ref.create(it) } else null
  }

  private fun isUserPlaceholder(typeHint: PyReferenceExpression): Boolean {
    return typeHint.name == "_User" &&
           ((typeHint.containingFile.context ?: typeHint.containingFile) as? PyiFile)?.qName.toString() == "django.contrib.auth.models"
  }

  private fun resolveAuthModelFromLazyReference(djangoModule: Module): PyType? {
    // No settings file means no type at all, not the default User class.
    val settingsFile = DjangoCoreUtil.getSettingsFile(djangoModule)?.let { VirtualFileUtil.findPsiFile(it, djangoModule.project) } as? PyFile
                       ?: return null

    // A string value such as "accounts.Member" returns whatever model type it names, even null,
    // without reaching the fallback; a missing or non-string setting falls through to the default
    // User class.
    settingsFile.findTopLevelAttribute("AUTH_USER_MODEL")
      ?.findAssignedValue()
      ?.let { it as? PyStringLiteralExpression }
      ?.let { lazyAuthModelType ->
        return DjangoTypeProvider.getModelTypeFromStringLiteral(lazyAuthModelType)
      }

    return PyClassTypeImpl.createTypeByQName(settingsFile, "django.contrib.auth.models.User", false)
  }
}
