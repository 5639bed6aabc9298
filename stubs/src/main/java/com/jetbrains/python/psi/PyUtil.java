// Stand-in for the IDE host (the Python plug-in): Python helpers.
package com.jetbrains.python.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

public class PyUtil {
  /** Whether the class is that class or has it among its ancestors. */
  public static boolean isDescendantOf(PyClass pyClass, String superClassQName) {
    return pyClass != null && (superClassQName.equals(pyClass.getQualifiedName()) || pyClass.isSubclass(superClassQName));
  }

  /** The value of the keyword argument when it is a string literal. */
  public static String getKeywordArgumentString(PyCallExpression call, String keyword) {
    PyExpression argument = call.getKeywordArgument(keyword);
    return argument instanceof PyStringLiteralExpression ? ((PyStringLiteralExpression)argument).getStringValue() : null;
  }

  /** The dict literal's entries by their string keys (entries with other keys left out). */
  public static java.util.Map<String, PyExpression> dictValue(PyDictLiteralExpression dict) {
    java.util.Map<String, PyExpression> result = new java.util.LinkedHashMap<>();
    for (PyKeyValueExpression element : dict.getElements()) {
      String key = com.jetbrains.python.PythonStringUtil.getStringValue(element.getKey());
      if (key != null) result.put(key, element.getValue());
    }
    return result;
  }

  public static <T> T as(Object object, Class<T> aClass) {
    return aClass.isInstance(object) ? aClass.cast(object) : null;
  }

  /** Whether the element is the named symbol of the package or of a module under it. */
  public static boolean isSymbolInPackage(PyClass element, String packageName, String symbolName) {
    String qualifiedName = element.getQualifiedName();
    return symbolName.equals(element.getName()) && qualifiedName != null && qualifiedName.startsWith(packageName + ".");
  }

  /** The targets of the reference's best-ranked resolve results. */
  public static java.util.List<com.intellij.psi.PsiElement> multiResolveTopPriority(com.intellij.psi.PsiPolyVariantReference reference) {
    java.util.List<com.intellij.psi.PsiElement> result = new java.util.ArrayList<>();
    if (reference == null) return result;
    for (com.intellij.psi.ResolveResult resolveResult : reference.multiResolve(false)) {
      if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
    }
    return result;
  }

  /** The metaclass of a class of a parsed file (metaclass= among the bases, or __metaclass__), when it resolves. */
  public static PyClass getMetaClass(PyClass pyClass) {
    return com.jetbrains.python.psi.impl.PyFileImpl.findMetaClass(pyClass);
  }

  /** The file at the relative path under one of the module's content roots. */
  public static VirtualFile findInRoots(Module module, String path) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile file = root.findFileByRelativePath(path);
      if (file != null) return file;
    }
    return null;
  }

  /** The module's source roots. */
  /** The source roots of the element's module (none where it stands in no module). */
  public static java.util.List<VirtualFile> getSourceRoots(com.intellij.psi.PsiElement element) {
    Module module = com.intellij.openapi.module.ModuleUtilCore.findModuleForPsiElement(element);
    return module == null ? java.util.List.of() : getSourceRoots(module);
  }

  public static java.util.List<VirtualFile> getSourceRoots(Module module) {
    return java.util.List.of(com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getSourceRoots());
  }
}
