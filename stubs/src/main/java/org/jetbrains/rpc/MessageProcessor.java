// Stand-in for the IDE host: what handles a VM's incoming messages.
package org.jetbrains.rpc;

public interface MessageProcessor {
  void closed();
}
