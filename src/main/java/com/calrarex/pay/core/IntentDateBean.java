/*
 * Serializable carrier for a link target: its type, its value, a second value and a jump type,
 * plus any attached object.
 */
package com.calrarex.pay.core;

import java.io.Serializable;

/**
 * Extra "key_intentdate" of the web pages; also sent to the companion app as JSON, so the field
 * names must stay.
 */
public class IntentDateBean implements Serializable {
    /**
     * Field names use underscores because they double as the JSON keys; renaming a field changes
     * the JSON.
     */
    private int link_type;
    private String link_type_val;
    private String crc_link_type_val;
    private int jump_type;
    /**
     * Any value can be stored here, but Java serialization of the bean fails if this value is not
     * itself Serializable.
     */
    private Object object;

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public String getLink_type_val() {
        return link_type_val;
    }

    public void setLink_type_val(String link_type_val) {
        this.link_type_val = link_type_val;
    }

    public String getCrc_link_type_val() {
        return crc_link_type_val;
    }

    public void setCrc_link_type_val(String crc_link_type_val) {
        this.crc_link_type_val = crc_link_type_val;
    }

    /**
     * Gson reads fields directly, so jump_type is still written to JSON even though it has no
     * getter.
     */
    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
