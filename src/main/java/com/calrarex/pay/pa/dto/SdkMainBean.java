/*
 * A serializable bean with public getters and setters. It can be rebuilt both by the JSON parser
 * and by Java serialization.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

/**
 * One user-center entry: type "predefine"/"customize", icon a MainShortcutIcon name, action a pacontent:// URL.
 */
public class SdkMainBean implements Serializable {
    private String type;
    private String name;
    private String icon;
    private String action;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after the class is
     * recompiled, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An explicit no-argument constructor, for the parser and for any code that creates the bean
     * before filling it through setters.
     */
    public SdkMainBean() {
    }
}
