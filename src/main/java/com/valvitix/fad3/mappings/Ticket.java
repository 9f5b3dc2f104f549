package com.valvitix.fad3.mappings;

import com.valvitix.fad3.model.xmldata.contract.Signers;

import java.util.List;

/**
 * A ticket of the dashboard: the code that downloads a requisition, with the requisition's state
 * on the server. status is "metadatos", "turno", "SIGNED", ...; version is the number of signers
 * that have already signed.
 */
public class Ticket {

    private String ticket;
    private String idRequisition;
    private String status;
    private int version;
    private String contractName;
    private String contractDate;
    private String idRequisitionClient;
    private String ownerName;
    private List<Signers> signers;

    public Ticket(String ticket, String idRequisition) {
        this.ticket = ticket;
        this.idRequisition = idRequisition;
    }

    public Ticket(String ticket, String idRequisition, String status) {
        this(ticket, idRequisition);
        this.status = status;
    }

    public String getTicket() {
        return ticket;
    }

    public String getIdRequisition() {
        return idRequisition;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContractName() {
        return contractName;
    }

    public String getContractDate() {
        return contractDate;
    }

    public String getIdRequisitionClient() {
        return idRequisitionClient;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public List<Signers> getSigners() {
        return signers;
    }
}
