/*
 * Turns fixed keyword arrays into OR groups with one leaf per keyword, through one static factory
 * per keyword set. Each factory call builds new leaf nodes, so a caller may add children to the
 * group it gets back without touching other groups.
 */
package com.intellij.psi.css.impl.util.table;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A value type of the tables that stands for a fixed choice of keywords (border-style,
 * generic-family, absolute-size, ...), expanded into one child per keyword.
 */
public class CssExpandedValue extends CssPropertyValueImpl {
  /**
   * These static arrays are only read; each construction copies their strings into new child
   * nodes.
   */
  @NonNls private static final String[] BORDER_STYLES =
    {"none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset"};
  @NonNls private static final String[] GENERIC_FONT_FAMILIES = {"serif", "sans-serif", "cursive", "fantasy", "monospace"};
  @NonNls private static final String[] ABSOLUTE_SIZES = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};
  @NonNls private static final String[] RELATIVE_SIZES = {"larger", "smaller"};
  @NonNls private static final String[] OVERFLOWS = {"visible", "hidden", "scroll", "auto"};
  @NonNls private static final String[] GENERIC_VOICES = {"male", "female", "child"};

  /**
   * With the constructor private, instances come only from the factories below, and the children
   * follow the array order.
   */
  private CssExpandedValue(@NotNull String... keywords) {
    super(Type.OR);
    for (String keyword : keywords) {
      addChild(new CssPropertyValueImpl(keyword));
    }
  }

  public static CssExpandedValue createBorderStyleValue() {
    return new CssExpandedValue(BORDER_STYLES);
  }

  public static CssExpandedValue createGenericFontFamilyValue() {
    return new CssExpandedValue(GENERIC_FONT_FAMILIES);
  }

  public static CssExpandedValue createAbsoluteSizeValue() {
    return new CssExpandedValue(ABSOLUTE_SIZES);
  }

  public static CssExpandedValue createRelativeSizeValue() {
    return new CssExpandedValue(RELATIVE_SIZES);
  }

  public static CssExpandedValue createOverflowValue() {
    return new CssExpandedValue(OVERFLOWS);
  }

  /** The generic voices, and any name (a specific voice) besides. */
  public static CssExpandedValue createVoiceFamilyValue() {
    // The group is new to this call, so appending here alters no other group. The extra
    // CssFontFamilyValue child accepts quoted strings and identifier terms as specific voice
    // names.
    CssExpandedValue value = new CssExpandedValue(GENERIC_VOICES);
    value.addChild(new CssFontFamilyValue());
    return value;
  }
}
