// Stand-in for the IDE host: a setting whose value is kept as raw bytes.
package com.intellij.platform.settings;

public final class RawSettingSerializerDescriptor implements SettingSerializerDescriptor<byte[]> {
  public static final RawSettingSerializerDescriptor INSTANCE = new RawSettingSerializerDescriptor();

  private RawSettingSerializerDescriptor() {
  }
}
