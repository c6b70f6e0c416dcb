package com.brinemex.documents.enums;

public enum RotationAngle {
    Zero(0),
    Clockwise90(90),
    Clockwise180(180),
    Clockwise270(270),
    AntiClockwise90(-90),
    AntiClockwise180(-180),
    AntiClockwise270(-270);

    private final int angle;

    RotationAngle(int angle) {
        this.angle = angle;
    }

    /** The rotation in degrees, clockwise positive and anticlockwise negative. */
    public int getAngle() {
        return angle;
    }
}
