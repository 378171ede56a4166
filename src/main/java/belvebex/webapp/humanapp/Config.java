/*
 * Holds two shared constants: a version string and a reason-entry prompt.
 */
package belvebex.webapp.humanapp;

public interface Config {
    public static final String CURR_VERSION = "2.5";

    static String f_err_reason = "Please Enter Reason";
}
