/*
 * Reference for a member name after a dot in a template expression, such as "name" in "user.name".
 * Its targets come from two sources. The first is the members that the Python type of the
 * preceding reference resolves for this text. The second is Python assignments found by crawling
 * up from the template's first referencing literal, whose dotted path is built by
 * getQualifierPath. resolve, resolveType and getVariants all build on these two sources: resolve
 * takes the first target and resolveType unions the targets' types.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.ref.BaseReference;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.AssignmentCollectProcessor;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements TypedReference, so a member that follows this one can ask it for a type through
 * resolveType and chain member lookups left to right.
 */
public class DjangoQualifiedMemberReference extends BaseReference implements TypedReference {
    private final DjangoMemberNameImpl memberName;

    public DjangoQualifiedMemberReference(DjangoMemberNameImpl memberName) {
        super(memberName);
        this.memberName = memberName;
    }

    @Override
    public PsiElement resolve() {
        // Returns the first target from resolveMulti, in the order it adds them, or null when
        // there are none.
        for (PsiElement e : resolveMulti())
            return e;
        return null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        // The first literal from the template's references serves as the location context for
        // completion and the starting point for the assignment crawl, and it may be null.
        final PyExpression e = getFirstLiteral();
        final ProcessingContext ctx = new ProcessingContext();
        // Sets the PyClassTypeImpl flag CTX_SUPPRESS_PARENTHESES in the context passed to each
        // type's getCompletionVariants.
        ctx.put(PyClassTypeImpl.CTX_SUPPRESS_PARENTHESES, Boolean.TRUE);

        final List<Object> variants = Lists.newArrayList();
        // Only the preceding references that can report a type add variants. Other references, and
        // null types, are skipped.
        PsiReference[] prevReferences = getPrevReferences();
        if (prevReferences != null) {
            for (PsiReference psiReference : prevReferences) {
                if (psiReference instanceof TypedReference) {
                    TypedReference variableReference = (TypedReference) psiReference;
                    final PyType type = variableReference.resolveType();
                    if (type != null) {
                        variants.addAll(Arrays.asList(type.getCompletionVariants(getElement().getText(), e, ctx)));
                    }
                }
            }
        }
        // Assignment expressions found for the qualifier path are offered as variants next to the
        // type members.
        variants.addAll(collectAssignments(memberName, e));
        return variants.toArray();
    }

