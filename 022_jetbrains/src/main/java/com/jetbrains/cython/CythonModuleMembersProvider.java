/*
 * Supplies the fixed DIRECTIVES names as custom members of the module whose qualified name is
 * Cython, and an empty collection for any other module.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CythonModuleMembersProvider extends PyModuleMembersProvider {
  /**
   * Each entry becomes one member name; dotted entries such as infer_types.verbose stay a single
   * name.
   */
  private static final String[] DIRECTIVES = new String[]{
    "boundscheck",
    "nonecheck",
    "initializedcheck",
    "embedsignature",
    "locals",
    "auto_cpdef",
    "cdivision",
    "cdivision_warnings",
    "overflowcheck",
    "always_allow_keywords",
    "allow_none_for_extension_args",
    "wraparound",
    "ccomplex",
    "callspec",
    "final",
    "internal",
    "profile",
    "infer_types",
    "infer_types.verbose",
    "autotestdict",
    "language_level",
    "fast_getattr",
    "py2_import",
    "set_initial_path",
    "warn",
    "optimize",
    "remove_unreachable",
    "control_flow",
    "test_assert_path_exists",
    "test_fail_if_path_exists",
    "binding",
    "experimental_cpp_class_def",
    "generic",
    "generic_contiguous",
    "indirect",
    "indirect_contiguous",
    "strided",
    "contiguous",
  };

  @Override
  protected Collection<PyCustomMember> getMembersByQName(PyFile module, String qName) {
    if ("Cython".equals(qName)) {
      // Every member shares the module's element named _empty_decorator as its target, and that
      // lookup runs once per call rather than once per directive.
      final PsiElement mockElement = module.getElementNamed("_empty_decorator");
      // A new list is built on each call, with one member per DIRECTIVES entry in array order.
      final List<PyCustomMember> results = new ArrayList<PyCustomMember>();
      for (String directive : DIRECTIVES) {
        results.add(new PyCustomMember(directive, mockElement));
      }
      return results;
    }
    return Collections.emptyList();
  }
}
