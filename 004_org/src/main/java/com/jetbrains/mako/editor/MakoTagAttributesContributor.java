/*
 * Completes attribute names inside Mako tags, and for tags without a known attribute list, the
 * parameter names of the Python function a call resolves to. The constructor registers one
 * provider for TAG_ATTRIBUTE_PATTERN. The provider takes the tag name from the enclosing MakoTag
 * or MakoTagBlock, forcing "namespace" for namespace blocks, or from an enclosing MakoFunction as
 * "def". It gathers the attributes already written and offers the rest from TAG_TO_ATTRIBUTES.
 * When the name has no entry, it resolves the enclosing MakoCall and offers the unused parameters
 * of each resolved PyFunction. Every suggestion uses AttributeInsertHandler, which adds ="" unless
 * a value already follows and puts the caret between the quotes.
 */
package com.jetbrains.mako.editor;

import com.google.common.collect.Maps;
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
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.StandardPatterns;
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
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Adds completions for attributes in Mako tags, def functions and def calls.
 */
public class MakoTagAttributesContributor extends CompletionContributor {
  /**
   * Matches an attribute-name token, or any position within an open tag or tag block that is not
   * inside an existing attribute, so completion fires on names and blank spots but not inside
   * values.
   */
  public static final ElementPattern<PsiElement> TAG_ATTRIBUTE_PATTERN = StandardPatterns.or(
      PlatformPatterns.psiElement().withElementType(MakoTokenTypes.ATTR_NAME),
      PlatformPatterns.psiElement()
          .inside(PlatformPatterns.psiElement().withElementType(TokenSet.create(MakoElementTypes.OPEN_TAG, MakoElementTypes.TAG_BLOCK)))
          .andNot(PlatformPatterns.psiElement().inside(PlatformPatterns.psiElement().withElementType(MakoElementTypes.TAG_ATTRIBUTE)))
  );
  /**
   * Keyed by tag name; a null lookup means the tag is unknown and sends completion down the
   * call-parameter path.
   */
  public static final Map<String, String[]> TAG_TO_ATTRIBUTES = Maps.newHashMap();


  @NonNls private static final String PAGE_TAG = "page";
  @NonNls private static final String[] PAGE_ATTRIBUTES = new String[] {
    "args", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"
  };

  @NonNls private static final String INCLUDE_TAG = "include";
  @NonNls private static final String[] INCLUDE_ATTRIBUTES = new String[] {
    "file", "args"
  };

  @NonNls private static final String DEF_TAG = "def";
  @NonNls private static final String[] DEF_ATTRIBUTES = new String[] {
    "name", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"
  };

  @NonNls private static final String BLOCK_TAG = "block";
  @NonNls private static final String[] BLOCK_ATTRIBUTES = new String[] {
    "name", "args", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"
  };

  @NonNls private static final String NAMESPACE_TAG = "namespace";
  @NonNls private static final String[] NAMESPACE_ATTRIBUTES = new String[] {
    "import", "file", "name", "inheritable", "module"
  };

  @NonNls private static final String INHERIT_TAG = "inherit";
  @NonNls private static final String[] INHERIT_ATTRIBUTES = new String[] {
    "file"
  };

  @NonNls private static final String CALL_TAG = "call";
  @NonNls private static final String[] CALL_ATTRIBUTES = new String[] {
    "expr"
  };

  @NonNls private static final String DOC_TAG = "doc";

  @NonNls private static final String TEXT_TAG = "text";
  @NonNls private static final String[] TEXT_ATTRIBUTES = new String[] {
    "filter"
  };

