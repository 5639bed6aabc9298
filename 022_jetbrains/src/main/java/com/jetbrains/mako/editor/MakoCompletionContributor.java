/*
 * Offers basic completion in Mako templates through three pattern-bound providers plus an
 * auto-insert rule. A tag-name token not preceded by a colon gets a closing-tag name after "</%";
 * otherwise it gets the predefined tags, the default namespaces and the namespaces declared at
 * file top level. A tag-name token after a colon gets the functions of the namespace before it,
 * and a comment token gets "</%doc>". Two static helpers scan the file text backwards from the
 * caret to build the prefix that the result set matches against. A single candidate is inserted
 * without showing the lookup.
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

import org.jetbrains.annotations.NotNull;

public class MakoCompletionContributor extends CompletionContributor {

  /**
   * Matches a tag-name token unless the leaf before it is a colon. This separates plain tag names
   * from the "namespace:function" names that FUNCTION_PATTERN handles.
   */
  public static final PsiElementPattern.Capture<PsiElement> TAG_PATTERN = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME)
    .andNot(PlatformPatterns.psiElement().afterLeaf(PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON)));

  public static final PsiElementPattern.Capture<PsiElement> FUNCTION_PATTERN = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME)
    .afterLeaf(PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON));

  /**
   * Matches any comment token; the provider then decides whether the "</%doc>" end is still
   * missing.
   */
  public static final PsiElementPattern.Capture<PsiElement> DOC_COMMENT = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.COMMENT);

  public MakoCompletionContributor() {
    extend(CompletionType.BASIC,
           TAG_PATTERN,
           new CompletionProvider<CompletionParameters>() {

             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement original = parameters.getPosition();
               PsiElement prevSibling = original.getPrevSibling();
               // A preceding end-tag-start token means the caret is on a closing tag name, so only
               // the name of the tag being closed is offered.
               if (prevSibling != null && prevSibling.getNode().getElementType() == MakoTokenTypes.MAKO_END_TAG_START) {
                 // Completing the name of a closing tag
                 PsiElement tag = PsiTreeUtil.getParentOfType(original, MakoTagBlock.class, MakoTag.class);
                 // With no enclosing tag or block, the search starts from the parent and steps
                 // back through previous siblings. It stops at a tag, a tag block or the file
                 // itself. Reaching the file leaves name null, so nothing is offered.
                 if (tag == null) {
                   tag = original.getParent();
                 }
                 while (tag != null && !(tag instanceof PsiFile) && !(tag instanceof MakoTagBlock) && !(tag instanceof MakoTag)) {
                   tag = tag.getPrevSibling();
                 }
                 // Functions are checked first so they close as "def" instead of by their own
                 // name; calls use their qualified name.
                 String name = null;
                 if (tag instanceof MakoFunction) {
                   name = "def";
                 }
                 else if (tag instanceof MakoCall) {
                   name = ((MakoCall)tag).getQualifiedName();
                 }
                 else if (tag instanceof MakoTag || tag instanceof MakoTagBlock) {
                   name = ((NavigatablePsiElement)tag).getName();
                 }

                 if (name != null) {
                   result.addElement(LookupElementBuilder
                                       .create(name)
                                       .withInsertHandler(new InsertHandler<LookupElement>() {
                                         @Override
                                         public void handleInsert(InsertionContext context, LookupElement item) {
                                           Editor editor = context.getEditor();
                                           CaretModel caretModel = editor.getCaretModel();
                                           Document document = context.getDocument();
                                           // The lookup inserts only the name, so this handler
                                           // appends ">" and moves the caret past it, completing
                                           // e.g. "</%def>".
                                           int offset = caretModel.getOffset();
                                           document.insertString(offset, ">");
                                           caretModel.moveToOffset(offset + 1);
                                         }
                                       }));
                 }
                 return;
               }
               // Not a closing tag, so every tag name that can open here is offered.
               PsiFile file = original.getContainingFile();
               for (String tag : MakoNames.PREDEFINED_TAGS) {
                 result.addElement(LookupElementBuilder.create(tag).withIcon(PlatformIcons.XML_TAG_ICON));
               }
               for (String tag : MakoUtil.getDefaultNamespaces()) {
                 result.addElement(LookupElementBuilder.create(tag));
               }
               // Only direct children of the file are searched, so namespaces nested inside other
               // elements are not offered. The call yields null when there are none.
               MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
               if (namespaces != null) {
                 for (MakoNamespace namespace : namespaces) {
                   String name = namespace.getName();
                   if (name != null) {
                     result.addElement(LookupElementBuilder.create(name));
                   }
                 }
               }
             }
           });

    // Documentation comment
    extend(CompletionType.BASIC,
           DOC_COMMENT,
           new CompletionProvider<CompletionParameters>() {
             protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement original = parameters.getPosition();
               String closingTag = "</%doc>";
               // Comment text that already ends with the closing marker needs nothing added.
               if (!original.getText().endsWith(closingTag)) {
                 // The prefix spans the typed part of the marker, e.g. "</%do". The lookup filters
                 // on it instead of the default word prefix.
                 String prefix = getTagPrefix(parameters.getOffset(), original.getContainingFile());
                 result = result.withPrefixMatcher(prefix);
                 result.addElement(LookupElementBuilder.create(closingTag));
               }
             }
           });

    // Function invocation
    extend(CompletionType.BASIC,
           FUNCTION_PATTERN,
           new CompletionProvider<CompletionParameters>() {
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement original = parameters.getPosition();
               final PsiFile file = original.getContainingFile();
               int offset = parameters.getOffset();

               // The prefix is the run of letters and digits before the caret, so the colon and
               // the namespace name are not part of what the lookup matches.
               String prefix = getPrefix(offset, file);
               result = result.withPrefixMatcher(prefix);

               ASTNode prev = original.getNode().getTreePrev();
               if (prev != null && prev.getElementType() == MakoTokenTypes.MAKO_COLON) {
                 // The node before the colon holds the namespace name, e.g. "self" in "self:".
                 ASTNode namespaceName = prev.getTreePrev();
                 if (namespaceName != null) {
                   // "self" and "local" also get this template's own functions; imported functions
                   // are still checked below.
                   if ("self".equals(namespaceName.getText()) || "local".equals(namespaceName.getText())) {
                     Set<String> names = MakoUtil.getAvailableLocalFunctions(original).keySet();
                     for (String name : names) {
                       if (!StringUtil.isEmptyOrSpaces(name)) {
                         result.addElement(LookupElementBuilder.create(name).withIcon(PlatformIcons.METHOD_ICON));
                       }
                     }
                   }
                   // Each key is split on ":". Keys whose first part equals the typed namespace
                   // are offered with that part stripped, so key "lib:header" after "lib:" gives
                   // "header".
                   Set<String> names = MakoUtil.getAvailableImportedFunctions(original, true).keySet();
                   for (String name : names) {
                     String[] nameParts = name.split(":");
                     if (nameParts.length > 1 && nameParts[0].equals(namespaceName.getText()) &&!StringUtil.isEmptyOrSpaces(nameParts[1])) {
                       result.addElement(LookupElementBuilder.create(nameParts[1]).withIcon(PlatformIcons.METHOD_ICON));
                     }
                   }
                 }
               }
             }
           });
  }

  /**
   * Scans backwards from the character before offset while it is a letter or digit, prepending
   * each one. For "ns:fo" with offset 5, it reads index 4 "o", then 3 "f", then stops at 2 ":",
   * giving "fo". The loop stops at index 0 without reading it.
   */
  private static String getPrefix(int offset, PsiFile file) {
    if (offset > 0) {
      offset--;
    }
    String text = file.getText();
    StringBuilder prefixBuilder = new StringBuilder();
    while (offset > 0 && Character.isLetterOrDigit(text.charAt(offset))) {
      prefixBuilder.insert(0, text.charAt(offset));
      offset--;
    }
    return prefixBuilder.toString();
  }

  /**
   * Same backward scan, but it also accepts "<", "/" and "%" so the partial marker is captured.
   * For text ending in a newline then "</%do", with the caret at the end, it collects "o", "d",
   * "%", "/", "<" and stops at the newline, giving "</%do".
   */
  private static String getTagPrefix(int offset, PsiFile file) {
    if (offset > 0) {
      offset--;
    }
    String text = file.getText();
    StringBuilder prefixBuilder = new StringBuilder();
    while (
      offset > 0 && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '<')|| text.charAt(offset) == '/'|| text.charAt(offset) == '%'
      )
    {
      prefixBuilder.insert(0, text.charAt(offset));
      offset--;
    }
    return prefixBuilder.toString();
  }

  @Override
  public AutoCompletionDecision handleAutoCompletionPossibility(@NotNull AutoCompletionContext context) {
    // One candidate is inserted at once; any other count shows the lookup list.
    LookupElement[] items = context.getItems();
    if (items.length == 1) {
      return AutoCompletionDecision.insertItem(items[0]);
    }
    return AutoCompletionDecision.SHOW_LOOKUP;
  }
}
