/*
 * Injects CSS into style-like attribute values of prefixed tags from certain tag-library
 * namespaces, and injects JavaScript into CSS expression values inside a declaration. The platform
 * calls getLanguagesToInject for hosts of the classes named by elementsToInjectIn. Attribute hosts
 * go through addInlineInjector, which wraps the value's inner text in a dummy ruleset so that it
 * parses as declarations. The JavaScript language is looked up once, at construction.
 */
package com.intellij.psi.css;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssLanguageInjector implements MultiHostInjector {
  /**
   * Null when no language with the ID JavaScript is registered at construction time, which turns
   * off the expression branch.
   */
  private Language myJSLanguage;

  public CssLanguageInjector() {
    myJSLanguage = Language.findLanguageByID("JavaScript");
  }

  public void getLanguagesToInject(@NotNull MultiHostRegistrar injectionPlacesRegistrar, @NotNull PsiElement host) {
    // Hosts come from the classes listed in elementsToInjectIn and are treated as injection hosts
    // without a check.
    final PsiLanguageInjectionHost languageInjectionHost = (PsiLanguageInjectionHost) host;
    final PsiElement parent = languageInjectionHost.getParent();
    final PsiElement grandParent = parent.getParent();

    if (parent instanceof XmlAttribute && grandParent instanceof XmlTag) {
      String name = ((XmlAttribute)parent).getName();

      // Attribute names on HTML tags are lowercased before comparison; names on other tags must
      // match exactly.
      if (grandParent instanceof HtmlTag) {
        name = name.toLowerCase();
      }
      // Only prefixed tags qualify, for example <h:inputText style="...">; an unprefixed tag is
      // never injected by this branch.
      boolean namespacedTag = ((XmlTag)grandParent).getNamespacePrefix().length() > 0;
      if (
        ("style".equals(name) ||
        "errorStyle".equals(name) ||
        "infoStyle".equals(name) ||
        "warnStyle".equals(name) ||
        "fatalStyle".equals(name)) && namespacedTag
      ) {
        final String namespace = ((XmlTag)grandParent).getNamespace();

        // The style-like attributes inject CSS only for the JSF html and Struts html tag-library
        // namespaces.
        if (
          "http://java.sun.com/jsf/html".equals(namespace) ||
          "http://struts.apache.org/tags-html".equals(namespace)
        ) {
          addInlineInjector( languageInjectionHost, injectionPlacesRegistrar );
        }
      }
      else if ("cssStyle".equals(name) && namespacedTag) {
        final String namespace = ((XmlTag)grandParent).getNamespace();
        if ("http://www.springframework.org/tags/form".equals(namespace)) {
          addInlineInjector( languageInjectionHost, injectionPlacesRegistrar );
        }
      }
      else if ("inlineStyle".equals(name) && namespacedTag) {
        final String namespace = ((XmlTag)grandParent).getNamespace();
        if ("http://myfaces.apache.org/trinidad".equals(namespace) || "http://myfaces.apache.org/trinidad/html".equals(namespace)) {
          addInlineInjector( languageInjectionHost, injectionPlacesRegistrar );
        }
      }
    }

    // Example: the text expression(a+b) gives the range [11, 14), so JavaScript sees function ()
    // {\n a+b \n}. The start offset skips 11 characters without checking the prefix, and without a
    // closing parenthesis the range runs to the end of the text.
    if (host instanceof CssExpression && myJSLanguage != null && PsiTreeUtil.getParentOfType(host, CssDeclaration.class) != null) {
      @NonNls final String prefix = "function () {\n";
      @NonNls final String suffix = "\n}";
      final String text = host.getText();
      @NonNls final String start = "expression(";
      int endOffset = text.lastIndexOf(')');

      injectionPlacesRegistrar.startInjecting(myJSLanguage).
        addPlace(prefix, suffix, (PsiLanguageInjectionHost)host, new TextRange(start.length(), endOffset != -1 ? endOffset : text.length())).
        doneInjecting();
    }
  }

  private static void addInlineInjector(final PsiLanguageInjectionHost host, final MultiHostRegistrar registrar) {
    // Values shorter than two characters are skipped; the range [1, length-1) drops the first and
    // last characters, which are the quotes around the value.
    final int length = host.getTextLength();
    if (length < 2) {
      return;
    }
    if (host instanceof XmlAttributeValue) { // no injection for [<..>] and mixed tags
      // More than three children, or a template element between the quotes, means the value mixes
      // in other-language content, so no CSS is injected.
      final PsiElement[] attributes = host.getChildren();
      if (attributes.length > 3) return;
      if (attributes.length == 3 && attributes[1] instanceof OuterLanguageElement) return;
    }

    registrar
      .startInjecting(CssSupportLoader.CSS_FILE_TYPE.getLanguage())
      .addPlace("inline.style {", "}", host, new TextRange(1, length - 1))
      .doneInjecting();
  }

  @NotNull
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    @SuppressWarnings({"unchecked"})
    final List<Class<? extends PsiElement>> list = Arrays.asList(XmlAttributeValue.class, CssExpression.class);
    return list;
  }
}
