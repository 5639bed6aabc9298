// Stand-in for the IDE host: values shared while a pattern is matched and a provider runs.
package com.intellij.util;

public class ProcessingContext {
}
