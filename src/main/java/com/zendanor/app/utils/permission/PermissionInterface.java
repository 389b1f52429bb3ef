/*
 * Contract between a screen and PermissionHelper: the helper reads the permission list and request
 * code and reports back through one of the two outcome methods.
 */
package com.zendanor.app.utils.permission;

/**
 * Implemented by a screen that asks for runtime permissions through PermissionHelper: it names the
 * permissions and request code and receives the outcome.
 */
public interface PermissionInterface {

    String[] getPermissions();

    /**
     * Must stay the same between request and result, because results are matched by this code.
     */
    int getPermissionsRequestCode();

    /** Called when every permission is granted. */
    void requestPermissionsSuccess();

    /** Called when any permission is denied. */
    void requestPermissionsFail();
}
