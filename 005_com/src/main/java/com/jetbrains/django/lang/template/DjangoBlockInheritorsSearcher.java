/*
 * Finds the blocks that override a given template block. The index narrows the candidates to
 * templates that contain the block's name. Each candidate is skipped unless its extends chain
 * reaches the original template, and every block with the same name in a matching template is
 * passed to the consumer. When the consumer returns false, the search stops and the method returns
 * false.
 */
package com.jetbrains.django.lang.template;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateHierarchyVisitor;

/**
 * The definitions of a block name (DjangoBlockInheritanceIndex.getItemsByName): the blocks of that name in the templates
 * that extend the block's template, directly or through others. The block-name index gives the templates to look at.
 */
public class DjangoBlockInheritorsSearcher implements QueryExecutor<PsiElement, PsiElement> {
  @Override
  public boolean execute(final PsiElement element, final Processor<? super PsiElement> consumer) {
    if (!(element instanceof DjangoBlockNameImpl)) {
      // Elements other than block names are not handled here; returning true lets the query go on
      // to any other executors.
      return true;
    }
    final String name = ((DjangoBlockNameImpl)element).getName();
    final VirtualFile baseFile = element.getContainingFile().getVirtualFile();
    final Project project = element.getProject();
    for (VirtualFile file : FileBasedIndex.getInstance().getContainingFiles(DjangoBlockInheritanceIndex.DJANGO_BLOCK_INHERITANCE_INDEX, name,
                                                                            GlobalSearchScope.projectScope(project))) {
      final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      final PsiFile template = psiFile == null ? null : DjangoTemplateLanguage.getDjangoTemplateFile(psiFile);
      // The base template itself is skipped, so its own block is never reported as an inheritor.
      if (template == null || file.equals(baseFile) || !ExtendsVisitor.extendsTemplate(template, baseFile)) {
        continue;
      }
      for (DjangoBlockNameImpl block : PsiTreeUtil.findChildrenOfType(template, DjangoBlockNameImpl.class)) {
        // findChildrenOfType searches the whole subtree, so blocks nested inside other blocks are
        // found too.
        if (name.equals(block.getName()) && !consumer.process(block)) {
          return false;
        }
      }
    }
    return true;
  }

  /** Follows a template's {% extends %} chain and tells whether it reaches the given template. */
  private static class ExtendsVisitor extends DjangoTemplateHierarchyVisitor {
    static boolean extendsTemplate(final PsiFile template, final VirtualFile base) {
      final ExtendsVisitor visitor = new ExtendsVisitor();
      template.accept(visitor);
      // Any file collected during the hierarchy walk that matches the base template counts as a
      // match.
      for (PsiFile visited : visitor.myVisitedFiles) {
        if (base.equals(visited.getVirtualFile())) {
          return true;
        }
      }
      return false;
    }
  }
}
