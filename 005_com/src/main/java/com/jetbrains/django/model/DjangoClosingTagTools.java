package com.jetbrains.django.model;

/**
 * Names of closing tags.
 */
public class DjangoClosingTagTools {
  private DjangoClosingTagTools() {
  }

  /**
   * The name of the tag that a closing tag closes ("endfor" gives "for"); any other name is given back as it is.
   */
  public static String getOpeningByClosingIfPossible(String name) {
    return TagLibrary.withoutEnd(name);
  }
}
