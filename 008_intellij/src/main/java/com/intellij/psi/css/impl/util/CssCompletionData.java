/*
 * Drives code completion inside CSS tokens. The constructor registers five variants, each chosen
 * by a position filter: property and value names by default, at-keywords at an @-keyword token,
 * units after a number, media types inside a medium list, and "important" after a bad-character
 * token. The registerVariant override makes every variant case-insensitive. Each variant's insert
 * handler then adds punctuation around the accepted item, such as ":", ";" or an empty quoted
 * argument.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionVariant;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.TemplateInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.template.Template;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.filters.AndFilter;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.NotFilter;
import com.intellij.psi.filters.TrueFilter;
import com.intellij.psi.filters.position.AfterElement;
import com.intellij.psi.filters.position.LeftNeighbour;
import com.intellij.psi.filters.position.XmlTokenTypeFilter;
import com.intellij.psi.tree.IElementType;

public class CssCompletionData extends CompletionData {

  public CssCompletionData() {
    // Limits completion to CSS tokens, so no enclosing scope is searched past them.
    declareFinalScope(CssTreeElementFactory.CssTokenImpl.class);

    // AT matches @-keyword tokens, IMPORTANT matches a position whose left neighbour is a
    // BAD_CHARACTER token, and UNITS_FILTER matches a position after a number token.
    final ElementFilter AT = new XmlTokenTypeFilter(CssElementTypes.CSS_ATKEYWORD);
    final ElementFilter IMPORTANT = new LeftNeighbour(new XmlTokenTypeFilter(TokenType.BAD_CHARACTER));
    final ElementFilter UNITS_FILTER = new AfterElement(new XmlTokenTypeFilter(CssElementTypes.CSS_NUMBER));

    CompletionVariant variant;

    // Default variant for properties and values; it excludes the at-keyword, important and unit
    // positions, which have their own variants below.
    variant = new CompletionVariant(new AndFilter(new ElementFilter[]{new NotFilter(AT), new NotFilter(IMPORTANT), new NotFilter(UNITS_FILTER)}));
    variant.includeScopeClass(CssTreeElementFactory.CssTokenImpl.class, true);
    variant.addCompletionFilter(TrueFilter.INSTANCE);
    variant.setInsertHandler(new CssPropertyOrValueInsertHandler());
    registerVariant(variant);

    variant = new CompletionVariant(new AndFilter(AT, new NotFilter(IMPORTANT)));
    variant.includeScopeClass(CssTreeElementFactory.CssTokenImpl.class, true);
    variant.addCompletionFilter(TrueFilter.INSTANCE, TailType.NONE);
    variant.addCompletion(new AtKeywordVariantGetter());
    variant.setInsertHandler(new CssKeywordInsertHandler());
    registerVariant(variant);

    // Units are offered right after a number, but not at an @-keyword or an important position.
    variant = new CompletionVariant(new AndFilter(new ElementFilter[]{UNITS_FILTER, new NotFilter(AT), new NotFilter(IMPORTANT)}));
    variant.includeScopeClass(CssTreeElementFactory.CssTokenImpl.class, true);
    variant.addCompletionFilter(TrueFilter.INSTANCE, TailType.UNKNOWN);
    variant.addCompletion(new UnitsVariantGetter());
    variant.setInsertHandler(new CssKeywordInsertHandler());
    registerVariant(variant);

    // Media types are offered wherever MediumListFilter accepts, without the exclusions used by
    // the other variants.
    variant = new CompletionVariant(new MediumListFilter());
    variant.includeScopeClass(CssTreeElementFactory.CssTokenImpl.class, true);
    variant.addCompletionFilter(TrueFilter.INSTANCE, TailType.NONE);
    variant.addCompletion(new MediaTypeVariantGetter());
    variant.setInsertHandler(new CssImportantInsertHandler());
    registerVariant(variant);

    variant = new CompletionVariant(IMPORTANT);
    variant.includeScopeClass(CssTreeElementFactory.CssTokenImpl.class, true);
    variant.addCompletionFilter(TrueFilter.INSTANCE, TailType.NONE);
    // The only completion at this position is the literal word "important".
    variant.addCompletion(new String[]{"important"});
    variant.setInsertHandler(new CssImportantInsertHandler());
    registerVariant(variant);
  }

  public String findPrefix(PsiElement insertedElement, int offset) {
    final String referencePrefix = getReferencePrefix(insertedElement, offset);
    if (referencePrefix != null) return referencePrefix;
    // Used only when no reference supplies a prefix.
    final String prefix = findPrefixDefault(insertedElement, offset, StandardPatterns.character().oneOf('"', '\'', '#'));
    // A prefix ending in "/" is reset. For example, "img/" in url(img/ becomes "", so names in the
    // folder are matched from their start.
    if (prefix.endsWith("/")) {
      return "";
    }
    return prefix;
  }

  private static class MediumListFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      // Walks up from the context. A medium list accepts, but a media-expression list reached
      // first rejects, so media types are not offered inside a media expression.
      for (PsiElement cur = context; cur != null; cur = cur.getParent()) {
        IElementType elementType = cur.getNode().getElementType();
        if (elementType == CssElementTypes.CSS_MEDIUM_LIST) return true;
        if (elementType == CssElementTypes.CSS_MEDIA_EXPRESSION_LIST) return false;
      }
      return false;
    }

    public boolean isClassAcceptable(Class hintClass) {
      return false;
    }
  }

  @Override
  public void registerVariant(CompletionVariant variant) {
    super.registerVariant(variant);
    // Runs for every variant the constructor registers, so all CSS completion matching ignores
    // case.
    variant.setCaseInsensitive(true);
  }

  static class CssPropertyOrValueInsertHandler extends TemplateInsertHandler {
    public void handleInsert(InsertionContext context, LookupElement item) {
      boolean firstTimeTemplateInsert = false;

      // For templates, nothing happens without write access. The first expansion is detected by
      // the missing EXPANDED_TEMPLATE_ATTR, and in that case the handler returns right after the
      // template is inserted, adding no punctuation.
      if (item.getObject() instanceof Template) {
        if (!ApplicationManager.getApplication().isWriteAccessAllowed()) return;
        if (((LookupItem)item).getAttribute(EXPANDED_TEMPLATE_ATTR) == null) {
          firstTimeTemplateInsert = true;
        }
      }

      super.handleInsert(context, item);
      if (firstTimeTemplateInsert) return;

      final PsiElement place = context.getFile().findElementAt(context.getStartOffset());
      String stringToInsert = "";
      // After a property name, ":" is added unless the next sibling already is ":".
      if (CssUtil.isCssDeclaration(place)) {
        final PsiElement next = place.getNextSibling();
        if (next == null || !next.getText().equals(":")) stringToInsert = ":";
      } else {
        // For a value of a single-valued property, ";" is added only when the declaration is not
        // already followed by ";", the place is not a string token, and the caret is at or past
        // the declaration's end. Completing "color: re" to "red" thus gives "red;".
        final CssDeclaration declaration = CssUtil.getDeclaration(place);
        final CssPropertyDescriptor descriptor = declaration != null ? declaration.getDescriptor() : null;
        if (descriptor != null && !descriptor.isMultiValueProperty()) {
          assert place != null;
          final PsiElement next = declaration.getNextSibling();
          if (next == null || !next.getText().equals(";")) {
            final ASTNode node = place.getNode();
            if ((node == null || CssElementTypes.CSS_STRING_TOKEN != node.getElementType()) &&
                        context.getEditor().getCaretModel().getOffset() >= declaration.getTextOffset() + declaration.getTextLength())
            stringToInsert = ";";
          }
        }
      }

      // The added text goes in at the caret, and the caret then moves past it.
      if (stringToInsert.length() > 0) {
        final Editor editor = context.getEditor();
        int offset = editor.getCaretModel().getOffset();
        editor.getDocument().insertString(offset, stringToInsert);
        editor.getCaretModel().moveToOffset(offset + stringToInsert.length());
      }
    }
  }

  static class CssKeywordInsertHandler extends TemplateInsertHandler {
    public void handleInsert(InsertionContext context, LookupElement item) {
      super.handleInsert(context, item);
      if (item.getObject() instanceof String) {
        final Editor editor = context.getEditor();
        int offset = editor.getCaretModel().getOffset();
        // String items get a space, an empty quoted string and ";" appended. The caret moves 2
        // characters, so it lands between the quotes; for example, @import becomes @import "|";.
        editor.getDocument().insertString(offset, " \"\";");
        editor.getCaretModel().moveToOffset(offset + 2);
      }
    }
  }

  static class CssImportantInsertHandler extends TemplateInsertHandler {
    public void handleInsert(InsertionContext context, LookupElement item) {
      super.handleInsert(context, item);

      final PsiElement place = context.getFile().findElementAt(context.getStartOffset());
      // Adds ";" only when the place lies in a declaration that is not already followed by ";";
      // elsewhere the handler adds nothing.
      final CssDeclaration declaration = CssUtil.getDeclaration(place);
      if (declaration != null) {
        final PsiElement next = declaration.getNextSibling();
        if (next == null || !next.getText().equals(";")) {
          final Editor editor = context.getEditor();
          int offset = editor.getCaretModel().getOffset();
          editor.getDocument().insertString(offset, ";");
          editor.getCaretModel().moveToOffset(offset + 1);
        }
      }
    }
  }
}
