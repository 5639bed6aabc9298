package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's path mappings of a project, per remote server: a server is named by a prefix (the kind of remote SDK,
 * e.g. "python") and its id (a project service).
 */
public class RemoteMappingsManager {
  private final Map<String, Mappings> myMappings = new ConcurrentHashMap<>();

  public static RemoteMappingsManager getInstance(@NotNull Project project) {
    return project.getService(RemoteMappingsManager.class);
  }

  @Nullable
  public Mappings getForServer(@NotNull String prefix, String serverId) {
    return myMappings.get(key(prefix, serverId));
  }

  /** Replaces the mappings kept for the server the mappings name. */
  public void setForServer(@NotNull Mappings mappings) {
    myMappings.put(key(mappings.myPrefix, mappings.myServerId), mappings);
  }

  private static String key(String prefix, String serverId) {
    return prefix + "|" + serverId;
  }

  /** The mappings of one server. */
  public static class Mappings {
    private String myPrefix;
    private String myServerId;
    private List<PathMappingSettings.PathMapping> mySettings = new ArrayList<>();

    public void setServerId(@NotNull String prefix, String serverId) {
      myPrefix = prefix;
      myServerId = serverId;
    }

    public String getServerId() {
      return myServerId;
    }

    @NotNull
    public List<PathMappingSettings.PathMapping> getSettings() {
      return mySettings;
    }

    public void setSettings(@NotNull List<PathMappingSettings.PathMapping> settings) {
      mySettings = new ArrayList<>(settings);
    }
  }
}
