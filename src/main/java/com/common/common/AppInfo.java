/*
 * A single shared instance, current, holds the app name; name stays null until assigned.
 */
package com.common.common;

/**
 * What the shell knows of the app it runs in; the name is set where a build names the app.
 */
public final class AppInfo {

    public static final AppInfo current = new AppInfo();

    public String name;
}
