/*
 * Answers, for each Python inspection or annotator visitor class, whether it may run on a Mako
 * file. Nine inspection classes and four validation annotators are switched off, and every other
 * visitor class is allowed.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyIncorrectDocstringInspection;
import com.jetbrains.python.inspections.PyMissingOrEmptyDocstringInspection;
import com.jetbrains.python.inspections.PyShadowingNamesInspection;
import com.jetbrains.python.inspections.PyStatementEffectInspection;
import com.jetbrains.python.inspections.PyTupleAssignmentBalanceInspection;
import com.jetbrains.python.inspections.PyTypeCheckerInspection;
import com.jetbrains.python.inspections.PyUnboundLocalVariableInspection;
import com.jetbrains.python.inspections.PyUnnecessaryBackslashInspection;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferencesInspection;
import com.jetbrains.python.psi.PythonVisitorFilter;
import com.jetbrains.python.validation.DocStringAnnotator;
import com.jetbrains.python.validation.HighlightingAnnotator;
import com.jetbrains.python.validation.ParameterListAnnotator;
import com.jetbrains.python.validation.ReturnAnnotator;

import org.jetbrains.annotations.NotNull;

public class MakoVisitorFilter implements PythonVisitorFilter {
    /**
     * Matching uses reference equality on Class objects, so only these exact classes are excluded.
     * A subclass of a listed inspection is not equal to it and reaches the final return true. The
     * checks are independent of each other, so reordering them would not change any result.
     */
    @Override
    public boolean isSupported(@NotNull Class visitorClass, @NotNull PsiFile file) {
        if (visitorClass == PyArgumentListInspection.class) {
            return false;
        }
        if (visitorClass == PyIncorrectDocstringInspection.class ||
                visitorClass == PyMissingOrEmptyDocstringInspection.class) {
            return false;
        }
        if (visitorClass == PyUnboundLocalVariableInspection.class) {
            return false;
        }
        if (visitorClass == PyUnnecessaryBackslashInspection.class) {
            return false;
        }
        if (visitorClass == PyUnresolvedReferencesInspection.class) {
            return false;
        }
        if (visitorClass == PyTupleAssignmentBalanceInspection.class) {
            return false;
        }
        if (visitorClass == PyTypeCheckerInspection.class) {
            return false;
        }
        if (visitorClass == PyShadowingNamesInspection.class) {
            return false;
        }
        if (visitorClass == PyStatementEffectInspection.class) {
            return false;
        }

        // disable annotator visitors
        if (visitorClass == DocStringAnnotator.class ||
                visitorClass == ParameterListAnnotator.class ||
                visitorClass == ReturnAnnotator.class ||
                visitorClass == HighlightingAnnotator.class) {
            return false;
        }
        // Any visitor class not named above, for example another Python inspection, is allowed to
        // run.
        return true;
    }
}
