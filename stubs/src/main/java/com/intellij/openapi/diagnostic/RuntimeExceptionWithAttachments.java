// Stand-in for the IDE host: an exception that carries attachments for the error report.
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  private final Attachment[] myAttachments;

  public RuntimeExceptionWithAttachments(String message, Attachment... attachments) {
    super(message);
    myAttachments = attachments;
  }

  public RuntimeExceptionWithAttachments(String message, Throwable cause, Attachment... attachments) {
    super(message, cause);
    myAttachments = attachments;
  }

  public RuntimeExceptionWithAttachments(String message, String details, Attachment... attachments) {
    super(message + (details == null ? "" : "\n" + details));
    myAttachments = attachments;
  }

  public Attachment[] getAttachments() { return myAttachments; }
}
