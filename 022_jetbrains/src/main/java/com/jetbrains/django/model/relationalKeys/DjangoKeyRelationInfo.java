/*
 * Extracts, from a model field assignment, the relation type and the last component of the
 * destination class name, and keeps the constructor call. The private constructor reads the call
 * through DjangoKeyCallInfo and resolves the destination, throwing UnableToParseRelationException
 * when it cannot; create turns that into null. In index mode the destination is read without
 * evaluating types or resolving references; otherwise getClassFromExpression and reference
 * resolution may be used.
 */
package com.jetbrains.django.model.relationalKeys;

import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoKeyRelationInfo {
    @NotNull
    private final String myUnqualifiedDestClassName;
    @NotNull
    private final DjangoRelationType myRelationType;
    @NotNull
    private final PyCallExpression myInitCall;

    @Nullable
    public static DjangoKeyRelationInfo create(@NotNull PyTargetExpression targetExpression, boolean indexMode) {
        try {
            return new DjangoKeyRelationInfo(targetExpression, indexMode);
        }
        catch (UnableToParseRelationException e) {
            return null;
        }
    }

    private DjangoKeyRelationInfo(@NotNull PyTargetExpression targetExpression, boolean indexMode) throws UnableToParseRelationException {
        // Only a call as the assigned value is accepted; any other value ends the parse.
        final PyCallExpression initCall = PyUtil.as(targetExpression.findAssignedValue(), PyCallExpression.class);
        if (initCall == null) {
            throw new UnableToParseRelationException("No init call");
        }

        //noinspection ConstantConditions
        final DjangoKeyCallInfo callInfo = new DjangoKeyCallInfo(initCall, indexMode);

        // By this point DjangoKeyCallInfo has already found the relation type and a destination
        // argument.
        myInitCall = initCall;
        myRelationType = callInfo.getRelationType();

        QualifiedName unqualifiedDestClassName = null;
        final PyExpression destClassExpression = callInfo.getDestClassExpression();
        if (destClassExpression instanceof PyReferenceExpression) {
            // In index mode PyPsiUtils turns the reference into a qualified name with no type
            // evaluation. Otherwise the name comes from the evaluated class type and stays null
            // when that type is not a class.
            if (indexMode) {
                unqualifiedDestClassName = PyPsiUtils.asQualifiedName(destClassExpression);
            }
            else {
                unqualifiedDestClassName = getClassFromExpression(destClassExpression);
            }
        }
        else if (destClassExpression instanceof PyStringLiteralExpression) {
            String destClassName = ((PyStringLiteralExpression) destClassExpression).getStringValue();
            // The literal self stands for the class that contains the field, taken by its
            // qualified name.
            if (destClassName.equals("self")) {
                PyClass containingClass = targetExpression.getContainingClass();
                if (containingClass != null) {
                    String className = containingClass.getQualifiedName();
                    if (className != null) {
                        unqualifiedDestClassName = QualifiedName.fromDottedString(className);
                    }
                }
            }
            // Outside index mode the string's references are resolved. When several resolve, the
            // last typed element wins, even if its type gives no class.
            if (unqualifiedDestClassName == null && !indexMode) {
                for (PsiReference reference : destClassExpression.getReferences()) {
                    PyTypedElement element = PyUtil.as(reference.resolve(), PyTypedElement.class);
                    if (element != null) {
                        unqualifiedDestClassName = getClassFromExpression(element);
                    }
                }
            }
            // As a fallback, the literal is read as a dotted name: 'auth.User' gives auth, User
            // and the stored name User. A self with no containing class and nothing resolved gives
            // the name self.
            if (unqualifiedDestClassName == null) {
                unqualifiedDestClassName = QualifiedName.fromDottedString(destClassName);
            }
        }
        // Destination expressions of any other kind leave the name null and fail here, as does a
        // name with no last component.
        if (unqualifiedDestClassName == null || unqualifiedDestClassName.getLastComponent() == null) {
            throw new UnableToParseRelationException("No call name found in init call of relation");
        }
        myUnqualifiedDestClassName = unqualifiedDestClassName.getLastComponent();
    }

    @NotNull
    public String getUnqualifiedDestClassName() {
        return myUnqualifiedDestClassName;
    }

    @NotNull
    public DjangoRelationType getRelationType() {
        return myRelationType;
    }

    @NotNull
    public PyCallExpression getInitCall() {
        return myInitCall;
    }

    @Nullable
    private static QualifiedName getClassFromExpression(@NotNull PyTypedElement possibleClass) {
        PyClassType destClass = PyUtil.as(TypeEvalContext.deepCodeInsight(possibleClass.getProject()).getType(possibleClass), PyClassType.class);
        if (destClass != null) {
            String qName = destClass.getClassQName();
            if (qName != null) {
                return QualifiedName.fromDottedString(qName);
            }
        }
        return null;
    }
}
