/*
 * Plain enum of two constants: ObstacleObject and RegionEnd.
 */
package com.brinemex.documents.enums;

public enum CauseForCompletion {
    ObstacleObject,
    RegionEnd
}
