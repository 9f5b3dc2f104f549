package com.valvitix.fad3.api.model;

import com.valvitix.fad3.mappings.Key;

/**
 * Answer of the device registration (key = the database password) and of the requisition keys
 * (key and vector, each char shifted down by one).
 */
public class KeyResponse extends BaseResponse {

    private Key key;

    public Key getKey() {
        return key;
    }
}
