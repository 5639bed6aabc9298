// Stand-in for the IDE host: what a find-usages search looks for the usages of.
package com.intellij.usages;

public interface UsageTarget {
}
