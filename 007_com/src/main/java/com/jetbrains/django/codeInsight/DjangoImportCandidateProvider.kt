/*
 * Offers extra auto-import candidates for an unresolved Python name, but only when a registry flag
 * is on and the module's interpreter has Django. It looks up classes and then functions with that
 * name in the stub indexes, over the module's content and runtime scope. It keeps only elements
 * whose file lies below a site-packages directory that holds a django folder. The first match with
 * a qualified name is passed to the quick fix, imported from its module or, when the package
 * __init__ already imports that module, from the package.
 */
package com.jetbrains.django.codeInsight

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.intellij.psi.util.QualifiedName
import com.jetbrains.django.util.DjangoCoreUtil
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix
import com.jetbrains.python.codeInsight.imports.PyImportCandidateProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyQualifiedNameOwner
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.stubs.PyClassNameIndex
import com.jetbrains.python.psi.stubs.PyFunctionNameIndex
import com.jetbrains.python.sdk.legacy.PythonSdkUtil

class DjangoImportCandidateProvider : PyImportCandidateProvider {
  override fun addImportCandidates(reference: PsiReference?, name: String?, quickFix: AutoImportQuickFix?) {
    // The flag defaults to false, so no candidates are added unless it is switched on.
    if (!Registry.`is`("django.separate.imports", false)) return

    // The interface passes nullable arguments, and any null stops the lookup.
    if (reference == null || name == null || quickFix == null) return
    val module = ModuleUtilCore.findModuleForPsiElement(reference.element) ?: return
    // Without an SDK home path there is no interpreter to check for Django, so nothing is added.
    val interpreterPath = getInterpreterPath(module) ?: return
    if (!DjangoCoreUtil.isDjangoAvailable(module, interpreterPath)) return

    // Each call adds at most one candidate, classes before functions.
    addElementsByType(module, name, quickFix, PyClassNameIndex.KEY, PyClass::class.java)
    addElementsByType(module, name, quickFix, PyFunctionNameIndex.KEY, PyFunction::class.java)
  }

  private fun <T : PsiNamedElement> addElementsByType(module: Module, name: String, quickFix: AutoImportQuickFix,
                                                      key: StubIndexKey<String, T>, requiredClass: Class<T>) {
    // Only the first indexed match that has a qualified name is used, and later matches are
    // dropped.
    val element = findElementByName(module, name, key, requiredClass).firstOrNull { it is PyQualifiedNameOwner } ?: return
    val qualifiedName = (element as? PyQualifiedNameOwner)?.qualifiedName ?: return
    // For example, "django.db.models.base.Model" gives "django.db.models.base".
    val fileQName = QualifiedName.fromDottedString(qualifiedName).removeLastComponent()

    val containingPyFile = PyUtil.getContainingPyFile(element)
    // This is the package element of the directory holding the file, kept only when it is a
    // PyFile.
    val initFile = containingPyFile?.containingDirectory?.let { PyUtil.getPackageElement(it, null) as? PyFile }
    // When the package __init__ already re-exports the module, import from the package itself
    val containsInInit = initFile != null && PyPsiUtils.containsImport(initFile, fileQName.toString())
    // If __init__ imports "django.db.models.base", the import is made from "django.db.models"
    // instead.
    val packageQName = if (containsInInit) fileQName.removeLastComponent() else fileQName
    quickFix.addImport(element, element.containingFile as PsiFileSystemItem, packageQName)
  }


  private fun <T : PsiNamedElement> findElementByName(module: Module, name: String, key: StubIndexKey<String, T>,
                                                      requiredClass: Class<T>
  ): Iterable<PsiNamedElement> {
    val project = module.project
    // Searches the module's own content plus its runtime dependencies, leaving out test scope.
    return StubIndex.getElements(key, name, project, GlobalSearchScope.union(arrayOf(module.moduleContentScope,
                                                                                     GlobalSearchScope.moduleRuntimeScope(module, false))), requiredClass)
      .filter { isInsideDjangoLib(it.containingFile) }
  }

  /**
   * Returns true when any ancestor directory is named site-packages and has a django subdirectory.
   */
  private fun isInsideDjangoLib(file: PsiFile?): Boolean {
    var currentLocation = file?.virtualFile

    while (currentLocation != null) {
      // The walk begins at the file itself, which has no children, and then climbs one parent at a
      // time.
      val children = currentLocation.children
      val djangoDir = children.find { it.isDirectory && it.name == DJANGO }
      if (djangoDir != null) {
        val parent = djangoDir.parent
        // The django folder's parent is the current location, so this checks that the current
        // directory is site-packages.
        if (parent != null && parent.isDirectory && parent.name == SITE_PACKAGES) return true
      }
      currentLocation = currentLocation.parent
    }

    return false
  }

  /**
   * Returns null when the module has no Python SDK or the SDK has no home path.
   */
  private fun getInterpreterPath(module: Module): String? {
    val sdk = PythonSdkUtil.findPythonSdk(module)
    return sdk?.homePath
  }

  companion object {
    private const val DJANGO = "django"
    private const val SITE_PACKAGES = "site-packages"
  }
}
