/*
 * Central registry of the node kinds in the Cython PSI tree, kept as interface constants so every
 * class refers to the same instances. Stub-backed kinds reuse Python's stub element types through
 * Cython subclasses, so classes, functions, parameters and cimports are stored and restored by the
 * Python stub machinery; each of those subclasses points back here from getStubElementType. Plain
 * kinds pair a debug name with the PSI class for nodes of that kind. The subclass constructors
 * only pass a name to their superclass and read none of these fields, so building the constants
 * does not depend on their order.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cython.psi.CythonAddressExpression;
import com.jetbrains.cython.psi.CythonArrayDecl;
import com.jetbrains.cython.psi.CythonCallingConventionDecl;
import com.jetbrains.cython.psi.CythonCdefBlock;
import com.jetbrains.cython.psi.CythonComplexBaseTypeDecl;
import com.jetbrains.cython.psi.CythonEllipsisDecl;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonExceptionDecl;
import com.jetbrains.cython.psi.CythonForPart;
import com.jetbrains.cython.psi.CythonIncludeStatement;
import com.jetbrains.cython.psi.CythonMacroDefStatement;
import com.jetbrains.cython.psi.CythonMacroIfStatement;
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonNewExpression;
import com.jetbrains.cython.psi.CythonProperty;
import com.jetbrains.cython.psi.CythonSimpleBaseTypeDecl;
import com.jetbrains.cython.psi.CythonSizeOfExpression;
import com.jetbrains.cython.psi.CythonStarCImportElement;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypeCastExpression;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.cython.psi.CythonVariableList;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.stubs.PyFromImportStatementStub;
import com.jetbrains.python.psi.stubs.PyFunctionStub;
import com.jetbrains.python.psi.stubs.PyImportElementStub;
import com.jetbrains.python.psi.stubs.PyImportStatementStub;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;
import com.jetbrains.python.psi.stubs.PyParameterListStub;

public interface CythonElementTypes {
  //stub type elements
  PyStubElementType<PyClassStub, PyClass> CLASS_DECLARATION = new CythonClassElementType();
  /**
   * Function declarations, their parameter lists and single named parameters are stub-backed too,
   * so their Cython PSI can be rebuilt from stubs through createPsi.
   */
  PyStubElementType<PyFunctionStub, PyFunction> FUNCTION_DECLARATION = new CythonFunctionElementType();
  PyStubElementType<PyParameterListStub, PyParameterList> PARAMETER_LIST = new CythonParameterListElementType();
  PyStubElementType<PyNamedParameterStub, PyNamedParameter> NAMED_PARAMETER = new CythonParameterElementType();

  /**
   * Both cimport statement forms and the names they import are stub-backed, mirroring Python's
   * import stubs but with Cython PSI classes.
   */
  PyStubElementType<PyImportStatementStub,PyImportStatement> CIMPORT_STATEMENT = new CythonCImportStatementElementType();
  PyStubElementType<PyFromImportStatementStub,PyFromImportStatement> FROM_CIMPORT_STATEMENT = new CythonFromCImportStatementElementType();
  PyStubElementType<PyImportElementStub, PyImportElement> CIMPORT_ELEMENT = new CythonCImportElementElementType();

  //elements
  PyElementType VARIABLE_LIST = new PyElementType("CYTHON_VARIABLE_LIST", CythonVariableList.class);
  /**
   * One declared name inside a VARIABLE_LIST; CythonVariableList finds its names and getVariables
   * results only through children tagged with this type.
   */
  PyElementType VARIABLE = new PyElementType("CYTHON_VARIABLE", CythonVariable.class);
  PyElementType STRUCT_OR_UNION_DECLARATION = new PyElementType("CYTHON_STRUCT_OR_UNION_DECLARATION", CythonStructOrUnion.class);
  PyElementType ENUM_DECLARATION = new PyElementType("CYTHON_ENUM_DECLARATION", CythonEnum.class);

  /**
   * Pieces of C-style declarations: simple and complex base types, array suffixes, exception
   * clauses, declared names and ellipses.
   */
  PyElementType SIMPLE_BASE_TYPE_DECL = new PyElementType("CYTHON_SIMPLE_BASE_TYPE_DECL", CythonSimpleBaseTypeDecl.class);
  PyElementType COMPLEX_BASE_TYPE_DECL = new PyElementType("CYTHON_COMPLEX_BASE_TYPE_DECL", CythonComplexBaseTypeDecl.class);
  PyElementType ARRAY_DECL = new PyElementType("CYTHON_ARRAY_DECL", CythonArrayDecl.class);
  PyElementType EXCEPTION_DECL = new PyElementType("CYTHON_EXCEPTION_DECL", CythonExceptionDecl.class);
  PyElementType NAME_DECL = new PyElementType("CYTHON_NAME_DECL", CythonNameDecl.class);
  PyElementType ELLIPSIS_DECL = new PyElementType("CYTHON_ELLIPSIS_DECL", CythonEllipsisDecl.class);

  /**
   * Expression forms found only in Cython: address-of, type casts, new and sizeof.
   */
  PyElementType ADDRESS_EXPRESSION = new PyElementType("CYTHON_ADDRESS_EXPRESSION", CythonAddressExpression.class);
  PyElementType TYPECAST_EXPRESSION = new PyElementType("CYTHON_TYPECAST_EXPRESSION", CythonTypeCastExpression.class);
  PyElementType NEW_EXPRESSION = new PyElementType("CYTHON_NEW_EXPRESSION", CythonNewExpression.class);
  PyElementType SIZEOF_EXPRESSION = new PyElementType("CYTHON_SIZEOF_EXPRESSION", CythonSizeOfExpression.class);

  /**
   * Statement and block kinds with no Python counterpart: macro definitions and conditionals, cdef
   * blocks, typedefs, for parts and includes.
   */
  PyElementType MACRO_DEF_STATEMENT = new PyElementType("CYTHON_MACRO_DEF_STATEMENT", CythonMacroDefStatement.class);
  PyElementType MACRO_IF_STATEMENT = new PyElementType("CYTHON_MACRO_IF_STATEMENT", CythonMacroIfStatement.class);
  PyElementType CDEF_BLOCK = new PyElementType("CYTHON_CDEF_BLOCK", CythonCdefBlock.class);
  PyElementType TYPEDEF_STATEMENT = new PyElementType("CYTHON_TYPEDEF_STATEMENT", CythonTypedefStatement.class);
  PyElementType FOR_PART = new PyElementType("CYTHON_FOR_PART", CythonForPart.class);
  PyElementType INCLUDE_STATEMENT = new PyElementType("CYTHON_INCLUDE_STATEMENT", CythonIncludeStatement.class);

  PyElementType PROPERTY_DECLARATION = new PyElementType("CYTHON_PROPERTY_DECL", CythonProperty.class);

  PyElementType CALLING_CONVENTION_DECL = new PyElementType("CYTHON_CALLING_CONVENTION_DECL", CythonCallingConventionDecl.class);

  /**
   * Names in Cython code; like Python's own references, they make no PSI of their own here.
   */
  PyElementType REFERENCE_EXPRESSION = new PyElementType("CYTHON_REFERENCE_EXPRESSION");

  /**
   * Its debug name is STAR_IMPORT_ELEMENT, without the CYTHON_ prefix the other constants carry,
   * so tree dumps show it under that name.
   */
  PyElementType STAR_CIMPORT_ELEMENT = new PyElementType("STAR_IMPORT_ELEMENT", CythonStarCImportElement.class);

  /**
   * Every node type treated as a parameter in Cython code: the Cython named parameter plus
   * Python's named, tuple and single-star parameters, so a check against this set accepts a
   * parameter from either grammar.
   */
  TokenSet PARAMETERS = TokenSet.create(new IElementType[]{CythonElementTypes.NAMED_PARAMETER, PyElementTypes.NAMED_PARAMETER, PyElementTypes.TUPLE_PARAMETER, PyElementTypes.SINGLE_STAR_PARAMETER});
}
