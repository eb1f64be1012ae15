/*
 * Negative-button handler for the promotion dialog: a click hands "DISMISS", the dialog prefix and
 * its app to PromotionReceiver.handleAction.
 */
package com.lanmelia.android.common.promo;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final PromoApp promoApp;
    DismissClickListener(PromoApp aPromoApp) {
        promoApp = aPromoApp;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PromotionReceiver.handleAction(PromotionManager.appContext, "DISMISS", PromotionManager.DIALOG_PREFIX, promoApp);
    }
}
