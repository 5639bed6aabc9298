// Stand-in for the IDE host: how a setting's value is serialized (raw bytes, a JSON element, or a kotlinx serializer).
package com.intellij.platform.settings;

public interface SettingSerializerDescriptor<T> {
}
