/*
 * Defines the LESS language as a CSS language with the "text/less" MIME type.
 */
package org.jetbrains.plugins.less;

import com.intellij.lang.css.CSSLanguage;

public class LESSLanguage extends CSSLanguage {
  public static final LESSLanguage INSTANCE = new LESSLanguage();

  private LESSLanguage() {
    super("LESS", new String[]{"text/less"});
  }
}
