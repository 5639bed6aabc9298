/*
 * Builds the structure view for a Cython file on top of the Python one, rooted at a Cython element
 * for the whole file. Entries can be sorted alphabetically. Only functions, classes, structs or
 * unions, typedefs, enums, fused types and variables count as suitable elements for the view.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.structureView.PyStructureViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructureViewModel extends PyStructureViewModel {
  public CythonStructureViewModel(@NotNull CythonFile file, @Nullable Editor editor) {
    super(file, editor, new CythonStructureViewElement(file));
    withSorters(Sorter.ALPHA_SORTER);
    withSuitableClasses(
      PyFunction.class, PyClass.class, CythonStructOrUnion.class,
      CythonTypedefStatement.class, CythonEnum.class, CythonFusedType.class,
      CythonVariable.class
    );
  }
}
