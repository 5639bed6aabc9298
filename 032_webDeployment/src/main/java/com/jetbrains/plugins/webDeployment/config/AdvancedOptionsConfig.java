/*
 * Holds a server's advanced connection options, stored through the platform's XML binding as
 * attributes of an "advancedOptions" tag. The timestamp mode is written as its enum name through a
 * string getter and setter, while its typed accessor is excluded from storage. clone gives a
 * separate copy of the settings, and equals and hashCode compare the same five fields.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

@Tag("advancedOptions")
public class AdvancedOptionsConfig implements Cloneable {
  /**
   * The largest int stands for no limit on connections and is the default for maxConnections.
   */
  public static final int UNBOUNDED = Integer.MAX_VALUE;

  public enum AccurateTimestamps {
    NEVER,
    ON_COPY,
    ALWAYS
  }

  private boolean myShowHiddenFiles;
  private boolean myPassiveMode;
  private int myMaxConnections = UNBOUNDED;
  private AccurateTimestamps myAccurateTimestamps = AccurateTimestamps.ON_COPY;
  private boolean myCompatibilityMode = false;


  @Attribute("showHiddenFiles")
  public boolean isShowHiddenFiles() {
    return myShowHiddenFiles;
  }

  public void setShowHiddenFiles(final boolean showHiddenFiles) {
    myShowHiddenFiles = showHiddenFiles;
  }

  @Attribute("passiveMode")
  public boolean isPassiveMode() {
    return myPassiveMode;
  }

  public void setPassiveMode(final boolean passiveMode) {
    myPassiveMode = passiveMode;
  }

  @Attribute("maxConnections")
  public int getMaxConnections() {
    return myMaxConnections;
  }

  public void setMaxConnections(final int maxConnections) {
    myMaxConnections = maxConnections;
  }

  @Attribute("accurateTimestamps")
  public String getSerializedAccurateTimestamps() {
    return myAccurateTimestamps.name();
  }

  public void setSerializedAccurateTimestamps(String value) {
    // valueOf needs the exact constant name, case included, so "always" also falls back to
    // ON_COPY.
    try {
      myAccurateTimestamps = AccurateTimestamps.valueOf(value);
    }
    catch (IllegalArgumentException e) {
      // unknown value, fall back to the default
      myAccurateTimestamps = AccurateTimestamps.ON_COPY;
    }
  }

  /**
   * Excluded from storage so the mode is written once, through the string attribute above.
   */
  @Transient
  public AccurateTimestamps getAccurateTimestamps() {
    return myAccurateTimestamps;
  }

  public void setAccurateTimestamps(final AccurateTimestamps value) {
    myAccurateTimestamps = value;
  }

  @Attribute("compatibilityMode")
  public boolean isCompatibilityMode() {
    return myCompatibilityMode;
  }

  public void setCompatibilityMode(final boolean compatibilityMode) {
    myCompatibilityMode = compatibilityMode;
  }

  @Override
  public AdvancedOptionsConfig clone() {
    try {
      // A field-by-field copy is enough here, since every field is a primitive or an enum
      // constant.
      return (AdvancedOptionsConfig)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final AdvancedOptionsConfig that = (AdvancedOptionsConfig)o;

    if (myMaxConnections != that.myMaxConnections) return false;
    if (myPassiveMode != that.myPassiveMode) return false;
    if (myShowHiddenFiles != that.myShowHiddenFiles) return false;
    if (myAccurateTimestamps != that.myAccurateTimestamps) return false;
    if (myCompatibilityMode != that.myCompatibilityMode) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same five fields that equals compares, so equal configs always get equal hash
    // codes.
    int result = (myShowHiddenFiles ? 1 : 0);
    result = 31 * result + (myPassiveMode ? 1 : 0);
    result = 31 * result + (myCompatibilityMode ? 1 : 0);

    result = 31 * result + myAccurateTimestamps.hashCode();
    result = 31 * result + myMaxConnections;
    return result;
  }
}
