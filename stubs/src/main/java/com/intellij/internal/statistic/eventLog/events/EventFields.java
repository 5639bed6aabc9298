// Stand-in for the IDE host: makes fields of usage-statistics events.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public final class EventFields {
  private EventFields() {
  }

  public static StringEventField String(String name, List<String> allowedValues) {
    return new StringEventField(name, allowedValues);
  }

  public static LongEventField Long(String name) {
    return new LongEventField(name);
  }

  public static RoundedIntEventField RoundedInt(String name) {
    return new RoundedIntEventField(name);
  }

  public static final EventField<com.intellij.internal.statistic.utils.PluginInfo> PluginInfo = new NamedEventField<>("plugin");

  /**
   * enumClass is ignored here, unlike the platform, whose field allows only that enum's constants.
   */
  public static <T extends Enum<T>> EventField<T> Enum(String name, Class<T> enumClass) {
    return new NamedEventField<>(name);
  }

  public static EventField<Class<?>> Class(String name) {
    return new NamedEventField<>(name);
  }
}
