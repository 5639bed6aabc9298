/*
 * Builds the CSS syntax tree nodes for the parser. createLeaf delegates to createCssToken, which
 * returns a CssCommentImpl for comments and a CssTokenImpl for every other token. createComposite
 * delegates to createCssComposite, which maps each composite element type to its own Css*Impl
 * class or to a shared CssElementImpl. createLazy builds the file, stylesheet and
 * declaration-block nodes straight from their text. isMyElementType tells the framework which
 * element types this factory covers.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.xml.XmlTokenImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.css.impl.CssElementTypes.*;

public class CssTreeElementFactory extends ASTFactory {
  /**
   * Leaf node for every CSS token; the token type alone decides whether the token offers
   * references.
   */
  public static class CssTokenImpl extends XmlTokenImpl {

    public CssTokenImpl(IElementType type, CharSequence text) {
      super(type, text);
    }

    @NotNull
      public PsiReference[] getReferences() {
        final IElementType elementType = getTokenType();
        // References come from providers only for identifiers, hashes, function names, url tokens
        // and quoted strings whose parent is a CssUri. For example, the string in @import
        // url("a.css") is covered, but a quoted string inside a property value is not and falls
        // back to the XmlTokenImpl references.
        if (elementType == CSS_IDENT ||
          elementType == CSS_HASH ||
          elementType == CSS_FUNCTION_TOKEN ||
          (elementType == CSS_STRING_TOKEN && (getParent() instanceof CssUri)) ||
          elementType == CSS_URL) {
          // Providers are looked up by CssTokenImpl.class, so comment tokens, being a subclass,
          // share the same key if they ever reach this branch.
          return ReferenceProvidersRegistry.getReferencesFromProviders(this, CssTreeElementFactory.CssTokenImpl.class);
        }
        return super.getReferences();
      }
  }

  /**
   * A comment token that is also a PsiComment, so comment-aware code can treat it as a comment.
   */
  private static class CssCommentImpl extends CssTokenImpl implements PsiComment {
    public CssCommentImpl(CharSequence text) {
      super(CSS_COMMENT, text);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
      // XML visitors see a comment as a plain XML token; every other visitor gets visitComment.
      if (visitor instanceof XmlElementVisitor) {
        ((XmlElementVisitor)visitor).visitXmlToken(this);
      }
      else {
        visitor.visitComment(this);
      }
    }
  }

  @NotNull
  public LeafElement createLeaf(final IElementType type, final CharSequence text) {
    final LeafElement cssToken = createCssToken(type, text);
    return cssToken;
  }

  /**
   * Static, so a token can be built without a factory instance; the only special case is
   * CSS_COMMENT.
   */
  public static LeafElement createCssToken(IElementType type, final CharSequence text) {
      if (type == CSS_COMMENT) 
        return new CssCommentImpl(text);
      return new CssTokenImpl(type, text);
  }

  @NotNull
  public CompositeElement createComposite(final IElementType type) {
    CompositeElement compositeElement = createCssComposite(type);
    return compositeElement;
  }

    /**
     * Only the three lazily parsed types listed in isMyElementType are built here; any other lazy
     * type yields null.
     */
    public LazyParseableElement createLazy(ILazyParseableElementType type, final CharSequence text) {
      if (type == CSS_FILE) {
        return new CssFileElement(text);
      }
      else if (type == CSS_STYLESHEET) {
        return new CssStylesheetImpl(text);
      }
      else if (type == CSS_DECLARATION_BLOCK) {
        return new CssBlockImpl(text);
      }

      return null;
    }

  /**
   * Returns a fresh node for every call. A composite type missing from this chain throws, so a new
   * type added to CssElementTypes must also be added here.
   */
  private static CompositeElement createCssComposite(final IElementType elementType) {
    CompositeElement composite;

    if (elementType == CSS_RULESET) {
      composite = new CssRulesetImpl();
    }
    else if (elementType == CSS_SELECTOR) {
      composite = new CssSelectorImpl();
    }
    else if (elementType == CSS_SELECTOR_LIST) {
      composite = new CssSelectorListImpl();
    }
    else if (elementType == CSS_SIMPLE_SELECTOR) {
      composite = new CssSimpleSelectorImpl();
    }
    else if (elementType == CSS_DECLARATION) {
      composite = new CssDeclarationImpl();
    }
    else if (elementType == CSS_TERM_LIST) {
      composite = new CssTermListImpl();
    }
    else if (elementType == CSS_TERM) {
      composite = new CssTermImpl();
    }
    else if (elementType == CSS_CLASS) {
      composite = new CssClassImpl();
    }
    else if (elementType == CSS_SELECTOR_SUFFIX_LIST) {
      composite = new CssSelectorSuffixListImpl();
    }
    else if (elementType == CSS_ID_SELECTOR) {
      composite = new CssIdSelectorImpl();
    }
    else if (elementType == CSS_ATTRIBUTE) {
      composite = new CssAttributeImpl();
    }
    else if (elementType == CSS_EXPRESSION) {
      composite = new CssExpressionImpl();
    }
    else if (elementType == CSS_PSEUDO_CLASS) {
      composite = new CssPseudoClassImpl();
    }
    else if (elementType == CSS_RULESET_LIST) {
      composite = new CssRulesetListImpl();
    }
    else if (elementType == CSS_IMPORT_LIST) {
      composite = new CssImportListImpl();
    }
    else if (elementType == CSS_IMPORT) {
      composite = new CssImportImpl();
    }
    else if (elementType == CSS_URI) {
      composite = new CssUriImpl();
    }
    else if (elementType == CSS_STRING) {
      composite = new CssStringImpl();
    }
    else if (elementType == CSS_MEDIUM_LIST) {
      composite = new CssMediumListImpl();
    }
    else if (elementType == CSS_MEDIA) {
      composite = new CssMediaImpl();
    }
    else if (elementType == CSS_MEDIA_QUERY) {
      composite = new CssMediaQueryImpl();
    }
    else if (elementType == CSS_ATTRIBUTE_RSIDE) {
      composite = new CssAttributeRSideImpl();
    }
    else if (elementType == CSS_PSEUDO_ELEMENT) {
      composite = new CssPseudoElementImpl();
    }
    else if (elementType == CSS_FUNCTION) {
      composite = new CssFunctionImpl();
    }
    else if (elementType == CSS_NUMBER_TERM ||
             elementType == CSS_PAGE ||
             elementType == CSS_CHARSET ||
             elementType == CSS_FONTFACE ||
             elementType == CSS_PSEUDO_PAGE ||
             elementType == CSS_BAD_AT_RULE ||
             elementType == CSS_NAMESPACE_LIST ||
             elementType == CSS_NAMESPACE ||
             elementType == CSS_BLOCK ||
             elementType == CSS_MEDIA_EXPRESSION ||
             elementType == CSS_MEDIA_EXPRESSION_LIST) {
      composite = new CssElementImpl(elementType);
    }
    else {
      // Unknown types fail fast, with the offending type named in the message.
      throw new RuntimeException("Wrong type: " + elementType);
    }

    return composite;
  }

  /**
   * Covers any CssElementType instance plus the three lazy types handled by createLazy.
   */
  public boolean isMyElementType(IElementType type) {
    return type instanceof CssElementType || type == CSS_FILE || type == CSS_STYLESHEET || type == CSS_DECLARATION_BLOCK;
  }
}
