package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.cython.types.CythonBuiltinType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A named base type: a C builtin type with its modifiers ("unsigned long long"), or a reference to a declared type.
 */
public class CythonSimpleBaseTypeDecl extends PyElementImpl implements CythonBaseTypeDecl {
  public CythonSimpleBaseTypeDecl(ASTNode node) {
    super(node);
  }

  /**
   * A builtin type of the words written, else the type of the referenced declaration.
   */
  @Override
  public PyType getType(TypeEvalContext context) {
    final List<String> words = new ArrayList<String>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PyTokenTypes.IDENTIFIER) {
        words.add(child.getText());
      }
    }
    if (!words.isEmpty() && isBuiltinTypeWord(words.get(0))) {
      return new CythonBuiltinType(words);
    }
    final PyTypedElement reference = findChildByClass(PyTypedElement.class);
    return reference != null ? context.getType(reference) : null;
  }

  private static boolean isBuiltinTypeWord(String word) {
    return CythonNames.BASE_C_TYPES.contains(word) || CythonNames.BASE_CYTHON_TYPES.contains(word) ||
           CythonNames.BASE_TYPE_MODIFIERS.contains(word);
  }
}
