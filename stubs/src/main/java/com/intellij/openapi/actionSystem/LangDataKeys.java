// Stand-in for the IDE host: data keys of the language layer.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class LangDataKeys extends CommonDataKeys {
  public static final DataKey<Module> MODULE = DataKey.create("module");
  public static final DataKey<com.intellij.psi.PsiElement> PSI_ELEMENT = DataKey.create("psi.Element");
  public static final DataKey<com.intellij.ide.IdeView> IDE_VIEW = DataKey.create("IDEView");
}
