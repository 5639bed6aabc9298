/*
 * An application component that, when initialized, registers CSS word selection, CSS completion
 * and a quote handler for SCSS, while projectOpened only looks up the SCSS documentation provider.
 */
package org.jetbrains.plugins.scss;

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

public class SCSSSupportLoader implements ApplicationComponent {
  @NonNls private static final String SCSS_SUPPORT_LOADER = "SCSS_Support";

  /**
   * Reuses the CSS implementations: completion data and the quote handler are keyed to the SCSS
   * file type, but the selectioner is registered with no file type.
   */
  static void doApplicationLevelInitialization() {
    SelectWordUtil.registerSelectioner(new CssSelectioner());
    CompletionUtil.registerCompletionData(SCSSFileType.SCSS, new CssCompletionData());
    TypedHandler.registerQuoteHandler(SCSSFileType.SCSS, new QuoteHandler());
  }

  public void projectOpened() {
    LanguageDocumentation.INSTANCE.forLanguage(SCSSLanguage.INSTANCE);
  }

  public void projectClosed() {
  }

  @NotNull
  public String getComponentName() {
    // The fixed name SCSS_Support identifies this component.
    return SCSS_SUPPORT_LOADER;
  }

  public void initComponent() {
    doApplicationLevelInitialization();
  }

  public void disposeComponent() {
  }
}
