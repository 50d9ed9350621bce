/*
 * Immutable holder for one drawable name, set at construction and only read afterwards.
 */
package com.common.account.bean;

/**
 * The icon a login type shows in the login choice: a drawable's name.
 */
public class IconBean {

    private final String iconName;

    public IconBean(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }
}
