/*
 * Passes Framework's static isValid and isTrial checks through to this package, returning their
 * results unchanged.
 */
package com.brinemex.documents.txt;

import com.brinemex.documentstudio.Framework;

final class FrameworkAccess extends Framework {
    
    protected static boolean isValid(boolean unlockSucceeded) {
        return Framework.isValid(unlockSucceeded);
    }
    
    protected static boolean isTrial(boolean unlockSucceeded) {
        return Framework.isTrial(unlockSucceeded);
    }
    
}
