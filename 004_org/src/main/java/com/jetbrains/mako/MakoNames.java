/*
 * Holds the fixed strings that Mako support matches against: the template class name, the names
 * filename, self and local, and the tag names. PREDEFINED_TAGS groups the nine tag names for
 * membership tests.
 */
package com.jetbrains.mako;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public final class MakoNames {

  @NonNls public static final String TEMPLATE_CLASS = "Template";

  @NonNls public static final String FILENAME = "filename";
  @NonNls public static final String SELF = "self";
  @NonNls public static final String LOCAL = "local";

  @NonNls public static final String INCLUDE_TAG = "include";
  @NonNls public static final String PAGE_TAG = "page";
  @NonNls public static final String DEF_TAG = "def";
  @NonNls public static final String BLOCK_TAG = "block";
  @NonNls public static final String NAMESPACE_TAG = "namespace";
  @NonNls public static final String INHERIT_TAG = "inherit";
  @NonNls public static final String CALL_TAG = "call";
  @NonNls public static final String DOC_TAG = "doc";
  @NonNls public static final String TEXT_TAG = "text";

  /**
   * Immutable, so callers cannot add tags; it holds exactly the nine tag constants above.
   */
  public static final Set<String> PREDEFINED_TAGS =
    ImmutableSet.of(PAGE_TAG, INCLUDE_TAG, DEF_TAG, BLOCK_TAG, NAMESPACE_TAG, INHERIT_TAG, CALL_TAG, DOC_TAG, TEXT_TAG);

  private MakoNames() {}
}
