/*
 * Describes the certificate's placement in the contract XML as a page and two corner points. All
 * are optional strings left null when their element is absent. It has no Root annotation and is
 * read as the nested certificate element of ContractDataDto, so callers must parse the values into
 * numbers themselves.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Certificate implements Serializable {

    /**
     * Same page and corner layout as Signatures, without the center point and flags.
     */
    @Element(name = "page", required = false)
    private String page;

    @Element(name = "positionX1", required = false)
    private String positionX1;

    @Element(name = "positionX2", required = false)
    private String positionX2;

    @Element(name = "positionY1", required = false)
    private String positionY1;

    @Element(name = "positionY2", required = false)
    private String positionY2;

    public String getPage() {
        return page;
    }

    public String getPositionX1() {
        return positionX1;
    }

    public String getPositionX2() {
        return positionX2;
    }

    public String getPositionY1() {
        return positionY1;
    }

    public String getPositionY2() {
        return positionY2;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPositionX1(String positionX1) {
        this.positionX1 = positionX1;
    }

    public void setPositionX2(String positionX2) {
        this.positionX2 = positionX2;
    }

    public void setPositionY1(String positionY1) {
        this.positionY1 = positionY1;
    }

    public void setPositionY2(String positionY2) {
        this.positionY2 = positionY2;
    }
}
