/*
 * Holds one file entry read from XML: its name and its size, both optional and both kept as text.
 */
package com.valvitix.fad3.model.xmldata.control;

import org.simpleframework.xml.Element;

public class File {

    @Element(name = "name",required = false)
    private String name;

    /**
     * The size is not parsed, so a missing or non-numeric value is not checked here.
     */
    @Element(name = "sizeBytes", required = false)
    private String sizeBytes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(String sizeBytes) {
        this.sizeBytes = sizeBytes;
    }
}
