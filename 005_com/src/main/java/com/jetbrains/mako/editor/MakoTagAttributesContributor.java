/*
 * Completes attribute names inside Mako tags. The provider finds the tag's name and collects the
 * attribute names already written. For tags listed in TAG_TO_ATTRIBUTES it offers the listed names
 * that are still missing. For other tags it resolves the enclosing call and offers the parameter
 * names of the Python functions it resolves to. Every item uses AttributeInsertHandler, which adds
 * an empty quoted value when needed and puts the caret between the quotes.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.google.common.collect.Maps.newHashMap;
import static com.google.common.collect.Sets.newHashSet;
import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.or;

public class MakoTagAttributesContributor extends CompletionContributor {
  /**
   * The first branch matches an attribute-name token. The second lets completion fire at blank
   * spots inside an open tag or tag block, and the andNot stops it from firing anywhere within an
   * existing attribute.
   */
  public static final ElementPattern<PsiElement> TAG_ATTRIBUTE_PATTERN = or(
    psiElement().withElementType(MakoTokenTypes.ATTR_NAME),
    psiElement().inside(psiElement().withElementType(TokenSet.create(MakoElementTypes.OPEN_TAG, MakoElementTypes.TAG_BLOCK))).andNot(psiElement().inside(psiElement().withElementType(MakoElementTypes.TAG_ATTRIBUTE)))
  );

  /**
   * Keys are tag names, plus the keys "def" and "namespace" that the provider sets itself. An
   * empty array, as for doc, still counts as a hit, so nothing is offered and the call fallback is
   * skipped.
   */
  public static final Map<String, String[]> TAG_TO_ATTRIBUTES = newHashMap();
  static {
    TAG_TO_ATTRIBUTES.put("page", new String[] {"args", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("include", new String[] {"file", "args"});
    TAG_TO_ATTRIBUTES.put("def", new String[] {"name", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("block", new String[] {"name", "args", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("namespace", new String[] {"import", "file", "name", "inheritable", "module"});
    TAG_TO_ATTRIBUTES.put("inherit", new String[] {"file"});
    TAG_TO_ATTRIBUTES.put("call", new String[] {"expr"});
    TAG_TO_ATTRIBUTES.put("doc", new String[] {});
    TAG_TO_ATTRIBUTES.put("text", new String[] {"filter"});
  }

  public MakoTagAttributesContributor() {
    extend(CompletionType.BASIC, TAG_ATTRIBUTE_PATTERN, new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        PsiElement position = parameters.getPosition();
        NavigatablePsiElement tag = PsiTreeUtil.getParentOfType(position, MakoTag.class, MakoTagBlock.class);
        String tagName = "";
        Set<String> existingAttrs = newHashSet();
        // A position outside any MakoTag or MakoTagBlock but inside a def function still gets the
        // def attributes. If no function encloses it either, tagName stays empty.
        if (tag == null) {
          tag = PsiTreeUtil.getParentOfType(position, MakoFunction.class);
          if (tag != null) {
            tagName = "def";
          }
        } else {
          tagName = tag.getName();
          // Namespace tags always use the "namespace" key, whatever getName returns for them.
          if (tag instanceof MakoNamespace) {
            tagName = "namespace";
          }
        }
        // When a tag block holds an opening MakoTag child, the written attributes are read from
        // that child; otherwise they are read from the tag itself.
        MakoTag makoTag = PsiTreeUtil.getChildOfType(tag, MakoTag.class);
        List<MakoTagAttribute> attributes;
        if (makoTag != null) {
          attributes = PsiTreeUtil.getChildrenOfTypeAsList(makoTag, MakoTagAttribute.class);
        } else {
          attributes = PsiTreeUtil.getChildrenOfTypeAsList(tag, MakoTagAttribute.class);
        }
        for (MakoTagAttribute attr : attributes) {
          existingAttrs.add(attr.getName());
        }
        // For example, on a block tag that already has args, the other eight block attributes are
        // offered. An empty or unlisted tagName gets null here and falls through to the call
        // branch.
        String[] attrs = TAG_TO_ATTRIBUTES.get(tagName);
        if (attrs != null) {
          for (String attr : attrs) {
            if (!existingAttrs.contains(attr)) {
              result.addElement(LookupElementBuilder.create(attr).withInsertHandler(new AttributeInsertHandler()));
            }
          }
        } else {
          // With no enclosing call there is nothing to resolve, so no names are offered.
          MakoCall call = PsiTreeUtil.getParentOfType(position, MakoCall.class);
          if (call == null) return;
          // A call can resolve to several targets, so the same parameter name may be offered once
          // for each PyFunction it resolves to.
          ResolveResult[] results = call.getReference().multiResolve(true);
          for (ResolveResult r : results) {
            PsiElement element = r.getElement();
            if (element instanceof PyFunction) {
              PyFunction pyFunction = (PyFunction)element;
              for (PyParameter parameter : pyFunction.getParameterList().getParameters()) {
                if (parameter.getName() != null) {
                  if (!existingAttrs.contains(parameter.getName())) {
                    result.addElement(LookupElementBuilder.create(parameter.getName()).withInsertHandler(new AttributeInsertHandler()));
                  }
                }
              }
            }
          }
        }
      }
    });
  }

  private class AttributeInsertHandler implements InsertHandler {
    public void handleInsert(InsertionContext context, LookupElement item) {
      final Editor editor = context.getEditor();
      final Document document = editor.getDocument();
      final int caretOffset = editor.getCaretModel().getOffset();
      final CharSequence sequence = document.getCharsSequence();

      // If =" or =' already follows the caret, nothing is inserted and the caret just moves into
      // that existing value.
      if (!CharArrayUtil.regionMatches(sequence, caretOffset, "=\"") && !CharArrayUtil.regionMatches(sequence, caretOffset, "='")) {

        final String stuff = "=\"\"";
        // Before /, >, a space, newline, tab or carriage return, only the empty value is inserted.
        // Otherwise, including at the end of the document, a trailing space is added, so name
        // followed directly by text becomes name="" text.
        if (caretOffset < document.getTextLength() && "/> \n\t\r".indexOf(document.getCharsSequence().charAt(caretOffset)) >= 0) {
          document.insertString(caretOffset, stuff);
        }
        else {
          document.insertString(caretOffset, stuff + " ");
        }
      }
      // Moving two characters past the caret skips the equals sign and the opening quote, which
      // leaves the caret inside the value.
      editor.getCaretModel().moveToOffset(caretOffset + 2);
    }
  }
}
