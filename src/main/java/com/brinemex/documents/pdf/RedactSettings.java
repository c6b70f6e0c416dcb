package com.brinemex.documents.pdf;

import java.util.EnumSet;

/**
 * Options of a redaction besides its fill: whether the annotations over the redacted areas are
 * removed (they are by default), and the clean-up done after the content is redacted (none by
 * default).
 */
public class RedactSettings {
    EnumSet<CleanUpOptions> cleanUpOptions = EnumSet.noneOf(CleanUpOptions.class);
    boolean removeAssociatedAnnotations = true;

    public RedactSettings() {
    }

    public EnumSet<CleanUpOptions> getCleanUpOptions() {
        return cleanUpOptions;
    }

    public boolean isRemoveAssociatedAnnotations() {
        return removeAssociatedAnnotations;
    }
}
