// Stand-in for the IDE host: the configured proxy (none here: a direct connection).
package com.intellij.util.net;

public interface ProxyConfiguration {
  ProxyConfiguration direct = new ProxyConfiguration() { };
}