  static {
    TAG_TO_ATTRIBUTES.put(PAGE_TAG, PAGE_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(INCLUDE_TAG, INCLUDE_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(DEF_TAG, DEF_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(BLOCK_TAG, BLOCK_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(NAMESPACE_TAG, NAMESPACE_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(INHERIT_TAG, INHERIT_ATTRIBUTES);
    TAG_TO_ATTRIBUTES.put(CALL_TAG, CALL_ATTRIBUTES);
    // An empty array rather than no entry, so doc tags get no suggestions and also never fall back
    // to call parameters.
    TAG_TO_ATTRIBUTES.put(DOC_TAG, new String[0]);
    TAG_TO_ATTRIBUTES.put(TEXT_TAG, TEXT_ATTRIBUTES);
  }

  public MakoTagAttributesContributor() {
    extend(CompletionType.BASIC, TAG_ATTRIBUTE_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        final PsiElement original = parameters.getPosition();
        // The nearest enclosing MakoTag or MakoTagBlock wins.
        NavigatablePsiElement tagBlock = PsiTreeUtil.getParentOfType(original, MakoTag.class, MakoTagBlock.class);
        String tagName = "";
        Set<String> usedAttrs = new HashSet<String>();
        // Outside any tag, an enclosing def function is treated as a "def" tag; with neither, the
        // name stays "" and has no entry in the map.
        if (tagBlock == null) {
          tagBlock = PsiTreeUtil.getParentOfType(original, MakoFunction.class);
          if (tagBlock != null) {
            tagName = DEF_TAG;
          }
        }
        else {
          // Namespace blocks are keyed by the fixed "namespace" name rather than their own getName
          // result.
          tagName = tagBlock.getName();
          if (tagBlock instanceof MakoNamespace) {
            tagName = NAMESPACE_TAG;
          }
        }
        // Attributes may sit on a MakoTag child of the block or directly on the block itself; the
        // child tag is preferred when present.
        final MakoTag tag = PsiTreeUtil.getChildOfType(tagBlock, MakoTag.class);
        List<MakoTagAttribute> children;
        if (tag != null) {
          children = PsiTreeUtil.getChildrenOfTypeAsList(tag, MakoTagAttribute.class);
        }
        else {
          children = PsiTreeUtil.getChildrenOfTypeAsList(tagBlock, MakoTagAttribute.class);
        }
        for (MakoTagAttribute attr : children) {
          // Collected so names already written are not offered again, e.g. in <%def name="x" only
          // filter and the cache attributes remain.
          usedAttrs.add(attr.getName());
        }
        // For "include" with file already set, only "args" is offered.
        String[] attributes = TAG_TO_ATTRIBUTES.get(tagName);
        if (attributes != null) {
          for (String attr : attributes) {
            if (!usedAttrs.contains(attr)) {
              result.addElement(LookupElementBuilder.create(attr).withInsertHandler(new AttributeInsertHandler()));
            }
          }
        }
        else {
          // unknown tag: offer the parameters of the called function
          MakoCall call = PsiTreeUtil.getParentOfType(original, MakoCall.class);
          // An unknown tag outside any call has nothing to offer.
          if (call == null) {
            return;
          }
          MakoCallReference ref = call.getReference();
          // Every resolve result is examined, but only Python functions contribute; parameters
          // with a null name or an already used name are skipped.
          ResolveResult[] resolveResults = ref.multiResolve(true);
          for (ResolveResult resolved : resolveResults) {
            PsiElement resolvedElement = resolved.getElement();
            if (resolvedElement instanceof PyFunction) {
              for (PyParameter param : ((PyFunction)resolvedElement).getParameterList().getParameters()) {
                if (param.getName() != null && !usedAttrs.contains(param.getName())) {
                  result.addElement(LookupElementBuilder.create(param.getName()).withInsertHandler(new AttributeInsertHandler()));
                }
              }
            }
          }
        }
      }
    });
  }

  /**
   * Completes the attribute syntax after the inserted name and leaves the caret ready for typing
   * the value.
   */
  private static class AttributeInsertHandler implements InsertHandler {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      final Editor editor = context.getEditor();
      final Document document = editor.getDocument();
      int caretOffset = editor.getCaretModel().getOffset();
      final CharSequence chars = document.getCharsSequence();

      // If the text at the caret already starts with =" or =', nothing is inserted and the
      // existing value is kept.
      if (!CharArrayUtil.regionMatches(chars, caretOffset, "=\"") && !CharArrayUtil.regionMatches(chars, caretOffset, "='")) {
        String toInsert = "=\"\"";
        // Before '/', '>' or whitespace only ="" is inserted, giving name=""> for example;
        // otherwise, including at the end of the document, a trailing space separates it from what
        // follows.
        if (caretOffset < document.getTextLength() &&
            "/> \n\t\r".indexOf(document.getCharsSequence().charAt(caretOffset)) >= 0) {
          document.insertString(caretOffset, toInsert);
        }
        else {
          document.insertString(caretOffset, toInsert + " ");
        }
      }
      // place the caret inside the quotes
      editor.getCaretModel().moveToOffset(caretOffset + 2);
    }
  }
}
