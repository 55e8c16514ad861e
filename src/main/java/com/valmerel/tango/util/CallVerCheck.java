/*
 * Receives the download url when BudUtil finds a higher app version.
 */
package com.valmerel.tango.util;

public interface CallVerCheck {
    void callVerCheck(String url);
}
