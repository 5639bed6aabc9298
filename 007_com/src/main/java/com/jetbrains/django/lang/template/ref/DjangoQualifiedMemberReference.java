/*
 * Resolves and completes the member name after a dot in a template expression. getVariants
 * resolves each earlier typed reference to a Python type and asks that type for variants at the
 * expression from getExpressionHook. When the module uses Django templates, it drops names that
 * start with an underscore, then adds attributes assigned in the template. The static helpers find
 * the variable that a member expression starts from.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.jinja.ref.Jinja2TemplateMemberReferenceBase;
import com.intellij.jinja.ref.TypedReference;
import com.intellij.jinja.template.DjangoTemplateLanguage;
import com.intellij.jinja.template.psi.Jinja2TemplateElementTypes;
import com.intellij.jinja.template.psi.impl.Jinja2MemberExpressionImpl;
import com.intellij.jinja.template.psi.impl.Jinja2MemberNameImpl;
import com.intellij.jinja.template.psi.impl.Jinja2VariableReferenceImpl;
import com.intellij.jinja.util.Jinja2PsiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.template.lang.core.templateLanguages.TemplatesService;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoQualifiedMemberReference extends Jinja2TemplateMemberReferenceBase {

  /**
   * Kept with its concrete type so that getVariants can pass it to the member-specific calls.
   */
  @NotNull
  private final Jinja2MemberNameImpl myMember;

  public DjangoQualifiedMemberReference(@NotNull Jinja2MemberNameImpl member) {
    super(member);
    myMember = member;
  }

  @Override
  public Object @NotNull [] getVariants() {
    // The context is built from the original file, because completion may run on a copy of the
    // element.
    TypeEvalContext typeEvalContext = TypeEvalContext.codeCompletion(myElement.getProject(), CompletionUtil.getOriginalOrSelf(myElement).getContainingFile());
    PsiElement expr = getExpressionHook(typeEvalContext);
    final ProcessingContext processingContext = new ProcessingContext();
    // Asks the Python types to leave parentheses off the names they complete.
    processingContext.put(PyClassTypeImpl.CTX_SUPPRESS_PARENTHESES, Boolean.TRUE);
    boolean djangoTemplates = isDjangoTemplates(myMember);
    final List<Object> res = new ArrayList<>();

    // When this is null, only assigned attributes are offered; a reference that is not typed, or
    // whose type resolves to null, adds nothing.
    final PsiReference[] prevReferences = getPrevReferences();
    if (prevReferences != null) {
      for (final PsiReference reference : prevReferences) {
        if (reference instanceof TypedReference typedReference) {
          final PyType type = typedReference.resolveType(typeEvalContext);
          if (type != null) {
            // Variants come from the type of the preceding reference, using this element's text
            // and the hook expression.
            Object[] vars = type.getCompletionVariants(getElement().getText(), expr, processingContext);
            if (djangoTemplates) {
              // hide lookup elements whose names start with an underscore
              vars = Arrays.stream(vars).filter(o -> !(o instanceof LookupElement) || !((LookupElement) o).getLookupString().startsWith("_")).toArray();
            }
            res.addAll(Arrays.asList(vars));
          }
        }
      }
    }

    // Added after the filter, so these names are offered even when they start with an underscore.
    res.addAll(collectAssignedAttributes(myMember, expr));
    return res.toArray();
  }

  /**
   * True only when the element belongs to a module whose configured template language is Django;
   * an element outside any module gives false.
   */
  private static boolean isDjangoTemplates(@NotNull PsiElement anchor) {
    Module module = ModuleUtilCore.findModuleForPsiElement(anchor);
    if (module == null) {
      return false;
    }
    return Objects.equals(TemplatesService.getInstance(module).getTemplateLanguage(), DjangoTemplateLanguage.INSTANCE);
  }

  public static boolean isVariableMember(Jinja2MemberNameImpl djangoMemberName) {
    return getVariableReference(djangoMemberName) != null;
  }

  /**
   * Only a member name whose parent is a member expression can have one; for example, in a.b the
   * name b yields the reference a.
   */
  public static @Nullable Jinja2VariableReferenceImpl getVariableReference(Jinja2MemberNameImpl djangoMemberName) {
    if (djangoMemberName.getParent() instanceof Jinja2MemberExpressionImpl memberExpression)
      return getVariableReference(memberExpression);
    return null;
  }

  /**
   * Returns the first child's PSI when that child is a VAR node, and null when neither branch
   * matches.
   */
  public static @Nullable Jinja2VariableReferenceImpl getVariableReference(Jinja2MemberExpressionImpl memberExpression) {
    if (memberExpression.getNode().getFirstChildNode().getElementType() == Jinja2TemplateElementTypes.VAR)
      return (Jinja2VariableReferenceImpl)memberExpression.getNode().getFirstChildNode().getPsi();
    if (memberExpression.getNode().getFirstChildNode() instanceof Jinja2MemberExpressionImpl)
      return getVariableReference((Jinja2MemberExpressionImpl)memberExpression.getNode().getFirstChildNode());
    return null;
  }

  /**
   * Scans the template references that DjangoTemplateManager finds for this file and returns the
   * first Python expression among them, or null if there is none.
   */
  @Override
  public @Nullable PyExpression getExpressionHook(@NotNull TypeEvalContext context) {
    for (NavigatablePsiElement psiElement : DjangoTemplateManager.getTemplateReferences(
      Jinja2PsiUtil.Companion.getFile(getElement()), PyExpression.class, context)) {
      if (psiElement instanceof PyExpression expression) {
        return expression;
      }
    }
    return null;
  }

}
