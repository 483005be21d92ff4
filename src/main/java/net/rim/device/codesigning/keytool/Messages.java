/*
 * Looks up keytool message text in a resource bundle. A missing key comes back wrapped in
 * exclamation marks instead of throwing, so "foo" gives "!foo!".
 */
package net.rim.device.codesigning.keytool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "net.rim.device.codesigning.keytool.KeyToolMessages";
  private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getMessage(String key)
  {
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
    }
    return '!' + key + '!';
  }
}
