// Stand-in for the IDE host: a protocol request.
package org.jetbrains.jsonProtocol;

public interface Request<RESULT> {
  String getMethodName();
}
