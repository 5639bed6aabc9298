// Stand-in for the IDE host: makes the nodes of the syntax tree; a language may register its own (com.intellij.lang.ast.factory).
package com.intellij.lang;

import com.intellij.idea.Registry;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public abstract class ASTFactory {
  private static final ASTFactory DEFAULT = new ASTFactory() { };

  public LeafElement createLeaf(IElementType type, CharSequence text) {
    return null;
  }

  public CompositeElement createComposite(IElementType type) {
    return null;
  }

  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
    return null;
  }

  private static ASTFactory factory(IElementType type) {
    for (Language language = type.getLanguage(); language != null; language = language.getBaseLanguage()) {
      for (Registry.Entry entry : Registry.entries("com.intellij.lang.ast.factory")) {
        if (language.getID().equals(entry.attributes.get("language")) && entry.instance instanceof ASTFactory) return (ASTFactory)entry.instance;
      }
    }
    return DEFAULT;
  }

  public static LeafElement leaf(IElementType type, CharSequence text) {
    LeafElement leaf = factory(type).createLeaf(type, text);
    if (leaf != null) return leaf;
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    return new LeafPsiElement(type, text);
  }

  public static CompositeElement composite(IElementType type) {
    CompositeElement composite = factory(type).createComposite(type);
    return composite != null ? composite : new CompositeElement(type);
  }

  public static LazyParseableElement lazy(ILazyParseableElementType type, CharSequence text) {
    LazyParseableElement lazy = factory(type).createLazy(type, text);
    if (lazy != null) return lazy;
    return type instanceof IFileElementType ? new FileElement(type, text) : new LazyParseableElement(type, text);
  }
}
