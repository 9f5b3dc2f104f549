/*
 * Maps a control XML element onto plain fields with Simple XML, for reading and writing through
 * the getters and setters. Every child element is optional, so an absent element leaves its field
 * null. Counts, identifiers and the send date are all kept as unparsed text. The nested files
 * element binds to a Files object rather than a string.
 */
package com.valvitix.fad3.model.xmldata.control;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, the parser skips XML elements and attributes that have no mapped field
 * here instead of failing.
 */
@Root(strict = false)
public class ControlDto {

    @Element(name = "cnsf", required = false)
    private String cnsf;

    @Element(name = "countSigners", required = false)
    private String countSigners;

    @Element(name = "idCompany", required = false)
    private String idCompany;

    @Element(name = "firstCurp", required = false)
    private String firstCurp;

    /**
     * Kept as text, so any count is neither parsed nor range-checked at this level.
     */
    @Element(name = "countSigns", required = false)
    private String countSigns;

    /**
     * The XML element name and the field name both use the underscore form, and the getter and
     * setter follow it.
     */
    @Element(name = "date_sent", required = false)
    private String date_sent;

    @Element(name = "idDevice", required = false)
    private String idDevice;

    /**
     * Binds the nested files element to a Files object; it stays null when the element is missing.
     */
    @Element(name = "files", required = false)
    private Files files;

    public String getCnsf() {
        return cnsf;
    }

    public void setCnsf(String cnsf) {
        this.cnsf = cnsf;
    }

    public String getDate_sent() {
        return date_sent;
    }

    public void setDate_sent(String date_sent) {
        this.date_sent = date_sent;
    }

    public String getCountSigners() {
        return countSigners;
    }

    public void setCountSigners(String countSigners) {
        this.countSigners = countSigners;
    }

    public String getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(String idCompany) {
        this.idCompany = idCompany;
    }

    public String getFirstCurp() {
        return firstCurp;
    }

    public void setFirstCurp(String firstCurp) {
        this.firstCurp = firstCurp;
    }

    public String getCountSigns() {
        return countSigns;
    }

    public void setCountSigns(String countSigns) {
        this.countSigns = countSigns;
    }

    public Files getFiles() {
        return files;
    }

    public void setFiles(Files files) {
        this.files = files;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }
}
