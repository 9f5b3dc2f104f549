package com.valvitix.fad3.api.model;

/**
 * Common part of the server's JSON answers: {"success": true, "error": "...", "code": "1"}.
 */
public class BaseResponse {

    private boolean success;
    private String error;
    /**
     * Compared with equals("1") (device unknown), so it starts as "" when the answer leaves it out.
     */
    private String code = "";

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }
}
