// Stand-in for the IDE host: a setting whose value a kotlinx-serialization serializer writes.
package com.intellij.platform.settings;

import kotlinx.serialization.KSerializer;

public interface SettingValueSerializer<T> extends SettingSerializerDescriptor<T> {
  KSerializer<T> getSerializer();
}
