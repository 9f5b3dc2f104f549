/*
 * Immutable snapshot of a network state: whether it is connected, whether it is on Wi-Fi, and a
 * type label. All three are fixed in the constructor and there are no setters.
 */
package com.valvitix.fad3.model;

public class TypeNetwork {

    boolean isConnected;
    boolean isWIFI;
    String type;

    public TypeNetwork(boolean isConnected, boolean isWIFI, String type) {
        this.isConnected = isConnected;
        this.isWIFI = isWIFI;
        this.type = type;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isWIFI() {
        return isWIFI;
    }

    public String getType() {
        return type;
    }
}
