/*
 * Passes the component flag straight to Framework's isValid and isTrial checks, exposing them to
 * this package.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documentstudio.Framework;

final class FrameworkGuard extends Framework
{
  protected static boolean isValid(boolean component)
  {
    return Framework.isValid(component);
  }

  protected static boolean isTrial(boolean component)
  {
    return Framework.isTrial(component);
  }
}
