/*
 * Checks that Messages.getMessage returns a key that has no message as the key wrapped in
 * exclamation marks.
 */
package net.rim.device.codesigning.keytool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {
  @Test
  public void missingKeyIsWrappedInExclamationMarks() {
    assertEquals("!foo!", Messages.getMessage("foo"));
  }
}
