package com.lanmelia.android.common.promo;

/**
 * An installed package that justifies promoting a PromoApp, with the texts used for it.
 */
final class PromoTarget {
    public final String packageName;
    /**
     * String resource ids, so the notification and the dialog can each show their own body text.
     */
    public final int notificationBodyRes;
    public final int dialogBodyRes;

    PromoTarget(String aPackageName, int aNotificationBodyRes, int aDialogBodyRes) {
        packageName = aPackageName;
        notificationBodyRes = aNotificationBodyRes;
        dialogBodyRes = aDialogBodyRes;
    }
}
