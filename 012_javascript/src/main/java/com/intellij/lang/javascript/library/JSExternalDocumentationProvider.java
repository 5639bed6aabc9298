/*
 * Base for JavaScript external documentation providers, keeping the documentation URL given by
 * subclasses.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.documentation.ExternalDocumentationProvider;

public abstract class JSExternalDocumentationProvider implements ExternalDocumentationProvider {
  protected final String myDocUrl;

  public JSExternalDocumentationProvider(final String docUrl) {
    myDocUrl = docUrl;
  }
}
