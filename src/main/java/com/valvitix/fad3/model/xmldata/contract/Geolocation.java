/*
 * Holds a signer's latitude and longitude as two optional Simple XML elements, both kept as
 * strings.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Where a signer signed, as text: <geolocation><latitude/><longitude/></geolocation>.
 */
public class Geolocation implements Serializable {

    /**
     * required = false lets a geolocation element without latitude or longitude parse, and the
     * field stays null.
     */
    @Element(name = "latitude", required = false)
    private String latitude;

    @Element(name = "longitude", required = false)
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
