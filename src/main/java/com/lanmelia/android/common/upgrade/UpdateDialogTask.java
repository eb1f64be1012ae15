/*
 * Announces an available version on the main thread. When the provider has an activity, it builds
 * an alert dialog from a custom layout showing the version text and an app image, with yes and no
 * buttons wired to UpdateClickListener and DismissClickListener; both listeners read this task's
 * provider when clicked. With no activity it falls back to a system notification through
 * UpdateReceiver.showNotification.
 */
package com.lanmelia.android.common.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.hotspotmanager.R;

final class UpdateDialogTask implements Runnable {
	final ActivityProvider provider;
	final Context context;
	/**
	 * Version name from the feed, put into the dialog or notification text.
	 */
	final String version;

	UpdateDialogTask(ActivityProvider provider, Context context,
			String version) {
		this.provider = provider;
		this.context = context;
		this.version = version;
	}

	@Override
	public final void run() {
		// Each later getActivity call in this branch expects the same non-null activity that
		// passed this check.
		if (this.provider.getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.provider.getActivity());
			// Get the layout inflater
			LayoutInflater inflater = this.provider.getActivity()
					.getLayoutInflater();
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			View view = inflater
					.inflate(
							R.layout.promotion_or_update_dialog,
							null);
			((TextView) view.findViewById(R.id.promotion_des))
					.setText(context.getString(
							R.string.common_update_dialog_des_with_version,
							version));
			((ImageView) view.findViewById(R.id.promotion_app_image))
					.setImageResource(R.drawable.common_promo_dialog_hotspot_manager);
			// Without a tracker the call is skipped and the dialog still shows.
			if (AnalyticsHolder.tracker != null) {
				AnalyticsHolder.tracker.a((new com.google.android.gms.b.i())
						.a("Update").b("Update Dialog Shows")
						.a());
			}
			// The dialog is attached to the provider's current activity; the button listeners ask
			// the provider again at click time.
			builder.setTitle(
					this.provider.getActivity().getString(
							R.string.common_update_dialog_title))
					.setIcon(R.drawable.common_hotspot_manager_logo)
					.setView(view)
					.setPositiveButton(android.R.string.yes,
							new UpdateClickListener(this))
					.setNegativeButton(android.R.string.no,
							new DismissClickListener(this))
					.show();
		} else {
			// Fallback when no activity is available; both strings take the same version name.
			UpdateReceiver.showNotification(
					context.getApplicationContext(),
					context.getString(R.string.common_update_notification_title),
					context.getString(R.string.common_update_notification_des_with_version,
							version));
		}
	}
}
