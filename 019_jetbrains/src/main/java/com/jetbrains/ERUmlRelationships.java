/*
 * Describes one link between two tables on a diagram. The association type given at construction
 * decides the multiplicity labels at each end. Arrows default to a diamond at the end and nothing
 * at the start unless the four-argument constructor supplies both shapes. The label is drawn in
 * dark green.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.ui.Colors;

import java.awt.Color;
import java.awt.Shape;

import org.jetbrains.annotations.NotNull;

/*
This class stores information about relationship between tables.
 */

public class ERUmlRelationships extends DiagramRelationshipInfoAdapter {
  private String myAssociation;
  private Shape myEndArrow = DIAMOND;
  private Shape myStartArrow = NONE;
  private String myFromLabel = "";
  private String myToLabel = "";
  private String myLabel;

  public ERUmlRelationships(@NotNull String association, @NotNull String label) {
    super(association);
    myAssociation = association;
    myLabel = label;
    // Must run after myAssociation is set, because the label choice reads it back through
    // getAssociationType.
    initializeArrowLabels();
  }

  public ERUmlRelationships(@NotNull String association, @NotNull String label, Shape start, Shape end) {
    super(association);
    myAssociation = association;
    myLabel = label;
    initializeArrowLabels();
    // The arrow shapes are set after the labels; the label logic does not read them, so this order
    // is free.
    myStartArrow = start;
    myEndArrow = end;
  }

  public String getLabel() {
    return myLabel;
  }

  public Color getLabelColor() {
    return Colors.DARK_GREEN;
  }

  @Override
  public Shape getStartArrow() {
    return myStartArrow;
  }

  @Override
  public String getAssociationType() {
    return myAssociation;
  }

  @Override
  public String getFromLabel() {
    return myFromLabel;
  }

  @Override
  public String getToLabel() {
    return myToLabel;
  }

  @Override
  public Shape getEndArrow() {
    return myEndArrow;
  }

  /**
   * Matching is exact and case-sensitive. For example, "ForeignKey" gives "0..*" on the from end
   * and "1" on the to end. Any unlisted type keeps both labels at their initial empty strings.
   */
  private void initializeArrowLabels() {
    String to = getAssociationType();
    if (to.equals("ManyToMany")) {
      myFromLabel = "0..*";
      myToLabel = "0..*";
    } else if (to.equals("OneToOne")) {
      myFromLabel = "1";
      myToLabel = "1";
    } else if (to.equals("ForeignKey")) {
      myFromLabel = "0..*";
      myToLabel = "1";
    } else if (to.equals("ManyToOne")) {
      myToLabel = "0..*";
      myFromLabel = "1";
    }
  }
}
