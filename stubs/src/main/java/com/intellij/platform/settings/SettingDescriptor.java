// Stand-in for the IDE host: a setting's key, owning plug-in and how its value is serialized.
package com.intellij.platform.settings;

import com.intellij.openapi.extensions.PluginId;

public final class SettingDescriptor<T> {
  private final String myKey;
  private final PluginId myPluginId;
  private final SettingSerializerDescriptor<T> mySerializer;

  public SettingDescriptor(String key, PluginId pluginId, SettingSerializerDescriptor<T> serializer) {
    myKey = key;
    myPluginId = pluginId;
    mySerializer = serializer;
  }

  public String getKey() {
    return myKey;
  }

  public PluginId getPluginId() {
    return myPluginId;
  }

  public SettingSerializerDescriptor<T> getSerializer() {
    return mySerializer;
  }

  @Override
  public String toString() {
    return "SettingDescriptor(key=" + myKey + ", pluginId=" + myPluginId + ")";
  }
}
