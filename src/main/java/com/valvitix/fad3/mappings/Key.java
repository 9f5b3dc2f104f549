/*
 * Holds a key string, a vector string and a requisition id, set once by the constructor and
 * exposed only through getters. The fields are package-private, so classes in this package can
 * still change them.
 */
package com.valvitix.fad3.mappings;

public class Key {

    String key;
    String vector;
    String requisitionId;

    public Key(String key, String vector, String requisitionId) {
        this.key = key;
        this.vector = vector;
        this.requisitionId = requisitionId;
    }

    public String getKey() {
        return key;
    }

    public String getVector() {
        return vector;
    }

    public String getRequisitionId() {
        return requisitionId;
    }
}
