package com.jetbrains.lsp.implementation;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LspMainTest {
  /** The demo program: a request answered, two notifications handled, a hanging request cancelled on the server side. */
  @Test
  void demoRunsRequestsNotificationsAndCancellation() {
    PrintStream saved = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      LspMainKt.main();
    }
    finally {
      System.setOut(saved);
    }
    List<String> lines = bytes.toString(StandardCharsets.UTF_8).lines().toList();
    assertEquals(List.of("Hello, World", "server: Hello World", "server: Hello World", "request cancelled", "cancelled by client", "quitting"),
                 lines);
  }
}
