package com.telrodex.android.nsagenda.trial;

/**
 * The app's device admin component. ExpiredActivity removes it from the active admins.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
