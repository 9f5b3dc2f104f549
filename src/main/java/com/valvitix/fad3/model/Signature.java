package com.valvitix.fad3.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The handwritten signature as the pad recorded it: the pad size and every point with its time,
 * pressure and stroke. It is written as signature_N.xml (XmlUtils.createXMLSignature).
 */
@Root(name = "signature")
public class Signature implements Serializable {

    @Attribute(name = "width")
    private int width;

    @Attribute(name = "height")
    private int height;

    @Attribute(name = "strokes")
    private int strokes;

    /** Path length over pen-down time, in px per ms; set by calculateSpeed. */
    @Element(name = "speed")
    private float speed;

    @ElementList(name = "points", entry = "point")
    private ArrayList<Point> points = new ArrayList<>();

    public Signature() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param time ms since the first touch
     * @param stroke index of the stroke the point belongs to
     */
    public void addPoint(float x, float y, long time, float pressure, int stroke) {
        points.add(new Point(x, y, time, pressure, stroke));
    }

    /** The pen was lifted. */
    public void endStroke() {
        strokes++;
    }

    /**
     * Only segments inside one stroke count, so the time the pen is up is left out.
     */
    public void calculateSpeed() {
        double length = 0;
        long penDown = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            if (a.stroke == b.stroke) {
                length += Math.hypot(b.x - a.x, b.y - a.y);
                penDown += b.time - a.time;
            }
        }
        speed = penDown > 0 ? (float) (length / penDown) : 0f;
    }

    public static class Point implements Serializable {

        @Attribute(name = "x")
        private float x;

        @Attribute(name = "y")
        private float y;

        @Attribute(name = "t")
        private long time;

        @Attribute(name = "p")
        private float pressure;

        @Attribute(name = "s")
        private int stroke;

        Point() {
        }

        Point(float x, float y, long time, float pressure, int stroke) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.pressure = pressure;
            this.stroke = stroke;
        }
    }
}
