package com.brinemex.documents.enums;

public enum RotationAngle {
    Zero(0),
    Clockwise90(90),
    Clockwise180(180),
    Clockwise270(270),
    AntiClockwise90(270),
    AntiClockwise180(180),
    AntiClockwise270(90);

    private final int angle;

    RotationAngle(int angle) {
        this.angle = angle;
    }

    /** The rotation measured clockwise, in degrees (0, 90, 180 or 270). */
    public int getAngle() {
        return angle;
    }
}
