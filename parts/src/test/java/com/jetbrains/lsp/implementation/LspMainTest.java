package com.jetbrains.lsp.implementation;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    assertEquals(List.of("Hello, World", "server: Hello World", "server: Hello World"), lines.subList(0, 3), lines.toString());
    // the server notices the cancellation on its own thread: on a loaded machine its line may come before the client's
    // "request cancelled", after "quitting", or not before the program ends
    List<String> rest = lines.subList(3, lines.size());
    assertTrue(rest.contains("request cancelled") && rest.contains("quitting"), lines.toString());
    assertTrue(java.util.Set.of("request cancelled", "cancelled by client", "quitting").containsAll(rest), lines.toString());
  }
}
