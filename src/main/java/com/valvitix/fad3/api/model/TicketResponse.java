package com.valvitix.fad3.api.model;

import com.valvitix.fad3.mappings.Ticket;

/**
 * Result of a package download, built by the client: the ticket and the encrypted package on
 * success, or the server's message.
 */
public class TicketResponse {

    private Ticket ticket;
    private byte[] data;
    private String error = "";
    private int code;

    public TicketResponse(Ticket ticket, byte[] data, int code) {
        this.ticket = ticket;
        this.data = data;
        this.code = code;
    }

    public TicketResponse(String error, int code) {
        this.error = error;
        this.code = code;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public byte[] getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
