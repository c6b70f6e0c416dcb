/*
 * Looks up exception message text by key in one resource bundle, which is loaded when the class
 * initializes.
 */
package com.brinemex.xtremefontengine;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class ExceptionMessages2
{

    private ExceptionMessages2()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch(MissingResourceException _ex)
        {
            // A missing key yields the key wrapped in exclamation marks, so key abc gives !abc!
            // and the lookup itself doesn't throw for that case.
            return (new StringBuffer()).append('!').append(key).append('!').toString();
        }
    }

    private static final String bundleName = "com.brinemex.xtremefontengine.XFEExceptionMessagesBundle";
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.brinemex.xtremefontengine.XFEExceptionMessagesBundle");

}
