/*
 * Checks each permission the PermissionInterface lists and asks the system only for those not yet
 * granted, under the interface's request code. Later it matches the activity's result by that same
 * code. The interface is queried afresh on every call, not cached.
 */
package com.zendanor.app.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the permissions a PermissionInterface names and reports success when all are granted,
 * failure otherwise. The activity forwards onRequestPermissionsResult to requestPermissionsResult.
 */
public class PermissionHelper {

    private final Activity activity;
    private final PermissionInterface callback;

    public PermissionHelper(Activity activity, PermissionInterface callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Asks for the permissions not yet granted; with none missing it reports success at once. */
    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String p : callback.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.requestPermissionsSuccess();
        } else {
            // The system shows its dialogs and later delivers the answer to the activity's
            // onRequestPermissionsResult, which must pass it on to requestPermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                    callback.getPermissionsRequestCode());
        }
    }

    /** Returns true (and reports the outcome) when the result belongs to this helper's request. */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left untouched so the activity can handle them
        // itself.
        if (requestCode != callback.getPermissionsRequestCode()) {
            return false;
        }
        // An empty grantResults, which the system delivers when the request was interrupted,
        // counts as failure; otherwise one denial is enough. For example, {GRANTED, DENIED} fails.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.requestPermissionsSuccess();
        } else {
            callback.requestPermissionsFail();
        }
        return true;
    }
}
