/*
 * Reuses the Django template commenter but wraps block comments in Jinja2's {# and #} delimiters.
 */
package com.jetbrains.jinja2;

import com.jetbrains.django.lang.template.editor.DjangoTemplateCommenter;

public class Jinja2Commenter extends DjangoTemplateCommenter {

  @Override
  public String getBlockCommentPrefix() {
    return "{#";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "#}";
  }

}
