// Stand-in for the IDE host: an extension naming settings (by component or component.field) and how each is synchronized.
package com.intellij.ide.settings;

import java.util.Map;

public interface RemoteSettingInfoProvider {
  Map<String, RemoteSettingInfo> getRemoteSettingsInfo();
}
