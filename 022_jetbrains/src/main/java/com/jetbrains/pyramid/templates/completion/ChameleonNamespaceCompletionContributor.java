/*
 * Completes Chameleon attribute names such as the tal:, metal: and i18n: attributes, and the
 * "<?python" opening tag, in Chameleon template files. It finds the token just before the caret in
 * both the Chameleon and the XML trees. It rebuilds the typed prefix from the raw file text, so
 * colons, dashes, "?" and "<" count as part of it. "<?python" is offered only where no Chameleon
 * construct precedes the caret and the XML side is text, a processing-instruction target or
 * absent. Attribute names are offered when an enclosing tag or attribute, or a fallback element of
 * that kind, is found.
 */
package com.jetbrains.pyramid.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.XmlAttributeInsertHandler;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonAttribute;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChameleonNamespaceCompletionContributor extends CompletionContributor {
  /**
   * A public mutable hash set, so its entries come out in no fixed order; every entry gets the
   * same priority below.
   */
  public static final Set<String> PREDEFINED = Sets.newHashSet();
  static {
    PREDEFINED.add("tal:define");
    PREDEFINED.add("tal:switch");
    PREDEFINED.add("tal:condition");
    PREDEFINED.add("tal:repeat");
    PREDEFINED.add("tal:case");
    PREDEFINED.add("tal:content");
    PREDEFINED.add("tal:replace");
    PREDEFINED.add("tal:omit-tag");
    PREDEFINED.add("tal:attributes");
    PREDEFINED.add("tal:on-error");
    PREDEFINED.add("metal:define-macro");
    PREDEFINED.add("metal:use-macro");
    PREDEFINED.add("metal:extend-macro");
    PREDEFINED.add("metal:define-slot");
    PREDEFINED.add("metal:fill-slot");
    PREDEFINED.add("i18n:translate");
    PREDEFINED.add("i18n:domain");
    PREDEFINED.add("i18n:source");
    PREDEFINED.add("i18n:target");
    PREDEFINED.add("i18n:name");
    PREDEFINED.add("i18n:attributes");
    PREDEFINED.add("i18n:data");
  }

  /**
   * Shared by all entries here, so they rank above lookup elements that carry no priority but not
   * against each other.
   */
  private static final int KEYWORD_PRIORITY = 1;

  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    FileViewProvider viewProvider = file.getViewProvider();

    if (viewProvider instanceof ChameleonFileViewProvider) {
      PsiElement chameleonElement = viewProvider.findElementAt(parameters.getOffset() - 1, ChameleonLanguage.class);
      PsiElement xmlElement = viewProvider.findElementAt(parameters.getOffset() - 1, XMLLanguage.class);
      // The nearest enclosing XML attribute, XML tag or Chameleon attribute; it stays null when
      // none is found.
      PsiElement xmlAnchor = PsiTreeUtil.getParentOfType(xmlElement, XmlAttribute.class, XmlTag.class, ChameleonAttribute.class);
      final int offset = parameters.getOffset();
      String myPrefix = getPrefix(offset, file);
      // Entries are matched against this hand-built prefix, so typing "tal:con" keeps
      // "tal:content" in the list.
      result = result.withPrefixMatcher(myPrefix);
      // Applies only when no Chameleon token, or only plain template text, precedes the caret.
      if (chameleonElement == null || (chameleonElement.getNode().getElementType() == ChameleonTokenTypes.TEMPLATE_CHARACTERS)) {
        if (xmlElement == null || (xmlElement.getParent() instanceof XmlText || (xmlElement.getNode().getElementType() == XmlTokenType.XML_PI_TARGET))) {
          addPythonOpenTag(result);
        }
      }


      if (chameleonElement != null) {
        IElementType elementType = chameleonElement.getNode().getElementType();
        if (xmlAnchor == null) {
          // Without an XML anchor, this falls back to the previous sibling of plain template
          // characters, or otherwise to the parent of the Chameleon token.
          xmlAnchor = elementType == ChameleonTokenTypes.TEMPLATE_CHARACTERS ? chameleonElement.getPrevSibling() : chameleonElement.getParent();
        }
      }
      // The fallback above can be any kind of element, so its kind is checked again here.
      if (xmlAnchor != null && (xmlAnchor instanceof  XmlTag || xmlAnchor instanceof XmlAttribute || xmlAnchor instanceof ChameleonAttribute)) {
        for(final String tag: PREDEFINED) {
            // Each name gets the XML attribute insert handler and the shared priority.
            result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).withInsertHandler((InsertHandler) new XmlAttributeInsertHandler()), KEYWORD_PRIORITY));
        }
      }
    }
  }

  private static void addPythonOpenTag(CompletionResultSet result) {
      result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create("<?python"), KEYWORD_PRIORITY));
  }

  // Collects the characters before the caret that may form a namespaced attribute or "<?python"
  @NotNull
  private static String getPrefix(int offset, PsiFile myFile) {
    if (offset > 0) {
      offset--;
    }
    String text = myFile.getText();
    StringBuilder prefix = new StringBuilder();
    // Walks left from the character before the caret. For the text "<p tal:con" with the caret at
    // the end, it collects n, o, c, :, l, a, t, stops at the space and returns "tal:con".
    while (offset > 0 && (text.charAt(offset) == ':' || text.charAt(offset) == '-' || text.charAt(offset) == '?' || text.charAt(offset) == '<' ||
                          Character.isLetterOrDigit(text.charAt(offset)))) {
      prefix.insert(0, text.charAt(offset));
      offset--;
    }
    return prefix.toString();
  }
}
