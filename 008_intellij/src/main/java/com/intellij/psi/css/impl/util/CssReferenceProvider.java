/*
 * Supplies and caches the references for CSS elements, and decides which elements get them.
 * getReferencesByElement looks at the element's parent or kind to pick one reference (selector,
 * class or id, pseudo-class, font family, identifier) or a list of file references for import and
 * url strings. The result is stored on the element together with its text, and is rebuilt only
 * when that text changes. addFileReferences and genericAddUrlReferences strip quotes, then turn
 * absolute URLs into one UrlReference and relative paths into per-segment file references. The
 * nested CssReferenceFilter decides which elements reach this provider at all.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.css.AbstractTagUtil;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssPseudoClass;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.references.CssClassOrIdReference;
import com.intellij.psi.css.impl.util.references.CssFontFamilyReference;
import com.intellij.psi.css.impl.util.references.CssIdentifierReference;
import com.intellij.psi.css.impl.util.references.CssPseudoClassReference;
import com.intellij.psi.css.impl.util.references.CssSimpleSelectorReference;
import com.intellij.psi.css.impl.util.references.UrlReference;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.DynamicFileReferenceSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedList;
import java.util.List;

import org.intellij.images.fileTypes.ImageFileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssReferenceProvider extends PsiReferenceProvider {
  /**
   * The two keys work as a pair: the first holds the built references, the second holds the
   * element text they were built from, so the cache can be checked for staleness.
   */
  private static final Key<PsiReference[]> cachedRefsKey = Key.create("css.cached.references");
  private static final Key<String> cachedRefsTextKey = Key.create("css.cached.references.text");
  private static final FileType[] IMAGE_FILE_TYPES = { ImageFileTypeManager.getInstance().getImageFileType() };

  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // Cached references are reused only when a cached text also exists and equals the current
    // text; otherwise the whole chain below rebuilds them.
    PsiReference[] references = element.getUserData(cachedRefsKey);
    final String text = element.getText();
    
    if (references == null || !(cachedRefsTextKey.get (element) != null && cachedRefsTextKey.get(element).equals(text))) {
      PsiReference ref = null;
      List<PsiReference> list = null;
      final PsiElement parent = element.getParent();
      // Each branch below sets exactly one of ref or list, so the array built after the chain is
      // never taken from a null list.
      if (parent instanceof CssSimpleSelector) {
        final FileType fileType = element.getContainingFile().getFileType();
        // The flag passed is true except when the containing file is HTML or XHTML.
        ref = new CssSimpleSelectorReference(element, fileType != StdFileTypes.HTML && fileType != StdFileTypes.XHTML);
      } else if (parent instanceof CssClass || parent instanceof CssIdSelector) {
        FileType fileType = element.getContainingFile().getFileType();
        // Case sensitivity for class and id names comes from the containing file's type.
        ref = new CssClassOrIdReference(element, AbstractTagUtil.isCaseSensitive(fileType));
      } else if (parent instanceof CssPseudoClass) {
        ref = new CssPseudoClassReference(element);
      } else if (element instanceof CssString && element.getParent() instanceof CssImport) {
        list = new LinkedList<PsiReference>();
        addFileReferences(element, list, this, true, new FileType[]{CssSupportLoader.CSS_FILE_TYPE});
      } else if (element instanceof CssString && element.getParent() instanceof CssUri ||
              parent instanceof CssUri /*Css url*/) {
        list = new LinkedList<PsiReference>();
        addFileReferences(element, list, this, false, IMAGE_FILE_TYPES);
      } else if (element instanceof CssString) {
        ref = new CssFontFamilyReference((CssString)element);
      } else {
        ref = new CssIdentifierReference(element);
      }

      // A single reference is wrapped in a one-element array; a file-reference list may give an
      // empty array if the path was empty or skipped.
      references = ref != null? new PsiReference[] {ref} : list.toArray(new PsiReference[list.size()]);
      element.putUserData(cachedRefsKey, references);
      element.putUserData(cachedRefsTextKey, text);
    }

    assert references != null;
    return references;
  }

  /**
   * Strips a surrounding quote before resolving: for "\"img/a.png\"", index becomes 1 and text
   * becomes img/a.png, and the offset 1 keeps reference ranges aligned inside the quotes. Unquoted
   * text keeps index 0 and is used whole.
   */
  static void addFileReferences(final PsiElement element, final List<PsiReference> list, PsiReferenceProvider provider,
                                final boolean typedReference,
                                @Nullable final FileType[] suitableFileTypes) {
    String text = element.getText();
    int index = text.length() > 0 && (text.charAt (0) == '\'' || text.charAt (0) == '"')? 1:0;
    text = text.substring(index,(text.length() > index)? text.length() - index:text.length());

    // An empty path, for example from '', adds no references.
    if (text.length() > 0) {
      genericAddUrlReferences(element, text, index, typedReference, list, provider, suitableFileTypes);
    }
  }

  /**
   * Scans only the direct children of the url(...) element and returns the first CSS_URL token, or
   * null if there is none.
   */
  @Nullable private static PsiElement getFirstUrlToken(final PsiElement parent) {
    for(PsiElement elementPtr = parent.getFirstChild(); elementPtr != null; elementPtr = elementPtr.getNextSibling()) {
      if (elementPtr instanceof XmlToken && ((XmlToken)elementPtr).getTokenType() == CssElementTypes.CSS_URL) {
        return elementPtr;
      }
    }

    return null;
  }

  static void genericAddUrlReferences(final PsiElement element,
                                      final String text,
                                      final int index,
                                      final boolean typedReference,
                                      final List<PsiReference> list,
                                      final PsiReferenceProvider provider,
                                      @Nullable final FileType[] suitableFileTypes) {
    final PsiElement parent = element.getParent();
    
    if (parent instanceof CssUri) {
      // Ignore variable references: url(#{copy})
      final PsiElement urlToken = getFirstUrlToken(parent);

      // A url whose token starts with #{ is a template variable, so no file or URL reference is
      // added for it.
      if (urlToken != null && urlToken.getText().startsWith("#{")) {
        return;
      }
    }

    // Absolute, protocol-relative and data: URLs get one UrlReference; for @import it is typed to
    // CSS and the last argument is false, otherwise the type is null and the flag is true.
    if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("//") || text.startsWith("data:")) {
      list.add(new UrlReference(element, (typedReference) ? CssSupportLoader.CSS_FILE_TYPE : null, !typedReference));
    } else {
      // A relative path is split by the reference set into one reference per path segment,
      // starting at index within the element text and limited to the suitable file types.
      DynamicFileReferenceSet referenceSet = new DynamicFileReferenceSet(text, element, index,
                                                                         provider,
                                                                         true,
                                                                         suitableFileTypes);
      ContainerUtil.addAll(list, referenceSet.getAllReferences());
    }
  }

  /**
   * Gates the provider: it accepts only elements in CSS files or in files that support embedded
   * CSS, and then only certain token parents, strings, url elements and functions.
   */
  public static class CssReferenceFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      // The cast comes before any type check, so this filter assumes it only receives PSI
      // elements.
      PsiElement elementPtr = (PsiElement)element;
      final FileType fileType = elementPtr.getContainingFile().getFileType();
      final boolean cssFile = (fileType == CssSupportLoader.CSS_FILE_TYPE);

      if ( !cssFile && !CssSupportLoader.isInFileThatSupportsEmbeddedCss(elementPtr)) return false;

      if (element instanceof CssTreeElementFactory.CssTokenImpl) {
        final PsiElement parent = elementPtr.getParent();

        if (parent instanceof CssDeclaration ||
            parent instanceof CssSimpleSelector ||
            parent instanceof CssClass ||
            parent instanceof CssIdSelector ||
            parent instanceof CssPseudoClass ||
            parent instanceof CssFunction
           )
          return true;
        // Accepts a token nested one or two levels below a term list, as long as some enclosing
        // declaration exists, such as an identifier or hex color inside a property value.
        if ((parent.getParent() instanceof CssTermList ||
             parent.getParent().getParent() instanceof CssTermList) &&
             PsiTreeUtil.getParentOfType(parent,CssDeclaration.class) != null
           )
          return true; /*Term with css identifier/hex in declaration*/

        if (parent instanceof CssUri /*Css uri*/) return true;
      } else if (element instanceof CssString && isApplicableCssString((CssString)element) ||
                 element instanceof CssUri /*Css url*/) {
        return true;
      } else if (element instanceof CssFunction) {
        return true;
      }

      return false;
    }

    /**
     * Accepts every class, so filtering happens per element in isAcceptable.
     */
    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  private static boolean isApplicableCssString(final CssString string) {
    return isCssUrlString(string) || isFontFamilyPropertyValue(string);
  }

  private static boolean isFontFamilyPropertyValue(final CssString string) {
    // The search is strict, so it starts from the string's parent. Only the nearest enclosing
    // declaration's property name is checked.
    final CssDeclaration declaration = PsiTreeUtil.getParentOfType(string, CssDeclaration.class, true);

    if (declaration != null) {
      final String s = declaration.getPropertyName();
      return "font-family".equals(s) || "font".equals(s);
    }
    return false;
  }

  public static boolean isCssUrlString(final CssString string) {
    final PsiElement parent = string.getParent();
    return parent instanceof CssImport || parent instanceof CssUri;
  }
}
