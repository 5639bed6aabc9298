// Stand-in for the IDE host: the HTML select-word handler
package com.intellij.codeInsight.editorActions;

public class HtmlSelectioner {
  public static void setStyleSelectioner(SelectWordUtil.Selectioner selectioner) { }
}
