// Stand-in for the IDE host (the Python plug-in): the node types of Python's syntax tree; a parameter list and its
// parameters make their own PSI.
package com.jetbrains.python;

import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.impl.stubs.PyFromImportStatementElementType;
import com.jetbrains.python.psi.impl.stubs.PyImportElementElementType;
import com.jetbrains.python.psi.stubs.PyFromImportStatementStub;
import com.jetbrains.python.psi.stubs.PyImportElementStub;
import com.jetbrains.python.psi.impl.PyNamedParameterImpl;
import com.jetbrains.python.psi.impl.PyParameterListImpl;

public interface PyElementTypes {
  /**
   * Only the string literal, parameter list, named parameter and statement list nodes get a PSI
   * factory here, while the plug-in gives reference, call and the other expression nodes a PSI
   * class of their own.
   */
  PyElementType REFERENCE_EXPRESSION = new PyElementType("REFERENCE_EXPRESSION");
  PyElementType TARGET_EXPRESSION = new PyElementType("TARGET_EXPRESSION");
  PyElementType CALL_EXPRESSION = new PyElementType("CALL_EXPRESSION");
  PyElementType ARGUMENT_LIST = new PyElementType("ARGUMENT_LIST");
  PyElementType KEYWORD_ARGUMENT_EXPRESSION = new PyElementType("KEYWORD_ARGUMENT_EXPRESSION");
  PyElementType SUBSCRIPTION_EXPRESSION = new PyElementType("SUBSCRIPTION_EXPRESSION");
  PyElementType STRING_LITERAL_EXPRESSION = new PyElementType("STRING_LITERAL_EXPRESSION", com.jetbrains.python.psi.impl.PyStringLiteralExpressionImpl::new);
  PyElementType INTEGER_LITERAL_EXPRESSION = new PyElementType("INTEGER_LITERAL_EXPRESSION");
  PyElementType FLOAT_LITERAL_EXPRESSION = new PyElementType("FLOAT_LITERAL_EXPRESSION");
  PyElementType PARENTHESIZED_EXPRESSION = new PyElementType("PARENTHESIZED_EXPRESSION");
  PyElementType TUPLE_EXPRESSION = new PyElementType("TUPLE_EXPRESSION");
  PyElementType LIST_LITERAL_EXPRESSION = new PyElementType("LIST_LITERAL_EXPRESSION");
  PyElementType DICT_LITERAL_EXPRESSION = new PyElementType("DICT_LITERAL_EXPRESSION");
  PyElementType KEY_VALUE_EXPRESSION = new PyElementType("KEY_VALUE_EXPRESSION");
  PyElementType BINARY_EXPRESSION = new PyElementType("BINARY_EXPRESSION");
  PyElementType PREFIX_EXPRESSION = new PyElementType("PREFIX_EXPRESSION");
  PyElementType CONDITIONAL_EXPRESSION = new PyElementType("CONDITIONAL_EXPRESSION");
  PyElementType STAR_EXPRESSION = new PyElementType("STAR_EXPRESSION");

  PyElementType PARAMETER_LIST = new PyElementType("PARAMETER_LIST", PyParameterListImpl::new);
  PyElementType NAMED_PARAMETER = new PyElementType("NAMED_PARAMETER", PyNamedParameterImpl::new);

  PyElementType EXPRESSION_STATEMENT = new PyElementType("EXPRESSION_STATEMENT");
  PyElementType ASSIGNMENT_STATEMENT = new PyElementType("ASSIGNMENT_STATEMENT");
  PyElementType AUG_ASSIGNMENT_STATEMENT = new PyElementType("AUG_ASSIGNMENT_STATEMENT");
  PyElementType IMPORT_STATEMENT = new PyElementType("IMPORT_STATEMENT");
  PyStubElementType<PyFromImportStatementStub, PyFromImportStatement> FROM_IMPORT_STATEMENT =
    new PyFromImportStatementElementType("FROM_IMPORT_STATEMENT");
  PyStubElementType<PyImportElementStub, PyImportElement> IMPORT_ELEMENT = new PyImportElementElementType("IMPORT_ELEMENT");
  PyElementType STAR_IMPORT_ELEMENT = new PyElementType("STAR_IMPORT_ELEMENT");
  PyElementType SIMPLE_STATEMENT = new PyElementType("SIMPLE_STATEMENT");
  PyElementType COMPOUND_STATEMENT = new PyElementType("COMPOUND_STATEMENT");
  /**
   * In the plug-in, function and class declarations are stub element types, like the import ones
   * above; here they are plain element types.
   */
  PyElementType FUNCTION_DECLARATION = new PyElementType("FUNCTION_DECLARATION");
  PyElementType STATEMENT_LIST = new PyElementType("STATEMENT_LIST", com.jetbrains.python.psi.impl.PyStatementListImpl::new);
  PyElementType PASS_STATEMENT = new PyElementType("PASS_STATEMENT");
  PyElementType FOR_PART = new PyElementType("FOR_PART");
  PyElementType IF_PART_IF = new PyElementType("IF_PART_IF");
  PyElementType IF_PART_ELIF = new PyElementType("IF_PART_ELIF");
  PyElementType ELSE_PART = new PyElementType("ELSE_PART");
  PyElementType CLASS_DECLARATION = new PyElementType("CLASS_DECLARATION");
  PyElementType DECORATOR_LIST = new PyElementType("DECORATOR_LIST");
  PyElementType DECORATOR_CALL = new PyElementType("DECORATOR_CALL");
  PyElementType ANNOTATION = new PyElementType("ANNOTATION");
  PyElementType SLICE_ITEM = new PyElementType("SLICE_ITEM");
  PyElementType SLICE_EXPRESSION = new PyElementType("SLICE_EXPRESSION");
  PyElementType TUPLE_PARAMETER = new PyElementType("TUPLE_PARAMETER");
  PyElementType SINGLE_STAR_PARAMETER = new PyElementType("SINGLE_STAR_PARAMETER");
}
