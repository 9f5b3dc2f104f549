/*
 * Mutable, Serializable record of one signer: identity and order, authentication data, signing
 * status, location as decimal strings, device and contact data, ID-card and proof photos with
 * check flags, and face-photo results. A static shared instance, created lazily by getInstance or
 * replaced by createNewSigner, lets separate callers fill in one signer step by step. There are
 * three constructors: a no-arg one with fixed literals, a full one that unpacks a Location, and
 * one taking only id and order.
 */
package com.valvitix.fad3.mappings;

import android.location.Location;

import com.valvitix.fad3.model.AndroidDevice;
import com.valvitix.fad3.model.Signature;

import java.io.Serializable;
import java.util.List;

public class Signer implements Serializable{

    /**
     * The single process-wide signer returned by getInstance. Being static, it is not part of any
     * serialized Signer.
     */
    private static Signer instance;

    private String id;
    private int order;
    private String idRequisition;
    private String name;
    private boolean status;
    private String image;
    private String authType;
    private String authData;
    private String type;
    private List<Signs> signs;
    private String statusCompleted;
    /**
     * Kept as text and set only by the full constructor when a Location is given, or by the
     * setters. getLocationSign parses them back.
     */
    private String latitude;
    private String longitude;
    private String date;
    private boolean signed;
    private AndroidDevice androidDevice;
    private String mail;
    private String phone;
    private String mailCompany;
    private Signature signature;
    private String signDevicePhone;
    private String lastName;
    private String secondLastName;
    private String frontIdCardPhoto;
    private String backIdCardPhoto;
    private String proofOfResidencePhoto;
    private boolean isIneFront;
    private boolean isIneBack;
    private boolean isComparateIneSelfie;
    private boolean isComparateSelfieProof;

    private CardID cardID;
    private String curp;
    private boolean acceptanceFace;

    private String facePhoto;
    /**
     * A boxed Boolean, so it has a third state, null, until setFacePhotoValid is called.
     */
    private Boolean isFacePhotoValid;
    private String confidence;
    private String address;

    /**
     * cardID stays null with this constructor. Only createNewSigner attaches an empty CardID.
     */
    public Signer(){
        this.name = "prueba";
        this.id ="prueba 666";
    }

    /**
     * Replaces the shared signer with a fresh one holding an empty CardID. References obtained
     * earlier from getInstance still point to the old object.
     */
    public static void createNewSigner() {
        instance = new Signer();
        instance.setIne(new CardID());
    }

    /**
     * Creates the shared signer on first use and returns the same object on later calls until
     * createNewSigner runs again.
     */
    public static Signer getInstance(){
        if (instance == null) {
            createNewSigner();
        }
        return instance;
    }

    /**
     * The state parameter feeds status, imagen feeds image and data feeds authData. Last names,
     * photos, CURP, address, signature and cardID are not set here and stay null.
     */
    public Signer(String id, String idRequisition, String name, boolean state, String imagen, String authType, String data, String type, List<Signs> signs,
                  String statusCompleted, Location location, String date, int order, boolean signed, AndroidDevice androidDevice, String mail,
                  String phone, String mailCompany, String signDevicePhone, boolean isIneFront, boolean isIneBack, boolean isComparateIneSelfie,
                  boolean isComparateSelfieProof){
        this.id = id;
        this.idRequisition = idRequisition;
        this.name = name;
        this.status = state;
        this.image = imagen;
        this.authData = data;
        this.signs = signs;
        this.type = type;
        this.statusCompleted = statusCompleted;
        if( location != null ) {
            // String concatenation keeps the double's text form; for example, a latitude of 19.43
            // is stored as "19.43". A null location leaves both coordinates null.
            this.latitude = "" + location.getLatitude();
            this.longitude = "" + location.getLongitude();
        }
        this.date = date;
        this.authType = authType;
        this.order = order;
        this.signed = signed;
        this.androidDevice = androidDevice;
        this.mail = mail;
        this.phone = phone;
        this.mailCompany = mailCompany;
        this.signDevicePhone = signDevicePhone;
        this.isIneFront = isIneFront;
        this.isIneBack = isIneBack;
        this.isComparateIneSelfie = isComparateIneSelfie;
        this.isComparateSelfieProof = isComparateSelfieProof;
    }

