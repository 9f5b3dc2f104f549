package com.valvitix.fad3.api.model;

import com.valvitix.fad3.mappings.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: every ticket of the device with its status and version.
 */
public class TicketsInfoResponse extends BaseResponse {

    private List<Ticket> tickets = new ArrayList<>();

    public List<Ticket> getTickets() {
        return tickets;
    }
}
