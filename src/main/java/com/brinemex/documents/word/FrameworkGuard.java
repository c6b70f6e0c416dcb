/*
 * Exposes Framework's static isValid and isTrial checks, delegating each call directly to
 * Framework.
 */
package com.brinemex.documents.word;

import com.brinemex.documentstudio.Framework;

final class FrameworkGuard extends Framework
{
  protected static boolean isValid(boolean val)
  {
    return Framework.isValid(val);
  }

  protected static boolean isTrial(boolean val)
  {
    return Framework.isTrial(val);
  }
}