    /**
     * Turns the qualifier path into a qualified name and collects matching assignments by crawling
     * up the tree from element. It returns an empty list when the path is null, meaning some
     * qualifier could not be resolved, or empty.
     */
    private Collection<PyExpression> collectAssignments(DjangoMemberNameImpl qualifier, PsiElement element) {
        List<String> path = getQualifierPath(qualifier);
        if (path != null && path.size() > 0) {
            AssignmentCollectProcessor processor = new AssignmentCollectProcessor(PyQualifiedName.fromComponents(path));
            PyResolveUtil.treeCrawlUp(processor, element);
            return processor.getResult();
        }
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public PyType resolveType() {
        // Starts as null and stays null when no target is a PyExpression or when no type can be
        // computed.
        PyType ret = null;
        final List<PsiElement> members = resolveMulti();

        for (PsiElement m : members) {
            if (m instanceof PyExpression) {
                PyExpression pe = (PyExpression) m;
                PyType memberType = pe.getType(TypeEvalContext.slow());
                if (memberType != null) {
                    // Folds the type of every target into one union. For example, targets of types
                    // A, B and A give union(union(A, B), A).
                    ret = ret == null ? memberType : PyUnionType.union(ret, memberType);
                }
            }
        }
        return ret;
    }

    /**
     * Collects all targets. Type members come first, in the order of the preceding references, and
     * matching assignments come after them.
     */
    public List<PsiElement> resolveMulti() {
        final List<PsiElement> ret = Lists.newArrayList();
        
        PsiReference[] prevReferences = getPrevReferences();
        if (prevReferences != null) {
            for (PsiReference psiReference : prevReferences) {
                if (psiReference instanceof TypedReference) {
                    TypedReference variableReference = (TypedReference) psiReference;
                    final PyType type = variableReference.resolveType();
                    if (type != null) {
                        // Looks the member up by this element's text as a read access with the
                        // default resolve context. Every rated result is added whatever its
                        // rating.
                        List<? extends RatedResolveResult> results = type.resolveMember(getElement().getText(), null, AccessDirection.READ, PyResolveContext.defaultContext());
                        if (results != null) {
                            for (RatedResolveResult r : results) {
                                ret.add(r.getElement());
                            }
                        }
                    }
                }
            }
        }

        // Keeps an assignment only if the last dot-separated suffix of its text equals this
        // member's text. For example, "ctx.user.name" matches the member "name".
        for (PyExpression item : collectAssignments(memberName, getFirstLiteral())) {
            if (PythonStringUtil.getLastSuffix(item.getText(), ".").equals(getElement().getText())) {
                ret.add(item);
            }
        }
        
        return ret;
    }
    
    @Nullable
    public PsiReference[] getPrevReferences() {
        // Relies on the tree holding the dot and the qualifier as previous siblings of this member
        // name. Without a "." sibling right before it, there is no qualifier and the result is
        // null.
        final PsiElement dot = getElement().getPrevSibling();
        if (dot != null && ".".equals(dot.getText())) {
            final PsiElement expr = dot.getPrevSibling();
            if (expr instanceof DjangoVariableReferenceImpl || expr instanceof DjangoMemberNameImpl) {
                return expr.getReferences();
            } else if (expr instanceof DjangoMemberExpressionImpl && expr.getLastChild() != null) {
                return expr.getLastChild().getReferences();
            }
        }
        return null;
    }

    public static boolean isVariableMember(DjangoMemberNameImpl memberName) {
        return getVariableReference(memberName) != null;
    }

    @Nullable
    public static DjangoVariableReferenceImpl getVariableReference(DjangoMemberNameImpl memberName) {
        // A member name that is not directly inside a member expression has no leading variable,
        // and the result is null.
        if (memberName.getParent() instanceof DjangoMemberExpressionImpl) {
            return getVariableReference((DjangoMemberExpressionImpl) memberName.getParent());
        }
        return null;
    }

    @Nullable
    public static DjangoVariableReferenceImpl getVariableReference(DjangoMemberExpressionImpl memberExpression) {

        // Walks down the leftmost child until it finds the VAR node that starts the chain. The
        // result is null if the chain starts with anything else.
        if (memberExpression.getNode().getFirstChildNode().getElementType() == DjangoTemplateElementTypes.VAR) {
            return ((DjangoVariableReferenceImpl) memberExpression.getNode().getFirstChildNode().getPsi());
        } else if (memberExpression.getNode().getFirstChildNode() instanceof DjangoMemberExpressionImpl) {
            return getVariableReference((DjangoMemberExpressionImpl)memberExpression.getNode().getFirstChildNode());
        } else {
            return null;
        }
    }

    @Nullable
    private PyExpression getFirstLiteral() {
        // Takes the first literal in the set's iteration order. The shown code does not decide
        // which element that is when there are several.
        Set<PyLiteralExpression> expressions = TemplateManager.getReferences(DjangoPsiUtil.getFile(getElement()));
        if (expressions.size() > 0) {
        	PyExpression[] arr = expressions.toArray(new PyLiteralExpression[expressions.size()]);
        	return arr[0];
        }
        return null;
    }

    /**
     * If there is no path (member not inside of member expression), empty list is returned.
     *
     * return null if at least one member prior to memberName isn't resolved into variable.
     */
    @Nullable
    public List<String> getQualifierPath(DjangoMemberNameImpl qualifier) {
        final List<String> result = Lists.newArrayList();

        PsiElement prev;
        // The walk starts from the first child of the enclosing member expression, or from the
        // field memberName itself. In the second case the loop adds nothing when the qualifier is
        // that same element.
        if (memberName.getParent() instanceof DjangoMemberExpressionImpl) {
            prev = ((DjangoMemberExpressionImpl) memberName.getParent()).getFirstChild();
        } else {
            prev = (PsiElement) memberName;
        }

        // Walks forward over siblings and stops at the qualifier, so only the parts to its left
        // end up in the path.
        while (prev != null && prev != qualifier) {
            final PsiReference r = prev.getReference();
            // If a leading variable resolves to a qualified Python expression, that expression's
            // components go into the path. For example, a variable whose value expression is
            // settings.X contributes "settings" and "X".
            if (r != null && (r instanceof VariableReference)) {
                PyExpression qualifiedExpression = ((VariableReference) r).resolveTypeValueExpression();
                if (qualifiedExpression != null && (qualifiedExpression instanceof PyQualifiedExpression)) {
                    List<String> path = PyResolveUtil.unwindQualifiersAsStrList((PyQualifiedExpression) qualifiedExpression);
                    result.addAll(path);
                } else {
                    // A variable whose value expression is missing or not qualified makes the
                    // whole path null, and collectAssignments then returns nothing.
                    return null;
                }
            } else if (!".".equals(prev.getText())) {
                result.add(prev.getText());
            }

            prev = prev.getNextSibling();
        }

        return result;
    }
}
