/*
 * Resolves a dotted import name against regular-kind Cython sources, relative to the context's
 * foothold file, and returns null when there is no foothold.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.resolve.QualifiedNameResolveContext;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

public class CythonImportResolver implements PyImportResolver {
  @Nullable
  @Override
  public PsiElement resolveImportReference(QualifiedName name, QualifiedNameResolveContext context) {
    final PsiFile footholdFile = context.getFootholdFile();
    if (footholdFile != null) {
      // Splits off the last component: a.b.c gives prefix a.b and part c, while a single name x
      // gives a null prefix and part x.
      final QualifiedName firstPart = name.getComponentCount() == 1 ? null : name.removeLastComponent();
      final QualifiedName secondPart = QualifiedName.fromComponents(name.getLastComponent());
      final EnumSet<CythonResolveUtil.CythonFileType> kinds = EnumSet.of(CythonResolveUtil.CythonFileType.REGULAR);
      return CythonResolveUtil.getImportedElement(firstPart, secondPart, footholdFile, kinds);
    }
    return null;
  }
}
