// Stand-in for the IDE host: whether a setting file is shared between machines.
package com.intellij.openapi.components;

public enum RoamingType { DISABLED, LOCAL, DEFAULT }
