// Stand-in for the IDE host: a setting whose value is a JSON element.
package com.intellij.platform.settings;

import kotlinx.serialization.json.JsonElement;

public final class JsonElementSettingSerializerDescriptor implements SettingSerializerDescriptor<JsonElement> {
  public static final JsonElementSettingSerializerDescriptor INSTANCE = new JsonElementSettingSerializerDescriptor();

  private JsonElementSettingSerializerDescriptor() {
  }
}
