// Stand-in for the IDE host: marks strings shown in given places of the UI.
package com.intellij.openapi.util;

/**
 * These markers lack the Nls meta-annotations the IDE's versions carry, so checks see plain
 * annotations.
 */
public final class NlsContexts {
  public @interface DialogMessage {
  }

  public @interface Command {
  }

  public @interface NotificationContent {
  }

  public @interface ParsingError {
  }

  public @interface DialogTitle {
  }

  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE, java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.METHOD,
    java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.LOCAL_VARIABLE, java.lang.annotation.ElementType.TYPE_USE})
  public @interface Label {
  }

  @java.lang.annotation.Target({java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.METHOD,
    java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.TYPE_USE})
  public @interface ProgressTitle {
  }

  public @interface ColumnName {
  }

  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE, java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.METHOD,
    java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.LOCAL_VARIABLE, java.lang.annotation.ElementType.TYPE_USE})
  public @interface TabTitle {
  }

  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE, java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.METHOD,
    java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.LOCAL_VARIABLE, java.lang.annotation.ElementType.TYPE_USE})
  public @interface Tooltip {
  }
}
