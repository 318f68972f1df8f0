/*
 * Holds a mutable set of device readings, made up of seven boolean flags, six strings and two
 * string lists, each with one getter and one setter. The setters for the String and List fields
 * call Intrinsics.checkNotNullParameter, which throws on a null argument, so those fields never
 * become null after construction. The boolean setters take primitives and need no check. No field
 * depends on another, so callers may fill and read them in any order.
 */
package kz.valtavan.aparupassenger.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Snapshot of device flags and readings. Every field starts with a value rather than null:
 * booleans are false, strings are empty and the lists come from CollectionsKt.emptyList(). A fresh
 * instance can be read before anything is set.
 */
public final class PhoneState {
    private boolean accecc_internet;
    private boolean autojsInstalled;
    private boolean autojsProInstalled;
    private boolean automate_time;
    private boolean enable_gps;
    private boolean enable_post_notification_request;
    /**
     * Unlike the other booleans, this flag's accessors are isRooted() and setRooted(boolean)
     * rather than a get/set pair named after the field, so code that matches accessors by field
     * name must expect that pair.
     */
    private boolean isRooted;
    private String battery_mode_save = "";
    private String optimization_mode = "";
    /**
     * The three satellite fields are plain strings with no parsing or format check here. Any text,
     * including the empty default, is accepted and returned unchanged.
     */
    private String last_satellies_count = "";
    private String last_satellies_count_time = "";
    private String last_satellies_count_over_five_time = "";
    private String user_agent = "";
    /**
     * Both lists are stored as passed in, without copying. Later changes a caller makes to a
     * mutable list it handed over show up in this object too.
     */
    private List<String> apps_with_enabled_accessibility_service = CollectionsKt.emptyList();
    private List<String> installed_apps_with_accessibility_service = CollectionsKt.emptyList();

    /**
     * Returns the stored reference itself. On a fresh instance that is the read-only list from
     * emptyList(), so calling add on it throws UnsupportedOperationException.
     */
    public final List<String> getApps_with_enabled_accessibility_service() {
        return this.apps_with_enabled_accessibility_service;
    }

    public final boolean getAutojsInstalled() {
        return this.autojsInstalled;
    }

    public final boolean getAutojsProInstalled() {
        return this.autojsProInstalled;
    }

    public final boolean getAutomate_time() {
        return this.automate_time;
    }

    public final String getBattery_mode_save() {
        return this.battery_mode_save;
    }

    public final boolean getEnable_gps() {
        return this.enable_gps;
    }

    public final boolean getEnable_post_notification_request() {
        return this.enable_post_notification_request;
    }

    public final List<String> getInstalled_apps_with_accessibility_service() {
        return this.installed_apps_with_accessibility_service;
    }

    public final String getLast_satellies_count() {
        return this.last_satellies_count;
    }

    public final String getLast_satellies_count_over_five_time() {
        return this.last_satellies_count_over_five_time;
    }

    public final String getLast_satellies_count_time() {
        return this.last_satellies_count_time;
    }

    public final String getOptimization_mode() {
        return this.optimization_mode;
    }

    public final String getUser_agent() {
        return this.user_agent;
    }

    public final boolean getAccecc_internet() {
        return this.accecc_internet;
    }

    public final boolean isRooted() {
        return this.isRooted;
    }

    public final void setAccecc_internet(boolean accecc_internet) {
        this.accecc_internet = accecc_internet;
    }

    public final void setApps_with_enabled_accessibility_service(List<String> apps_with_enabled_accessibility_service) {
        // "<set-?>" is the parameter name reported in the exception. A null argument throws here
        // before the assignment runs, so the previous list stays in place.
        Intrinsics.checkNotNullParameter(apps_with_enabled_accessibility_service, "<set-?>");
        this.apps_with_enabled_accessibility_service = apps_with_enabled_accessibility_service;
    }

    public final void setAutojsInstalled(boolean autojsInstalled) {
        this.autojsInstalled = autojsInstalled;
    }

    public final void setAutojsProInstalled(boolean autojsProInstalled) {
        this.autojsProInstalled = autojsProInstalled;
    }

    public final void setAutomate_time(boolean automate_time) {
        this.automate_time = automate_time;
    }

    public final void setBattery_mode_save(String battery_mode_save) {
        // Same null guard as the list setters. An empty string passes and replaces the old value,
        // but null throws and leaves the field unchanged.
        Intrinsics.checkNotNullParameter(battery_mode_save, "<set-?>");
        this.battery_mode_save = battery_mode_save;
    }

    public final void setEnable_gps(boolean enable_gps) {
        this.enable_gps = enable_gps;
    }

    public final void setEnable_post_notification_request(boolean enable_post_notification_request) {
        this.enable_post_notification_request = enable_post_notification_request;
    }

    public final void setInstalled_apps_with_accessibility_service(List<String> installed_apps_with_accessibility_service) {
        Intrinsics.checkNotNullParameter(installed_apps_with_accessibility_service, "<set-?>");
        this.installed_apps_with_accessibility_service = installed_apps_with_accessibility_service;
    }

    public final void setLast_satellies_count(String last_satellies_count) {
        Intrinsics.checkNotNullParameter(last_satellies_count, "<set-?>");
        this.last_satellies_count = last_satellies_count;
    }

    public final void setLast_satellies_count_over_five_time(String last_satellies_count_over_five_time) {
        Intrinsics.checkNotNullParameter(last_satellies_count_over_five_time, "<set-?>");
        this.last_satellies_count_over_five_time = last_satellies_count_over_five_time;
    }

    public final void setLast_satellies_count_time(String last_satellies_count_time) {
        Intrinsics.checkNotNullParameter(last_satellies_count_time, "<set-?>");
        this.last_satellies_count_time = last_satellies_count_time;
    }

    public final void setOptimization_mode(String optimization_mode) {
        Intrinsics.checkNotNullParameter(optimization_mode, "<set-?>");
        this.optimization_mode = optimization_mode;
    }

    /**
     * Takes a primitive, so there is no null case. Calling it with false restores the default
     * state.
     */
    public final void setRooted(boolean isRooted) {
        this.isRooted = isRooted;
    }

    public final void setUser_agent(String user_agent) {
        Intrinsics.checkNotNullParameter(user_agent, "<set-?>");
        this.user_agent = user_agent;
    }
}
