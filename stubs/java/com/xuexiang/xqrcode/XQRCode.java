package com.xuexiang.xqrcode;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/** Stand-in for XQRCode's XQRCode (not served by any registry): opens the scan screen stand-in, which returns no result. */
public final class XQRCode {

    private XQRCode() {
    }

    /** Starts {@link ScanActivity} for a result (it answers RESULT_CANCELED) with the given theme. */
    public static void startScan(Fragment fragment, int requestCode, int theme) {
        Intent intent = new Intent(fragment.requireContext(), ScanActivity.class);
        intent.putExtra(ScanActivity.KEY_THEME, theme);
        fragment.startActivityForResult(intent, requestCode);
    }
}
