/*
 * Application component that plugs CSS editor helpers into LESS files. When the component starts
 * it registers a CSS word selectioner, CSS completion data and a CSS quote handler for the LESS
 * file type, so LESS files reuse CSS editing behaviour.
 */
package org.jetbrains.plugins.less;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.editorActions.SelectWordUtil;
import com.intellij.codeInsight.editorActions.TypedHandler;
import com.intellij.lang.LanguageDocumentation;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.psi.css.impl.util.CssCompletionData;
import com.intellij.psi.css.impl.util.editor.CssSelectioner;
import com.intellij.psi.css.impl.util.editor.QuoteHandler;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * LESS support initializer
 */
public class LESSSupportLoader implements ApplicationComponent {
  @NonNls private static final String LESS_SUPPORT_LOADER = "LESS_Support";

  /**
   * Each call registers new instances, so it is meant to run once, from initComponent.
   */
  static void doApplicationLevelInitialization() {
    // The selectioner is registered globally, not for the LESS file type alone.
    SelectWordUtil.registerSelectioner(new CssSelectioner());

    CompletionUtil.registerCompletionData(LESSFileType.LESS, new CssCompletionData());
    TypedHandler.registerQuoteHandler(LESSFileType.LESS, new QuoteHandler());
  }

  public void projectOpened() {
    LanguageDocumentation.INSTANCE.forLanguage(LESSLanguage.INSTANCE);
  }

  public void projectClosed() {
  }

  @NotNull
  public String getComponentName() {
    return LESS_SUPPORT_LOADER;
  }

  public void initComponent() {
    doApplicationLevelInitialization();
  }

  public void disposeComponent() {
  }
}
