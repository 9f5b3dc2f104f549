/*
 * Mutable holder of six string fields about an identity card, each with a plain getter and setter,
 * and all null until set. Signer.createNewSigner attaches a fresh, all-empty instance to the
 * shared signer through setIne.
 */
package com.valvitix.fad3.mappings;

public class CardID {


    private String keyElector;
    private String idCard;
    private String pathPhoto;
    private String address;
    private String year;
    private String cic;

    public CardID() {
    }

    public String getKeyElector() {
        return keyElector;
    }

    public void setKeyElector(String keyElector) {
        this.keyElector = keyElector;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    public void setPathPhoto(String pathPhoto) {
        this.pathPhoto = pathPhoto;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * year is stored as a String, so no numeric range or format is enforced.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCic() {
        return cic;
    }

    public void setCic(String cic) {
        this.cic = cic;
    }
}
