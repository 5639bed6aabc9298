package com.intellij.psi.css;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NonNls;

/**
 * Makes CSS elements from text, by parsing a throwaway stylesheet of the project.
 */
public class CssElementFactory {
  @NonNls private static final String DUMMY_FILE_NAME = "dummy.css";
  private final Project myProject;

  private CssElementFactory(Project project) {
    myProject = project;
  }

  public static CssElementFactory getInstance(Project project) {
    return new CssElementFactory(project);
  }

  /** The first ruleset of the text, which is expected to hold one. */
  public CssRuleset createRuleset(@NonNls String text) {
    final CssFile file = (CssFile)PsiFileFactory.getInstance(myProject).createFileFromText(DUMMY_FILE_NAME, CSSLanguage.INSTANCE, text);
    return file.getStylesheet().getRulesets()[0];
  }
}
