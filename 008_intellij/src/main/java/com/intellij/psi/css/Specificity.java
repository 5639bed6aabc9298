package com.intellij.psi.css;

/**
 * The specificity of a selector: the number of ids, of classes, attributes and pseudo-classes, and of element names;
 * compared in that order.
 */
public class Specificity implements Comparable<Specificity> {
  private final int myIds;
  private final int myAttributes;
  private final int myElements;

  public Specificity(int ids, int attributes, int elements) {
    myIds = ids;
    myAttributes = attributes;
    myElements = elements;
  }

  public int compareTo(Specificity other) {
    if (myIds != other.myIds) return Integer.compare(myIds, other.myIds);
    if (myAttributes != other.myAttributes) return Integer.compare(myAttributes, other.myAttributes);
    return Integer.compare(myElements, other.myElements);
  }

  public String toString() {
    return myIds + "," + myAttributes + "," + myElements;
  }
}
