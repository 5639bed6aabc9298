/*
 * Flags calls whose callee matches DjangoFQNamesProvider.MANY_TO_MANY_MANAGER_CREATE when the
 * manager they go through belongs to an attribute declared with an intermediate argument.
 * buildVisitor stores an empty set of calls in the inspection session, and the recursive visitor
 * uses that set so each call is examined once. For a matching call, the visitor resolves the
 * manager qualifier, builds a DjangoModelApi, and scans every model class for a class attribute
 * that refers to the resolved element. If that attribute is assigned from a call carrying an
 * intermediate argument, a problem naming the intermediate is registered and recursion into that
 * call stops.
 */
package com.jetbrains.django.lang;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashSet;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoClassMembersProvider;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.django.model.modelApi.NoDjangoModuleException;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoOrmInspection extends PyInspection {
  /**
   * Session key for the set of already visited calls; buildVisitor must store the set before any
   * visit, or the assertion in isAlreadyChecked fails.
   */
  private static final Key<Set<PyCallExpression>> checkedFunctionsKey = Key.create("DjangoOrmInspection.checkedFunctions");

  @Nls
  @NotNull
  public String getDisplayName() {
    String result = DjangoBundle.message("inspection.django-orm-inspection.display-name");
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/lang/DjangoOrmInspection.getDisplayName must not return null");
    }
    return result;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly, @NotNull final LocalInspectionToolSession session) {
    if (holder == null) {
      throw new IllegalArgumentException("Argument for @NotNull parameter 'holder' of com/jetbrains/django/lang/DjangoOrmInspection.buildVisitor must not be null");
    }
    if (session == null) {
      throw new IllegalArgumentException("Argument for @NotNull parameter 'session' of com/jetbrains/django/lang/DjangoOrmInspection.buildVisitor must not be null");
    }
    // A fresh empty set for each buildVisitor call, placed before the visitor exists because
    // isAlreadyChecked requires it to be present.
    session.putUserData(checkedFunctionsKey, new HashSet<PyCallExpression>());
    DjangoOrmInspectionVisitor result = new DjangoOrmInspectionVisitor(holder, session);
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/lang/DjangoOrmInspection.buildVisitor must not return null");
    }
    return result;
  }

  private static class DjangoOrmInspectionVisitor extends PyRecursiveElementVisitor {
    @NotNull
    private final ProblemsHolder problemsHolder;
    @NotNull
    private final LocalInspectionToolSession session;

    private DjangoOrmInspectionVisitor(@NotNull final ProblemsHolder problemsHolder, @NotNull final LocalInspectionToolSession session) {
      if (problemsHolder == null) {
        throw new IllegalArgumentException("Argument for @NotNull parameter 'holder' of com/jetbrains/django/lang/DjangoOrmInspection$DjangoOrmInspectionVisitor.<init> must not be null");
      }
      if (session == null) {
        throw new IllegalArgumentException("Argument for @NotNull parameter 'session' of com/jetbrains/django/lang/DjangoOrmInspection$DjangoOrmInspectionVisitor.<init> must not be null");
      }
      this.problemsHolder = problemsHolder;
      this.session = session;
    }

    /**
     * Every early exit except the reported case still calls super, so calls nested in the
     * arguments are visited too; after a report the method returns without descending.
     */
    @Override
    public void visitPyCallExpression(PyCallExpression node) {
      // A second visit to the same call node is dropped, so each call is reported at most once per
      // session.
      if (isAlreadyChecked(node)) return;

      if (!node.isCallee(DjangoFQNamesProvider.MANY_TO_MANY_MANAGER_CREATE)) {
        super.visitPyCallExpression(node);
        return;
      }
      final PyQualifiedExpression managerCallee = PyUtil.as(node.getCallee(), PyQualifiedExpression.class);
      if (managerCallee == null) {
        super.visitPyCallExpression(node);
        return;
      }
      // For x.m.f(...) the callee is x.m.f and its qualifier x.m is the manager reference that
      // must be a plain reference and resolve below.
      final PyReferenceExpression managerExpr = PyUtil.as(managerCallee.getQualifier(), PyReferenceExpression.class);
      if (managerExpr == null) {
        super.visitPyCallExpression(node);
        return;
      }
      final PsiElement managerElement = managerExpr.getReference().resolve();
      if (managerElement == null) {
        super.visitPyCallExpression(node);
        return;
      }

      final DjangoModelApi modelApi;
      // Without a Django module there is no model list, so the call is treated as ordinary and
      // recursion continues.
      try {
        modelApi = new DjangoModelApi(managerCallee);
      }
      catch (NoDjangoModuleException e) {
        super.visitPyCallExpression(node);
        return;
      }

      for (final DjangoModelClass djangoModelClass : modelApi.getModelClasses()) {
        for (final PyTargetExpression expression : djangoModelClass.getPyClass().getClassAttributes()) {
          // Only class attributes whose reference points at the same element as the manager are
          // considered; all others are skipped.
          if (!expression.getReference().isReferenceTo(managerElement)) {
            continue;
          }
          final PyAssignmentStatement assignment = PsiTreeUtil.getParentOfType(expression, PyAssignmentStatement.class);
          if (assignment == null) {
            continue;
          }
          // The attribute must be assigned from a call, because the intermediate argument is
          // looked for among that call's arguments.
          final PyCallExpression assignValue = PyUtil.as(assignment.getAssignedValue(), PyCallExpression.class);
          if (assignValue == null) {
            continue;
          }
          final PyExpression throughArg = DjangoClassMembersProvider.getIntermediateExpression(assignValue);
          if (throughArg == null) {
            continue;
          }
          // When the intermediate expression does not evaluate to a String, a localized default
          // name is used in the message instead.
          String intermediateName = PyEvaluator.evaluate(throughArg, String.class);
          if (intermediateName == null) {
            intermediateName = DjangoBundle.message("inspection.django-orm-inspection.create-m2m-interm.default-name");
          }
          // The problem covers the whole call and offers no quick fixes, and returning here skips
          // this call's children.
          problemsHolder.registerProblem(node, DjangoBundle.message("inspection.django-orm-inspection.create-m2m-interm", intermediateName), new LocalQuickFix[0]);
          return;
        }
      }
      super.visitPyCallExpression(node);
    }

    /**
     * Returns whether node was seen before and records it the first time, so the lookup and the
     * insert happen together.
     */
    private boolean isAlreadyChecked(@NotNull final PyCallExpression node) {
      if (node == null) {
        throw new IllegalArgumentException("Argument for @NotNull parameter 'node' of com/jetbrains/django/lang/DjangoOrmInspection$DjangoOrmInspectionVisitor.isAlreadyChecked must not be null");
      }
      final Set<PyCallExpression> checkedNodes = session.getUserData(checkedFunctionsKey);

      // Holds only when buildVisitor stored the set for this session.
      assert checkedNodes != null : "Data is null, set it first";

      final boolean alreadyChecked = checkedNodes.contains(node);

      if (!alreadyChecked) {
        checkedNodes.add(node);
      }

      return alreadyChecked;
    }
  }
}
