/*
 * Represents one signer of a contract as read from XML: contact data, signing status,
 * identity-check images and comparison results, and the signature boxes assigned to that signer.
 * Most values are optional strings. Nested Geolocation and DeviceDto blocks and an inline list of
 * Signatures are read into objects. phone is the only element declared required. Entries come from
 * the inline signers list of ContractDataDto, and the setters let the same shape be filled in by
 * code.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Signers implements Serializable {

    /**
     * Inline list, so signature elements sit directly inside the signer element. When none are
     * present, the field stays null.
     */
    @ElementList(name = "signatures", required = false, inline = true)
    private List<Signatures> signatures;

    /**
     * The XML element is dateSignRequisition, while the field and its accessors say
     * dateRequisition.
     */
    @Element(name = "dateSignRequisition", required = false)
    private String dateRequisition;

    @Element(name = "mailCompany", required = false)
    private String mailCompany;

    @Element(name="mail", required = false)
    private String mail;

    /**
     * Kept as a string, unlike the boolean signed flag of FadOnboarding, so callers decide how to
     * read it.
     */
    @Element(name="signed", required = false)
    private String signed;

    @Element(name="name", required = false)
    private String name;

    @Element(name="signDevicePhone", required = false)
    private String signDevicePhone;

    /**
     * Required by default, so a signer element without phone makes the whole document fail to
     * deserialize.
     */
    @Element(name="phone")
    private String phone;

    @Element(name="signerName", required = false)
    private String signerName;

    @Element(name="authenticationType", required = false)
    private String authenticationType;

    /**
     * The ID picture and comparison fields are stored as plain strings; this class does not decode
     * or check their content.
     */
    @Element(name="inePictureFront", required = false)
    private String inePictureFront;

    @Element(name="inePictureBack", required = false)
    private String inePictureBack;

    @Element(name="compareIneSelfie", required = false)
    private String compareIneSelfie;

    @Element(name="compareSelfieProof", required = false)
    private String compareSelfieProof;

    /**
     * Order is text: compared as strings, 10 sorts before 2, so parse it before ordering signers.
     */
    @Element(name="order", required = false)
    private String order;

    @Element(name="status", required = false)
    private String status;

    @Element(name="idDevice", required = false)
    private String idDevice;

    /**
     * Nested block read into a Geolocation object; null when the element is absent.
     */
    @Element(name="geolocation", required = false)
    private Geolocation geolocation;

    /**
     * Device details are read into a DeviceDto, separate from the plain idDevice string below.
     */
    @Element(name="deviceDto", required = false)
    private DeviceDto deviceDto;

    @Element(name="authenticationData", required = false)
    private String authenticationData;

    public String getAuthenticationData() {
        return authenticationData;
    }

    public void setAuthenticationData(String authenticationData) {
        this.authenticationData = authenticationData;
    }

    public String getInePictureBack() {
        return inePictureBack;
    }

    public void setInePictureBack(String inePictureBack) {
        this.inePictureBack = inePictureBack;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCompareSelfieProof() {
        return compareSelfieProof;
    }

    public void setCompareSelfieProof(String compareSelfieProof) {
        this.compareSelfieProof = compareSelfieProof;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this signer.
     */
    public List<Signatures> getSignatures() {
        return signatures;
    }

    /**
     * Both setSignatures overloads store the argument the same way. An ArrayList argument picks
     * this one as the more specific match.
     */
    public void setSignatures(ArrayList<Signatures> signatures) {
        this.signatures = signatures;
    }

    public String getCompareIneSelfie() {
        return compareIneSelfie;
    }

    public void setCompareIneSelfie(String compareIneSelfie) {
        this.compareIneSelfie = compareIneSelfie;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getSignDevicePhone() {
        return signDevicePhone;
    }

    public void setSignDevicePhone(String signDevicePhone) {
        this.signDevicePhone = signDevicePhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getInePictureFront() {
        return inePictureFront;
    }

    public void setInePictureFront(String inePictureFront) {
        this.inePictureFront = inePictureFront;
    }


    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * General overload for any List; the list is stored as given, not copied.
     */
    public void setSignatures(List<Signatures> signatures) {
        this.signatures = signatures;
    }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
    }

    public DeviceDto getDeviceDto() {
        return deviceDto;
    }

    public void setDeviceDto(DeviceDto deviceDto) {
        this.deviceDto = deviceDto;
    }

    public String getSigned() {
        return signed;
    }

    public void setSigned(String signed) {
        this.signed = signed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateRequisition() {
        return dateRequisition;
    }

    public void setDateRequisition(String dateRequisition) {
        this.dateRequisition = dateRequisition;
    }

    public String getMailCompany() {
        return mailCompany;
    }

    public void setMailCompany(String mailCompany) {
        this.mailCompany = mailCompany;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }
}
