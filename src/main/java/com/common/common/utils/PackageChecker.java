/*
 * Singleton with three checks against PackageManager: whether another package is present, this
 * package's name against a build setting, and the digest of the first signing certificate against
 * a build setting. Each returns false instead of throwing when a lookup fails.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.common.common.AppConfig;

import java.security.MessageDigest;

/**
 * Install checks: other apps on the device, and whether this app is the build its publisher
 * signed. The expected package name and signing digest (SHA-256 hex of the first signature) are
 * build settings, "PACKAGE_NAME" and "SIGN_SHA256"; a check with nothing to compare fails.
 */
public class PackageChecker {

    private static final PackageChecker INSTANCE = new PackageChecker();

    public static PackageChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info; a NameNotFoundException from the lookup is the "not
            // installed" result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean checkPackageName(Context context) {
        // equals is called on the app's own package name, so a missing setting (null) gives false.
        return context.getPackageName().equals(AppConfig.getString("PACKAGE_NAME", null));
    }

    public boolean checkSignature(Context context) {
        String expected = AppConfig.getString("SIGN_SHA256", null);
        // An unset or empty expected digest fails the check before any lookup.
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            Signature signature = info.signatures[0];
            // The certificate bytes are hashed with SHA-256, giving 32 bytes, which become 64 hex
            // digits.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte prints its unsigned value in two digits: -1 gives "ff" and 10
                // gives "0a".
                hex.append(String.format("%02x", b));
            }
            // Case is ignored, so an upper-case setting also matches.
            return expected.equalsIgnoreCase(hex.toString());
        } catch (Exception e) {
            // Any failure, including an unknown algorithm or a lookup error, counts as a mismatch.
            return false;
        }
    }
}
