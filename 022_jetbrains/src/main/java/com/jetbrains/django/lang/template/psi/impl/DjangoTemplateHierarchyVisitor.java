package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.DjangoTemplateRecursiveVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Visits a template and then the templates it extends, each once: the name of an {% extends "name" %} tag is looked up
 * in the template folders of the template's module.
 */
public abstract class DjangoTemplateHierarchyVisitor extends DjangoTemplateRecursiveVisitor {
  /** The template files visited, the given one first, then up its extends chain. */
  protected final Set<PsiFile> myVisitedFiles = new LinkedHashSet<PsiFile>();

  @Override
  public void visitFile(PsiFile file) {
    if (myVisitedFiles.add(file)) {
      super.visitFile(file);
    }
  }

  @Override
  public void visitIncludeExtendsTag(DjangoIncludeExtendsTag tag) {
    super.visitIncludeExtendsTag(tag);
    DjangoTagName name = PsiTreeUtil.findChildOfType(tag, DjangoTagName.class);
    DjangoStringLiteralImpl parentName = PsiTreeUtil.findChildOfType(tag, DjangoStringLiteralImpl.class);
    if (name == null || !"extends".equals(name.getTagName()) || parentName == null) {
      return;
    }
    PsiFile parent = findTemplate(tag, StringUtil.unquoteString(parentName.getText()));
    if (parent != null) {
      parent.accept(this);
    }
  }

  /** The Django tree of the template of that name in the template folders of the tag's module, or null. */
  private static PsiFile findTemplate(DjangoIncludeExtendsTag tag, String templateName) {
    Module module = ModuleUtil.findModuleForPsiElement(tag);
    if (module == null) {
      return null;
    }
    for (VirtualFile folder : TemplatesService.getInstance(module).getTemplateFolders()) {
      VirtualFile file = folder.findFileByRelativePath(templateName);
      PsiFile psiFile = file == null ? null : PsiManager.getInstance(tag.getProject()).findFile(file);
      if (psiFile != null) {
        PsiFile template = psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
        return template != null ? template : psiFile;
      }
    }
    return null;
  }
}
