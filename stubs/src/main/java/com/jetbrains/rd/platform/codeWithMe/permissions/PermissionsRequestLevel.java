// Stand-in for the IDE host: the levels of access a remote-collaboration guest can ask the host for
package com.jetbrains.rd.platform.codeWithMe.permissions;

public enum PermissionsRequestLevel {
  EDIT_FILES
}
