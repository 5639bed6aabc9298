/*
 * Offers code completion in Mako templates through three pattern-driven providers registered in
 * the constructor: tag names (or the name being closed after an end-tag start), the "</%doc>"
 * closer inside comments, and function names after a "namespace:" prefix. Two static helpers
 * rebuild the typed prefix from the file text where the default matcher would not fit.
 * handleAutoCompletionPossibility inserts a lone suggestion without showing the popup.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.completion.AutoCompletionContext;
import com.intellij.codeInsight.completion.AutoCompletionDecision;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.mako.MakoNames;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoCompletionContributor extends CompletionContributor {
  @NonNls
  private static final String DOC_END_TAG = "</%doc>";

  /**
   * Matches a tag-name token that does not directly follow a colon leaf, so it covers plain tag
   * names but not the part after "ns:".
   */
  public static final PsiElementPattern.Capture<PsiElement> TAG_PATTERN = 
    PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME).andNot(
        PlatformPatterns.psiElement().afterLeaf(PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON)));

  /**
   * The complement of TAG_PATTERN: a tag-name token right after a colon, handled by the function
   * provider below.
   */
  public static final PsiElementPattern.Capture<PsiElement> FUNCTION_PATTERN =
    PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME).afterLeaf(
        PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON));

  public static final PsiElementPattern.Capture<PsiElement> DOC_COMMENT =
            PlatformPatterns.psiElement().withElementType(MakoTokenTypes.COMMENT);


  public MakoCompletionContributor() {

    extend(CompletionType.BASIC, TAG_PATTERN,  new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
        final PsiElement original = parameters.getPosition();
        final PsiElement prevSibling = original.getPrevSibling();
        // Right after an end-tag start, only the name of the tag being closed is offered, and the
        // return below skips the general tag list.
        if (prevSibling != null && prevSibling.getNode().getElementType() == MakoTokenTypes.MAKO_END_TAG_START) {
          PsiElement tag = PsiTreeUtil.getParentOfType(original, MakoTagBlock.class, MakoTag.class);
          // Falls back to the parent when no enclosing tag exists. It then walks back through
          // earlier siblings until a tag, a tag block or the file is found, or the siblings run
          // out and tag becomes null.
          if (tag == null) tag = original.getParent();
          while (tag != null && !(tag instanceof PsiFile) && !(tag instanceof MakoTagBlock) && !(tag instanceof MakoTag)) {
            tag = tag.getPrevSibling();
          }
          String name = null;
          // Function tags close as "def", calls close with their qualified name, and other tags
          // and blocks close with their own name.
          if (tag instanceof MakoFunction) {
            name = "def";
          } else if (tag instanceof MakoCall) {
            name = ((MakoCall)tag).getQualifiedName();
          } else if (tag instanceof MakoTag || tag instanceof MakoTagBlock) {
            name = ((NavigatablePsiElement)tag).getName();
          }
          if (name != null) {
            result.addElement(LookupElementBuilder.create(name).withInsertHandler(new InsertHandler<LookupElement>() {
              @Override
              public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
                final Editor editor = context.getEditor();
                final CaretModel caretModel = editor.getCaretModel();
                final Document document = context.getDocument();
                final int offset = caretModel.getOffset();
                // Completes the end tag with '>' and puts the caret after it.
                document.insertString(offset, ">");
                caretModel.moveToOffset(offset + 1);
              }
            }));
          }
          return;
        }

        final PsiFile file = original.getContainingFile();
        // Outside end tags, the list is predefined tags, then default namespaces, then namespaces
        // declared as direct children of the file; getChildrenOfType gives null when there are
        // none, hence the check.
        for (String tag : MakoNames.PREDEFINED_TAGS) {
          result.addElement(LookupElementBuilder.create(tag).withIcon(PlatformIcons.XML_TAG_ICON));
        }

        for (String tag : MakoUtil.getDefaultNamespaces()) {
          result.addElement(LookupElementBuilder.create(tag));
        }
        final MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
        if (namespaces != null) {
          for (MakoNamespace namespace : namespaces) {
            final String name = namespace.getName();
            if (name != null) {
              result.addElement(LookupElementBuilder.create(name));
            }
          }
        }
      }
    });

    extend(CompletionType.BASIC, DOC_COMMENT,  new CompletionProvider<CompletionParameters>() {
       protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull  CompletionResultSet result) {
         final PsiElement original = parameters.getPosition();
         // An already closed comment gets nothing. The prefix is rebuilt with '<', '/' and '%' so
         // that typed text such as "</%d" matches "</%doc>".
         if (!original.getText().endsWith(DOC_END_TAG)) {
           result = result.withPrefixMatcher(getTagPrefix(parameters.getOffset(), original.getContainingFile()));
           result.addElement(LookupElementBuilder.create(DOC_END_TAG));
         }
       }
    });

    extend(CompletionType.BASIC, FUNCTION_PATTERN, new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull  CompletionResultSet result) {
        final PsiElement original = parameters.getPosition();
        final PsiFile file = original.getContainingFile();

        final int offset = parameters.getOffset();
        // The prefix holds only the letters and digits before the caret, so the namespace and
        // colon are not matched against function names.
        String prefix = getPrefix(offset, file);
        result = result.withPrefixMatcher(prefix);
        final ASTNode prev = original.getNode().getTreePrev();
        // The position must sit right after the colon, with the namespace name node before that;
        // otherwise nothing is offered.
        if (prev == null || prev.getElementType() != MakoTokenTypes.MAKO_COLON) return;

        final ASTNode nameSpaceName = prev.getTreePrev();
        if (nameSpaceName == null) return;

        // The self and local namespaces list the locally available functions, skipping blank
        // names.
        if ("self".equals(nameSpaceName.getText()) || "local".equals(nameSpaceName.getText())) {
          Set<String> names = MakoUtil.getAvailableLocalFunctions(original).keySet();
          for (String name : names) {
            if (!StringUtil.isEmptyOrSpaces(name)) {
              result.addElement(LookupElementBuilder.create(name).withIcon(PlatformIcons.METHOD_ICON));
            }
          }
        }

        // Imported function keys are split on ':'. A key "ns:foo" is offered as "foo" only when
        // the typed namespace is "ns". Keys without a colon, or with a blank second part, are
        // skipped.
        Set<String> names = MakoUtil.getAvailableImportedFunctions(original, true).keySet();
        for (String name : names) {
          final String[] nameParts = name.split(":"); // todo move out to a constant
          if (nameParts.length > 1 && nameParts[0].equals(nameSpaceName.getText()) && !StringUtil.isEmptyOrSpaces(nameParts[1])) {
            result.addElement(LookupElementBuilder.create(nameParts[1]).withIcon(PlatformIcons.METHOD_ICON));
          }
        }
      }
    });
  }

  /**
   * Walks left from the character before offset while it is a letter or digit, prepending each
   * one. For text ending "ns:fu" with offset at its end, it stops at ':' and returns "fu".
   */
  private static String getPrefix(int offset, PsiFile file) {
    String prefix;
    if (offset > 0) offset --;
    final String text = file.getText();
    StringBuilder builder = new StringBuilder();
    while (offset > 0 && Character.isLetterOrDigit(text.charAt(offset))) {
      builder.insert(0, text.charAt(offset));
      offset --;
    }
    prefix = builder.toString();
    return prefix;
  }
  
  /**
   * Like getPrefix, but also collects '<', '/' and '%', so "x </%d" with the caret after 'd'
   * yields "</%d".
   */
  private static String getTagPrefix(int offset, PsiFile file) {
    String prefix;
    if (offset > 0) offset --;
    final String text = file.getText();
    StringBuilder builder = new StringBuilder();
    while (offset > 0 && ((Character.isLetterOrDigit(text.charAt(offset))) || text.charAt(offset) == '<' ) || text.charAt(offset) == '/' || text.charAt(offset) == '%') {
      builder.insert(0, text.charAt(offset));
      offset --;
    }
    prefix = builder.toString();
    return prefix;
  }

  /**
   * A single candidate is inserted without a popup; zero or several candidates show the lookup.
   */
  public AutoCompletionDecision handleAutoCompletionPossibility(@NotNull AutoCompletionContext context) {
    final LookupElement[] items = context.getItems();
    if (items.length == 1) {
      return AutoCompletionDecision.insertItem(items[0]);
    }
    return AutoCompletionDecision.SHOW_LOOKUP;
  }
}
