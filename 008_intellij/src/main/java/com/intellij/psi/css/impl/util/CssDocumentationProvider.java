/*
 * Supplies CSS documentation to the IDE: quick-navigate text for class and id selectors, external
 * documentation URLs, generated documentation, and navigation targets for lookup items and links.
 * Each instance entry point first maps the element under the caret to a documentation element.
 * That is usually the identifier at the start of the enclosing declaration, selector or
 * stylesheet. Its text is then used to look up a property descriptor. When no CSS descriptor
 * answers, URL and doc requests fall back to the HTML documentation provider cached in the
 * constructor. The two static base URLs are shared by all instances, are set through the static
 * setters, and are read each time a URL is built.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.CharTable;
import com.intellij.xml.util.documentation.HtmlDocumentationProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CssDocumentationProvider implements DocumentationProvider {
  /**
   * Prefix for CSS 2.1 property help pages; the descriptor's helpRef is appended to it.
   */
  private static String baseExtDocUrl = null;
  /**
   * Prefix used for every CSS version other than 2.1.
   */
  private static String baseExtDocUrl2 = null;

  /**
   * HTML documentation provider used as the fallback for URLs, docs and navigation when no CSS
   * descriptor applies.
   */
  private final HtmlDocumentationProvider htmlProvider;

  /**
   * Registers this instance as the HTML provider's style documentation provider, then looks up and
   * caches the provider registered for the HTML language.
   */
  public CssDocumentationProvider() {
    HtmlDocumentationProvider.registerStyleDocumentationProvider(this);
    htmlProvider = (HtmlDocumentationProvider)LanguageDocumentation.INSTANCE.forLanguage(HTMLLanguage.INSTANCE);
  }

  @Nullable
  public static String getUrlFor(String descriptorText, final PsiElement context) {
    final CssPropertyDescriptor descriptor = CssDescriptorsUtil.getPropertyDescriptor(descriptorText, context);
    if (descriptor != null) return getDocumentationUrlFor(descriptor);
    return null;
  }

  @Nullable
  public static String getDocumentationUrlFor(final CssPropertyDescriptor descriptor) {
    final String helpRef = descriptor.getHelpRef();
    if (helpRef == null) return null;
    final CssPropertyDescriptor.CssVersion version = descriptor.getCssVersion();
    if (version == null) {
      return null;
    }
    final String basePath = CssPropertyDescriptor.CssVersion.CSS_2_1.equals( version ) ? baseExtDocUrl : baseExtDocUrl2;
    return basePath + helpRef;
  }

  @Nullable
  public String getQuickNavigateInfo(final PsiElement element, final PsiElement originalElement) {
    if (element instanceof CssClass || element instanceof CssIdSelector) {
      final ItemPresentation presentation = ((NavigationItem)element).getPresentation();
      String fileName = null;
      if (element.getContainingFile() != null) fileName = element.getContainingFile().getName();

      if (element instanceof CssClass) {
        return CssBundle.message(fileName == null ? "css.class.term" : "css.class.term.with.file",
                                 presentation.getPresentableText(),
                                 fileName
        );
      }
      else {
        return CssBundle.message(fileName == null ? "css.id.term" : "css.id.term.with.file",
                                 presentation.getPresentableText(),
                                 fileName
        );
      }
    }
    return null;
  }

  /**
   * Tries a CSS property URL for the documentation element's text first, resolved against the
   * original element. Only if that gives nothing does it ask the HTML provider. The list holds at
   * most one URL, and the method returns null when neither source has one.
   */
  public List<String> getUrlFor(final PsiElement element, final PsiElement originalElement) {
    final PsiElement docElement = findDocumentationElement(element);
    if (docElement != null) {
      final String url = getUrlFor(docElement.getText(), originalElement);
      if (url != null) {
        return Collections.singletonList(url);
      }
    }
    final String urlForHtml = HtmlDocumentationProvider.getUrlForHtml(element, null);
    return (urlForHtml != null) ? Collections.singletonList(urlForHtml) : null;
  }

  @Nullable
  private static PsiElement findDocumentationElement(final PsiElement element) {
    PsiElement docElement = element;
    if (!CssUtil.isCssDeclaration(element)) {
      docElement = getDocumentationElement(element);
    }
    return docElement;
  }

  @Nullable
  public static PsiElement getDocumentationElement(final PsiElement element) {
    if (element == null) return null;
    if (element instanceof CssDeclaration) {
      return getIdent(element);
    }

    final PsiElement context = element.getContext();
    PsiElement prevContext = element;
    if (context instanceof PsiFile) {
      while (prevContext.getPrevSibling() != null) prevContext = prevContext.getPrevSibling();
      return CssUtil.isIdent(prevContext) ? prevContext : null;
    }
    // Outside CSS contexts, only XML tokens are allowed to climb further.
    if (!(context instanceof CssElement) && !(element instanceof XmlToken)) return null;

    PsiElement parent = context;
    // prevContext always trails parent by one level, so its previous sibling is the node just
    // before the branch being climbed.
    while (parent != null) {
      final PsiElement prevSibling = prevContext.getPrevSibling();
      // Inside an XML attribute value, a CSS block right before the climbed branch supplies the
      // element two characters before its end. For example, a block of length 10 is searched at
      // offset 8.
      if (parent instanceof XmlAttributeValue && prevSibling instanceof CssBlock) {
        return prevSibling.findElementAt(prevSibling.getTextLength() - 2);
      }
      // The first such ancestor ends the search, even if getIdent then finds no identifier and
      // returns null.
      if (parent instanceof CssSimpleSelector || parent instanceof CssStylesheet || parent instanceof CssDeclaration) {
        return getIdent(parent);
      }
      prevContext = parent;
      parent = parent.getContext();
    }
    return null;
  }

  @Nullable
  private static PsiElement getIdent(final PsiElement declaration) {
    final PsiElement firstChild = declaration.getFirstChild();
    return CssUtil.isIdent(firstChild) ? firstChild : null;
  }

  /**
   * Uses the same order as getUrlFor: descriptor docs for the documentation element's text first,
   * then the HTML provider's docs for the original element.
   */
  public String generateDoc(final PsiElement element, final PsiElement originalElement) {
    final PsiElement docElement = findDocumentationElement(element);
    if (docElement != null) {
      final String doc = generateDoc(docElement.getText(), originalElement);
      if (doc != null) return doc;
    }

    return htmlProvider.generateDocForHtml(element);
  }

  @Nullable
  public static String generateDoc(final String descriptorText, final PsiElement context) {
    if (descriptorText == null) return null;
    final CssElementDescriptorProvider descriptorProvider = CssDescriptorsUtil.findDescriptorProvider(context);
    if (descriptorProvider != null) {
      final CssPropertyDescriptor descriptor = CssDescriptorsUtil.getPropertyDescriptor(descriptorText, context);

      if (descriptor != null) {
        return descriptor.generateDoc(context);
      }

      if (context != null) {
        return descriptorProvider.generateDocForSelector(descriptorText, context);
      }
    }
    return null;
  }

  /**
   * The lookup object's string form is the name to navigate to.
   */
  public PsiElement getDocumentationElementForLookupItem(final PsiManager psiManager, final Object object, final PsiElement element) {
    return createNavigationElement(psiManager, object.toString(), element);
  }

  @Nullable
  private PsiElement createNavigationElement(final PsiManager psiManager, final String initialText, final PsiElement originalContext) {
    String text = initialText;
    CssPropertyDescriptor descriptor = CssDescriptorsUtil.getPropertyDescriptor(text, originalContext);
    // Falls back to the original context so the provider lookup still has an element.
    PsiElement context = findDocumentationElement(originalContext);
    if (context == null) {
      context = originalContext;
    }
    final CssElementDescriptorProvider provider = CssDescriptorsUtil.findDescriptorProvider(context);

    if (provider == null) return null;

    if (descriptor == null) {
      final String textFromContext = context != null ? context.getText() : "";
      descriptor = provider.getPropertyDescriptor(textFromContext, context);
      // From here, text is the context's text rather than the initial name; both the selector
      // check and the dummy token use it.
      text = textFromContext;
    }

    if (descriptor != null) {
      // No declarations, or several, count as ambiguous, so the search continues.
      final PsiElement[] navElements = descriptor.getDeclarations(originalContext);
      if (navElements.length == 1) return navElements[0];
    }
    // Uses initialText, not the possibly replaced text.
    final PsiElement docElement = provider.getDocumentationElementForSelector(initialText, context);
    if (docElement != null) return docElement;

    // Entered only when there is no descriptor. A classic-CSS provider always takes this branch
    // and hands over to HTML navigation. Any other provider returns null when there is no context
    // or the text cannot be a selector.
    if (descriptor == null && (context == null || provider.providesClassicCss() || !provider.isPossibleSelector(text, context))) {
      if (provider.providesClassicCss()) {
        return htmlProvider.createNavigationElementHTML(psiManager, initialText, originalContext);
      }
      return null;
    }

    // Reached with a descriptor, or with a non-classic provider, a context and text that can be a
    // selector.
    return createDummyElement(text, context);
  }

  @Nullable
  static PsiElement createDummyElement(final String text, final PsiElement context) {
    final PsiFile file = (PsiFile)PsiTreeUtil.getParentOfType(context, PsiFile.class);

    if (file == null) {
      return null;
    }

    final FileElement holder = DummyHolderFactory.createHolder(context.getManager(), null).getTreeElement();
    // The text is interned in the holder's own char table before the leaf is created from it.
    final CharTable charTable = holder.getCharTable();
    final LeafElement cssToken = CssTreeElementFactory.createCssToken(CssElementTypes.CSS_IDENT, charTable.intern(text));
    // Adds the token as the holder's child, which places it in the holder's tree.
    holder.rawAddChildren(cssToken);

    // A smart pointer to the context is stored under ORIGINAL_ELEMENT_KEY so documentation code
    // can get back from the dummy token to the element it stands beside. The pointer keeps
    // tracking that element across edits.
    cssToken.putUserData(
      DocumentationManager.ORIGINAL_ELEMENT_KEY,
      SmartPointerManager.getInstance(context.getProject()).createSmartPsiElementPointer(context)
    );

    return (PsiElement)cssToken;

  }

  /**
   * Links resolve exactly like lookup items, with the link text as the name.
   */
  public PsiElement getDocumentationElementForLink(final PsiManager psiManager, final String link, final PsiElement context) {
    return createNavigationElement(psiManager, link, context);
  }

  /**
   * Sets the prefix used for CSS 2.1 help references.
   */
  public static void setBaseExtDocUrl(final String _baseExtDocUrl) {
    baseExtDocUrl = _baseExtDocUrl;
  }

  /**
   * Sets the prefix used for all other CSS versions.
   */
  public static void setBaseExtDocUrl2(final String _baseExtDocUrl) {
    baseExtDocUrl2 = _baseExtDocUrl;
  }
}
