// Stand-in for the IDE host: a text field that completes its text from a list of variants.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JTextField;
import java.util.Collection;

public class TextFieldWithAutoCompletion<T> extends JTextField {
  private final TextFieldWithAutoCompletionListProvider<T> myProvider;

  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider, boolean showCompletionHint,
                                     String text) {
    super(text);
    myProvider = provider;
  }

  /** Completes from a list of strings. */
  public static class StringsCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
    public StringsCompletionProvider(Collection<String> variants, Icon icon) {
      super(variants);
    }

    @Override
    public String getLookupString(String item) {
      return item;
    }
  }
}
