package com.jetbrains.python;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MessagesTest {
  @Test
  void looksUpAMessageAndTheHiddenFormFailsWithoutTheObfuscatorRuntime() {
    // the bundle's texts are not in the repo: the bundle gives back the key
    assertEquals("python.pro.key", Messages.getMessage("python.pro.key"));
    assertEquals("python.pro.key", PythonProBundle.message("python.pro.key"));
    assertThrows(BootstrapMethodError.class, () -> Messages.getMessage((short)1, 2, "python.pro.key", 3));
  }
}
