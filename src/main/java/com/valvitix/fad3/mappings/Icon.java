package com.valvitix.fad3.mappings;

/**
 * A client company that can be chosen; its logo is fetched by id.
 */
public class Icon {

    private String id;
    private String name;

    public Icon(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
