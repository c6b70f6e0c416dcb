package com.brinemex.documents.image;

import com.brinemex.documentstudio.Framework;

/*
 * Exposes the licence checks of Framework to this package.
 */
final class FrameworkTrial extends Framework
{
    protected static boolean isTrial(boolean callerDecrypted)
    {
        return Framework.isTrial(callerDecrypted);
    }
    protected static boolean isValid(boolean callerDecrypted)
    {
        return Framework.isValid(callerDecrypted);
    }
}
