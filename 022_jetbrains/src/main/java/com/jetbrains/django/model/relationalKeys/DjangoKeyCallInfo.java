/*
 * Reads a Django relation field's constructor call and keeps its relation type, the destination
 * class expression and, for many-to-many only, the through-class expression. The constructor
 * throws UnableToParseRelationException when it cannot use a call, and the static factory turns
 * that into null.
 */
package com.jetbrains.django.model.relationalKeys;

import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoKeyCallInfo {
    @NotNull
    private final DjangoRelationType myRelationType;
    @NotNull
    private final PyExpression myDestClassExpression;
    @Nullable
    private final PyExpression myThroughClassExpression;

    @Nullable
    public static DjangoKeyCallInfo getSimpleKeyCallInfo(@NotNull PyCallExpression initCallExpression) {
        try {
            return new DjangoKeyCallInfo(initCallExpression, false);
        } catch (UnableToParseRelationException e) {
            return null;
        }
    }

    DjangoKeyCallInfo(@NotNull PyCallExpression initCallExpression, boolean indexMode) throws UnableToParseRelationException {
        // indexMode is passed straight to the relation type lookup; DjangoKeyRelationInfo hands
        // its own flag through here.
        DjangoRelationType relationType = DjangoRelationType.getTypeByInitCall(initCallExpression, indexMode);
        //noinspection ConstantConditions
        final PyExpression destClassExpression = initCallExpression.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);
        // A call without a destination argument fails the whole parse, because the destination
        // expression must be non-null.
        if (destClassExpression == null) {
            throw new UnableToParseRelationException("Init call has no argument");
        }
        myRelationType = relationType;
        myDestClassExpression = destClassExpression;
        // Other relation types never keep a through expression, even when the call passes one.
        if (myRelationType == DjangoRelationType.MANY_TO_MANY) {
            myThroughClassExpression = initCallExpression.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
        }
        else {
            myThroughClassExpression = null;
        }
    }

    @NotNull
    public DjangoRelationType getRelationType() {
        return myRelationType;
    }

    @NotNull
    public PyExpression getDestClassExpression() {
        return myDestClassExpression;
    }

    @Nullable
    public PyExpression getThroughClassExpression() {
        return myThroughClassExpression;
    }
}
