/*
 * Flags each font-family declaration outside a font-face rule whose last value child is not a
 * generic family name. Only during on-the-fly runs does it attach a fix that appends a family name
 * through a live template. buildVisitor stores the on-the-fly flag in a field that the visitor
 * reads when it registers a problem. MyLocalQuickFix fills a static list of the descriptor's
 * variants, minus "inherit", the first time one is built. applyFix then opens an editor at the end
 * of the declaration and starts a template that offers those variants, with "serif" as the
 * default.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssGenericFamilyNamePropertyValue;
import com.intellij.psi.css.impl.util.table.CssPropertyDescriptorImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssNoGenericFontNameInspection extends CssBaseInspection {
  /**
   * Each buildVisitor call overwrites this, and every visitor built by this instance reads the
   * value from the latest call.
   */
  private boolean myOnTheFly;

  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.nongeneric.fontname");
  }

  @NotNull
  @NonNls
  public String getShortName() {
    return "CssNoGenericFontName";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    myOnTheFly = isOnTheFly;
    final CssElementVisitor visitor = new CssElementVisitor() {
      public void visitCssDeclaration(final CssDeclaration cssDeclaration) {
        if (!isSuitableElement(cssDeclaration)) return;
        // A null canonical name means the property could not be resolved, so the declaration is
        // skipped.
        final String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(cssDeclaration);
        if (propertyName == null) return;

        if ("font-family".equals(propertyName)) {
          // Inside a font-face rule, font-family names the face being defined, so no generic
          // fallback is expected there.
          if (CssUtil.isInsideFontFace(cssDeclaration)) return;
          CssGenericFamilyNamePropertyValue genericFamilyNamePropertyValue = new CssGenericFamilyNamePropertyValue();

          final CssPropertyDescriptor descriptor = cssDeclaration.getDescriptor();
          // The descriptor must be the implementation class because it is later handed to the
          // quick fix, which reads its variants.
          if (!(descriptor instanceof CssPropertyDescriptorImpl)) return;
          final CssTermList termList = cssDeclaration.getValue();
          // A declaration with no value gives null here and is always reported.
          final PsiElement[] values = termList != null ? termList.getChildren() : null;
          boolean correctGenericName = false;

          if (values != null && values.length > 0) {
            // Only the last child is tested, so a list ending in a generic family passes and one
            // that merely contains it earlier is reported.
            if (genericFamilyNamePropertyValue.isValueBelongs(values[values.length-1])) correctGenericName = true;
          }

          if (!correctGenericName) {
            // The fix opens an editor and runs a template, so it is only offered on the fly. Batch
            // runs register the problem with a null fix array.
            final MyLocalQuickFix localQuickFix = myOnTheFly ? new MyLocalQuickFix(descriptor):null;
            holder.registerProblem(
              cssDeclaration,
              CssBundle.message("css.overwritten.nongeneric.fontname.message",propertyName),
              ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
              localQuickFix != null ? new LocalQuickFix[] {localQuickFix}:null
            );
          }
        }
      }
    };
    return visitor;
  }

  private static class MyLocalQuickFix implements LocalQuickFix {
    /**
     * This is static and filled only once, from the descriptor of the first fix ever built. Every
     * later instance shares it.
     */
    static Object[] myFontVariants;

    public MyLocalQuickFix(CssPropertyDescriptor descriptor) {
      if (myFontVariants == null) {
        // Constructors after the first ignore their descriptor because the cache is already set.
        Object[] values = descriptor.getAllVariants();
        List<Object> valuesList = new ArrayList<Object>();

        for(Object s:values) {
          if (!"inherit".equals(s)) valuesList.add(s);
        }
        myFontVariants = ArrayUtil.toObjectArray(valuesList);
      }
    }

    @NotNull
    public String getName() {
      return CssBundle.message("css.overwritten.nongeneric.fontname.fix.message");
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // With strict set to false, the reported element counts if it is itself a declaration.
      final CssDeclaration declarartion = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), CssDeclaration.class, false);

      if (declarartion != null && declarartion.isValid()) {
        final CssTermList value = declarartion.getValue();
        if (value == null) return;
        PsiElement[] termElements = value.getChildren();
        final TemplateManager templateManager = TemplateManager.getInstance(project);
        final Template template = templateManager.createTemplate("","");
        // A comma is inserted only when the value already has children, so an existing list gets a
        // new last entry and an empty value gets just the name.
        template.addTextSegment(termElements.length > 0 ? ",":"");
        Expression nameTestExpression;
        final TextResult defaultText = new TextResult("serif");
        nameTestExpression = new Expression() {
            // Lookup items are built once per applyFix from the static cache. LookupElement
            // entries are used as they are, and the others are wrapped as strings.
            LookupElement[] lookupItems = new LookupElement[myFontVariants.length];

            {
                int i = 0;

                for (Object s : myFontVariants) {
                    lookupItems[i++] = s instanceof LookupElement ? (LookupElement)s:LookupElementBuilder.create((String)s);
                }
            }

            public Result calculateResult(final ExpressionContext context) {
                // "serif" is the text the template variable starts with.
                return defaultText;
            }

            public Result calculateQuickResult(final ExpressionContext context) {
                return null;
            }

            public LookupElement[] calculateLookupItems(final ExpressionContext context) {
                return lookupItems;
            }
        };
        
        // The same expression supplies both the value and the default. The final true makes the
        // template stop at this variable so the user can pick a variant.
        template.addVariable("name",nameTestExpression,nameTestExpression,true);
        final FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        final PsiFile containingFile = declarartion.getContainingFile();

        if (containingFile != null) {
          // The editor is opened without focus at the declaration's end offset, and the template
          // is inserted there, after the existing value text.
          final Editor editor = fileEditorManager.openTextEditor(
            new OpenFileDescriptor(
              project,
              containingFile.getVirtualFile(),
              declarartion.getTextRange().getEndOffset()
            ),
            false
          );

          (
          new WriteCommandAction(project, containingFile) {
            // Starting the template inside a write command on the file lets it insert text as one
            // undoable change.
            protected void run(com.intellij.openapi.application.Result result) throws Throwable {
              templateManager.startTemplate(editor,template);
            }
          }
          ).execute();
        }
      }
    }

    @NotNull
    public String getFamilyName() {
      return getName();
    }
  }
}
