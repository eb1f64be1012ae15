/*
 * Positive-button handler for the promotion dialog: a click hands "ACCEPT", the dialog prefix and
 * its app to PromotionReceiver.handleAction.
 */
package com.lanmelia.android.common.promo;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {
    final PromoApp promoApp;
    AcceptClickListener(PromoApp aPromoApp) {
        promoApp = aPromoApp;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PromotionReceiver.handleAction(PromotionManager.appContext, "ACCEPT", PromotionManager.DIALOG_PREFIX, promoApp);
    }
}
