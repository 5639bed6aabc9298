/*
 * Constants shared by the Cython completion and resolve code: file extensions, built-in type
 * names, modifier and calling-convention sets, and the reserved and non-reserved keyword lists.
 */
package com.jetbrains.cython;

import com.google.common.collect.ImmutableSet;

/**
 * Names and essential data shared between different parts of the plugin
 */
public class CythonNames {
  /**
   * Only static constants are held, so instances are not needed.
   */
  private CythonNames() {
  }

  /**
   * Cython definition file extension (.pxd).
   */
  public static final String DEFINITION_EXT = "pxd";
  /**
   * Resolve uses this both to try module.pyx candidates and to recognise a file whose matching
   * .pxd should be sought.
   */
  public static final String REGULAR_EXT = "pyx";
  /**
   * Tried as a candidate only when the caller asks for CythonFileType.INCLUDE.
   */
  public static final String INCLUDE_EXT = "pxi";

  /**
   * Formats to "__init__.pxd". It is the first candidate findCythonFile tries for a package, and
   * isPackageInit compares file names against it.
   */
  public static final String DEFINITION_PACKAGE_INIT = String.format("__init__.%s", DEFINITION_EXT);

  /**
   * Basic C types.
   */
  public static final ImmutableSet<String> BASE_C_TYPES = ImmutableSet.of("void", "char", "int", "float", "double", "bint");

  /**
   * Cython compiler defined builtin types.
   */
  public static final ImmutableSet<String> BASE_CYTHON_TYPES = ImmutableSet.of("Py_UNICODE", "Py_UCS4", "Py_ssize_t", "ssize_t", "size_t");

  /**
   * Base type modifiers.
   */
  public static final ImmutableSet<String> BASE_TYPE_MODIFIERS = ImmutableSet.of("short", "long", "signed", "unsigned");

  /**
   * Besides being a visibility modifier, the completion code uses this literal word as the trigger
   * for offering from.
   */
  public static final String EXTERN = "extern";
  public static final String PUBLIC = "public";
  public static final String READONLY = "readonly";

  /**
   * Offered by completion right after cdef or cpdef, and also accepted as the preceding word that
   * unlocks api and struct/union/enum/packed/class.
   */
  public static final ImmutableSet<String> VISIBILITY_MODIFIERS = ImmutableSet.of(EXTERN, PUBLIC, READONLY);

  /**
   * Offered at any point inside a name declaration.
   */
  public static final ImmutableSet<String> CALLING_CONVENTIONS = ImmutableSet.of("__stdcall", "__cdecl", "__fastcall");

  /**
   * The completion code matches and offers the literal "api" rather than this constant.
   */
  public static final String API = "api";

  public static final String STRUCT = "struct";
  public static final String UNION = "union";
  public static final String ENUM = "enum";
  public static final String PACKED = "packed";
  /**
   * Not among the words the completion code offers after cdef, which are struct, union, enum,
   * packed and class.
   */
  public static final String CPPCLASS = "cppclass";

  /**
   * Cython non-reserved keywords (i.e. these can be used as identifiers).
   */
  public static final ImmutableSet<String> NON_RESERVED_KEYWORDS = ImmutableSet.of("api", "complex", "enum", "gil", "inline", "nogil",
                                                                                   "object", "packed", "property", "sizeof", "struct",
                                                                                   "type", "union", "namespace", "cppclass", "new");

  /*
   * Cython reserved keywords (i.e. these cannot be used as identifiers).
   */

  public static final String CDEF_KEYWORD = "cdef";
  /**
   * Completion offers this alongside cdef, first on a line.
   */
  public static final String CPDEF_KEYWORD = "cpdef";
  /**
   * Completion offers this both first on a line and after the module name in a from-import.
   */
  public static final String CIMPORT_KEYWORD = "cimport";

  /**
   * Completion offers this only first on a line whose parent is not a block owner.
   */
  public static final String CTYPEDEF_KEYWORD = "ctypedef";

  /**
   * The uppercase DEF, IF, ELIF and ELSE keywords are separate words from Python's lowercase def,
   * if, elif and else, because set lookups are case-sensitive.
   */
  public static final String UPPER_DEF_KEYWORD = "DEF";
  public static final String UPPER_IF_KEYWORD = "IF";
  public static final String UPPER_ELIF_KEYWORD = "ELIF";
  public static final String UPPER_ELSE_KEYWORD = "ELSE";

  /**
   * Listed as reserved, but not among the keywords the completion code offers.
   */
  public static final String BY_KEYWORD = "by";
  public static final String INCLUDE_KEYWORD = "include";
  public static final String CLASS_KEYWORD = "class";
  /**
   * Completion offers this only after extern.
   */
  public static final String FROM_KEYWORD = "from";

  /**
   * Twelve entries, all drawn from the string constants above in declaration order, so a renamed
   * constant changes this set too.
   */
  public static final ImmutableSet<String> RESERVED_KEYWORDS = ImmutableSet.of(CDEF_KEYWORD,
                                                                               CPDEF_KEYWORD,
                                                                               CIMPORT_KEYWORD,
                                                                               CTYPEDEF_KEYWORD,
                                                                               UPPER_DEF_KEYWORD,
                                                                               UPPER_IF_KEYWORD,
                                                                               UPPER_ELIF_KEYWORD,
                                                                               UPPER_ELSE_KEYWORD,
                                                                               BY_KEYWORD,
                                                                               INCLUDE_KEYWORD,
                                                                               CLASS_KEYWORD,
                                                                               FROM_KEYWORD);

  /**
   * Cython built-in symbols
   */
  public static final ImmutableSet<String> BUILTINS = ImmutableSet.of("NULL", "nogil");
}
