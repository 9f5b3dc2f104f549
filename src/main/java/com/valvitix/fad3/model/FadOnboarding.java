/*
 * Mutable holder for an onboarding ticket, a user id and a signed flag, filled through setters.
 */
package com.valvitix.fad3.model;

public class FadOnboarding {

    String ticket, idUser;
    boolean signed;

    public String getTicket() {
        return ticket;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * Clears only the two strings; signed keeps its last value.
     */
    public void release(){
        ticket = null;
        idUser = null;
    }

}
