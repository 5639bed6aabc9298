package com.jetbrains.plugins.remotesdk;

/**
 * Which remote host an SSH session goes to by default: the project's remote interpreter, another remote SDK, a deployment
 * server, or none (the user picks one on every launch). Saved by name.
 */
public enum RemoteConnectionType {
  DEFAULT_SDK,
  REMOTE_SDK,
  DEPLOYMENT_SERVER,
  NONE;

  /** The type saved under that name; NONE for no name or a name no type has. */
  public static RemoteConnectionType findByName(String name) {
    for (RemoteConnectionType type : values()) {
      if (type.name().equals(name)) {
        return type;
      }
    }
    return NONE;
  }
}
