/*
 * Describes one signature box in the contract XML: the page, two corner coordinates, a center
 * point, the signer type and two flags. Every value is an optional string left null when absent,
 * so numbers and flags must be parsed by whoever uses them. Instances are read as entries of the
 * inline signatures list inside Signers.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Signatures implements Serializable {

    @Element(name = "page", required = false)
    private String page;

    /**
     * X1/Y1 and X2/Y2 are separate corner values; nothing here checks their order or that they
     * form a box.
     */
    @Element(name = "positionX1", required = false)
    private String positionX1;

    @Element(name = "positionX2", required = false)
    private String positionX2;

    @Element(name = "positionY1", required = false)
    private String positionY1;

    @Element(name = "positionY2", required = false)
    private String positionY2;

    /**
     * The center is stored as given, not computed from the corners, so it can disagree with them.
     */
    @Element(name = "centerX", required = false)
    private String centerX;

    @Element(name = "centerY", required = false)
    private String centerY;

    @Element(name = "signerType", required = false)
    private String signerType;

    /**
     * optional and checked are text flags, and this class does no boolean conversion.
     */
    @Element(name = "optional", required = false)
    private String optional;

    @Element(name = "checked", required = false)
    private String checked;

    public String getPositionY1() {
        return positionY1;
    }

    public void setPositionY1(String positionY1) {
        this.positionY1 = positionY1;
    }

    public String getCenterY() {
        return centerY;
    }

    public void setCenterY(String centerY) {
        this.centerY = centerY;
    }

    public String getPositionX1() {
        return positionX1;
    }

    public void setPositionX1(String positionX1) {
        this.positionX1 = positionX1;
    }

    public String getPositionY2() {
        return positionY2;
    }

    public void setPositionY2(String positionY2) {
        this.positionY2 = positionY2;
    }

    public String getPositionX2() {
        return positionX2;
    }

    public void setPositionX2(String positionX2) {
        this.positionX2 = positionX2;
    }

    public String getCenterX() {
        return centerX;
    }

    public void setCenterX(String centerX) {
        this.centerX = centerX;
    }

    public String getSignerType() {
        return signerType;
    }

    public void setSignerType(String signerType) {
        this.signerType = signerType;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
