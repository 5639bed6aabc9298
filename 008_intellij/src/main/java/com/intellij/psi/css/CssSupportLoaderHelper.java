/*
 * Application component that checks the plugin through the injected UltimateVerifier in its
 * constructor, then runs CssSupportLoader's application-wide CSS registration in initComponent. It
 * also supplies the zen_css live-template file as a default template set.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssSupportLoaderHelper implements ApplicationComponent, DefaultLiveTemplatesProvider {
  public CssSupportLoaderHelper(UltimateVerifier verifier) {
    PluginVerifier.verifyUltimatePlugin(verifier);
  }

  @NotNull @NonNls
  public String getComponentName() {
    return "CssSupport.LoaderHelper";
  }

  public void initComponent() {
    CssSupportLoader.doApplicationLevelInitialization();
  }

  public void disposeComponent() {
  }

  public String[] getDefaultLiveTemplateFiles() {
    return new String[]{"/liveTemplates/zen_css"};
  }

  public String[] getHiddenLiveTemplateFiles() {
    // Returns null when there are no hidden live-template files to list.
    return null;
  }
}
