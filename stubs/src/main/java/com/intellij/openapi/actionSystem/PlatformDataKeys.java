// Stand-in for the IDE host: the platform's keys of the data context (the common ones included).
package com.intellij.openapi.actionSystem;

public class PlatformDataKeys extends CommonDataKeys {
}