    /**
     * Every other field keeps its default: null for references, false for booleans.
     */
    public Signer(String id, int order) {
        this.id = id;
        this.order = order;
    }

    /**
     * getIne and setIne read and write the cardID field.
     */
    public CardID getIne() {
        return cardID;
    }

    public void setIne(CardID cardID) {
        this.cardID = cardID;
    }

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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Holds the state flag passed to the full constructor and is false otherwise.
     */
    public boolean getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public String getIdRequisition() {
        return idRequisition;
    }

    public String getAuthData() {
        return authData;
    }

    public List<Signs> getSigns() {
        return signs;
    }

    public void setSigns(List<Signs> signs) {
        this.signs = signs;
    }

    public String getType() {
        return type;
    }

    public String getStatusCompleted() {
        return statusCompleted;
    }

    public void setStatusCompleted(String statusCompleted) {
        this.statusCompleted = statusCompleted;
    }

    /**
     * Builds a new Location on each call from the stored strings. "19.43" parses back to 19.43. A
     * null coordinate makes Double.parseDouble throw NullPointerException, and non-numeric text
     * makes it throw NumberFormatException.
     */
    public Location getLocationSign() {
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getAuthType(){
        return authType;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public AndroidDevice getAndroidDevice() {
        return androidDevice;
    }

    public void setAndroidDevice(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMail() {
        return mail;
    }

    public String getPhone() {
        return phone;
    }

    public String getMailCompany() {
        return mailCompany;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public String getSignDevicePhone() {
        return signDevicePhone;
    }

    public void setSignDevicePhone(String signDevicePhone) {
        this.signDevicePhone = signDevicePhone;
    }

    public String getFacePhoto() {
        return facePhoto;
    }

    public void setFacePhoto(String facePhoto) {
        this.facePhoto = facePhoto;
    }

    /**
     * Returns null until a value has been set.
     */
    public Boolean getFacePhotoValid() {
        return isFacePhotoValid;
    }

    public void setFacePhotoValid(Boolean facePhotoValid) {
        isFacePhotoValid = facePhotoValid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public boolean isAcceptanceFace() {
        return acceptanceFace;
    }

    public void setAcceptanceFace(boolean acceptanceFace) {
        this.acceptanceFace = acceptanceFace;
    }

    public String getCurp() {
        return curp;
    }

    public void setCurp(String curp) {
        this.curp = curp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSecondLastName() {
        return secondLastName;
    }

    public void setSecondLastName(String secondLastName) {
        this.secondLastName = secondLastName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFrontIdCardPhoto() {
        return frontIdCardPhoto;
    }

    public void setFrontIdCardPhoto(String frontIdCardPhoto) {
        this.frontIdCardPhoto = frontIdCardPhoto;
    }

    public String getBackIdCardPhoto() {
        return backIdCardPhoto;
    }

    public void setBackIdCardPhoto(String backIdCardPhoto) {
        this.backIdCardPhoto = backIdCardPhoto;
    }

    public String getProofOfResidencePhoto() {
        return proofOfResidencePhoto;
    }

    public void setProofOfResidencePhoto(String proofOfResidencePhoto) {
        this.proofOfResidencePhoto = proofOfResidencePhoto;
    }

    /**
     * These four check flags come from the full constructor or their setters and are false for
     * signers built any other way.
     */
    public boolean isIneFront() {
        return isIneFront;
    }

    public void setIneFront(boolean ineFront) {
        isIneFront = ineFront;
    }

    public boolean isIneBack() {
        return isIneBack;
    }

    public void setIneBack(boolean ineBack) {
        isIneBack = ineBack;
    }

    public boolean isComparateIneSelfie() {
        return isComparateIneSelfie;
    }

    public void setComparateIneSelfie(boolean comparateIneSelfie) {
        isComparateIneSelfie = comparateIneSelfie;
    }

    public boolean isComparateSelfieProof() {
        return isComparateSelfieProof;
    }

    public void setComparateSelfieProof(boolean comparateSelfieProof) {
        isComparateSelfieProof = comparateSelfieProof;
    }
}
