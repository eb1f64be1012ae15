/*
 * Drives a home-screen widget that shows one saved hotspot per widget and toggles the device's
 * Wi-Fi access point when tapped. onReceive routes each broadcast: platform AP state changes go
 * into the shared HotspotClientMonitor singleton and trigger redraws, tap actions enable or
 * disable the AP, and self-scheduled animation broadcasts step through frames via animateWidgets.
 * onUpdate draws the settled look of each widget from the monitor's current AP state and config,
 * and wires the tap intent that comes back as ACTION_TOGGLE. Switching from one running hotspot to
 * another takes two steps: the AP is disabled, the tapped widget id is kept in private
 * preferences, and that hotspot is enabled once the disabled state arrives.
 */
package com.lanmelia.android.hotspotmanager.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;
import com.lanmelia.android.hotspotmanager.WifiHelper;
import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;

// AP states used below: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 failed
public class HotspotWidgetProvider extends AppWidgetProvider {

    private static final String TAG = HotspotWidgetProvider.class.getSimpleName();
    private static final TaggedLogger logger = new TaggedLogger(TAG);

    /**
     * Broadcast actions of this widget; the ad hoc update and toggle actions get the widget id
     * appended, so onReceive matches them by prefix and parses the rest as the id.
     */
    public static final String ACTION_AD_HOC_UPDATE = "com.lanmelia.android.hotspotmanager.AD_HOC_UPDATE";
    public static final String ACTION_WIDGET_ANIMATING = "com.lanmelia.android.hotspotmanager.WIDGET_ANIMATING";
    public static final String ACTION_TOGGLE = "com.lanmelia.android.hotspotmanager.TOGGLE";

    /**
     * Preference key holding the id of a widget whose hotspot should be enabled once the running
     * AP reports disabled; it is present only while such a switch is in flight.
     */
    private static final String PENDING_ENABLE_KEY = "PENDING_ENABLE_KEY";

    /**
     * Animation frames, picked by step count modulo the array length.
     */
    private static final int[] turningOnImages = {
            R.drawable.turning_on_1,
            R.drawable.turning_on_2,
            R.drawable.turning_on_3};

    private static final int[] turningOffImages = {
            R.drawable.turning_off_1,
            R.drawable.turning_off_2,
            R.drawable.turning_off_3};

    /**
     * Assigned on every onReceive before any branch runs, because animateWidgets reads the pending
     * key from it.
     */
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("intent = " + intent.getAction() + " at " + SystemClock.elapsedRealtime());

        // Lets the base class dispatch the standard widget broadcasts to onUpdate and onDeleted;
        // the custom actions below pass through it unchanged.
        super.onReceive(context, intent);

        preferences = context.getSharedPreferences("HOTSPOT_PROVIDER_PREFERENCE", Context.MODE_PRIVATE);

        if (ACTION_WIDGET_ANIMATING.equals(intent.getAction())) {
            // A missing step extra defaults to 20, which makes animateWidgets stop and redraw at
            // once instead of scheduling more frames.
            animateWidgets(
                    context,
                    intent.getIntExtra("step", 20),
                    intent.getIntExtra("state", -1),
                    intent.getLongExtra("itemId", -1));
        }

        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            final HotspotClientMonitor monitor = HotspotClientMonitor.getInstance();
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                int newState = intent.getIntExtra("wifi_state", 0);
                // Some platforms report the AP states offset by 10
                if (newState >= 10) {
                    // For example a reported 13 becomes 3, enabled.
                    newState -= 10;
                }
                HotspotClientMonitor.logger.info("android.net.wifi.WIFI_AP_STATE_CHANGED from "
                        + monitor.apState + " to " + newState);
                monitor.setApState(newState);
            }
            // Read back from the monitor after updating it, so the checks below use the normalised
            // state.
            final int state = HotspotClientMonitor.getInstance().apState;
            if (HotspotClientMonitor.isSettledState(state)) {
                // Redraws every widget only once the AP has settled; transitional states are left
                // to the animation frames.
                updateWidgets(context, null);
            }

            Logger.trace();
            // Second half of a hotspot switch: the old AP is now disabled, so the remembered
            // widget's hotspot is turned on and its widget starts animating from step 0.
            if (state == 1 && preferences.contains(PENDING_ENABLE_KEY)) {
                Logger.trace();
                Hotspot hotspot = HotspotRepository.getInstance()
                        .getHotspotForWidget(preferences.getInt(PENDING_ENABLE_KEY, 0));
                //Clear the pending request regardless
                preferences.edit().remove(PENDING_ENABLE_KEY).apply();
                if (hotspot != null) {
                    HotspotClientMonitor.getInstance().setApEnabled(HotspotClientMonitor.toWifiConfiguration(hotspot), true);
                    animateWidgets(
                            context,
                            0,
                            state,
                            hotspot.hotspotId
                    );
                }
            } else if (state == 1) {
                Logger.trace();
                // Without a pending switch, a plain turn-off puts the station Wi-Fi back to the
                // state saved under the same key when the widget turned the AP on.
                WifiHelper.restoreWifiState(context, "wifi_enabled_from_widget");
            }
        }

        // Sent by WidgetConfigActivity after a widget is configured; for example the action
        // AD_HOC_UPDATE42 redraws only widget 42.
        if (intent.getAction().startsWith(ACTION_AD_HOC_UPDATE)) {
            updateWidgets(context,
                    new int[]{Integer.parseInt(intent.getAction().substring(ACTION_AD_HOC_UPDATE.length()))});
        }

        if (intent.getAction().startsWith(ACTION_TOGGLE)) {

            // The tap action carries the widget id as suffix, so each widget has its own action
            // string, which keeps click PendingIntents built with the same request code 0 from
            // replacing each other.
            final int widgetId = Integer.parseInt(intent.getAction().substring(ACTION_TOGGLE.length()));
            Logger.trace();
            final int state = HotspotClientMonitor.getInstance().apState;
            // Wifi AP failed, don't toggle
            if (state == 4) {
                // A failed AP only shows a message; the tap changes nothing.
                Toast.makeText(context, R.string.hotspot_failed_message, Toast.LENGTH_LONG).show();
                return;
            }

            // Taps during a transition are ignored, so a second toggle cannot start while the AP
            // is still changing.
            if (!HotspotClientMonitor.isSettledState(state)) {
                Logger.trace();
                return;
            }

            Hotspot hotspot = HotspotRepository.getInstance().getHotspotForWidget(widgetId);

            if (hotspot == null) {
                Logger.trace();
                return;
            }
            // Turning on: the animation starts before the station Wi-Fi state is saved and the AP
            // enabled, and its frames end once the monitor reports enabled.
            if (state == 1) {
                if (AnalyticsHolder.tracker != null) {
                    AnalyticsHolder.tracker.a(new com.google.android.gms.b.i()
                            .a("User Actions")
                            .b("Turn on from widget")
                            .a());
                }
                Logger.trace();

                animateWidgets(
                        context,
                        0,
                        state,
                        hotspot.hotspotId);
                Logger.trace();
                // Saved so the later disabled broadcast can restore it through restoreWifiState.
                WifiHelper.saveWifiState(context, "wifi_enabled_from_widget");
                WifiHelper.enableHotspot(context, HotspotClientMonitor.toWifiConfiguration(hotspot));
            } else if (state == 3) {
                if (AnalyticsHolder.tracker != null) {
                    AnalyticsHolder.tracker.a(new com.google.android.gms.b.i()
                            .a("User Actions")
                            .b("Turn off from widget")
                            .a());
                }
                Logger.trace();

                // itemId -1 means no clicked item, so only widgets whose hotspot matches the
                // running AP config get the turning-off frames, plus any queued widget from the
                // next frame on.
                animateWidgets(
                        context,
                        0,
                        state,
                        -1L);
                boolean hotspotDisabled = WifiHelper.disableHotspot(context, true);

                // If the tapped widget shows a different hotspot than the running one, the tap
                // means switch rather than just turn off; its id is stored only when the disable
                // call succeeded, and the disabled broadcast then enables it.
                if (!HotspotClientMonitor.matchesConfig(HotspotClientMonitor.getInstance().apConfig, hotspot)) {
                    if (hotspotDisabled) {
                        Logger.trace();
                        preferences.edit().putInt(PENDING_ENABLE_KEY, widgetId).apply();
                    }
                }

            }

        }
    }

    /**
     * Draws one frame of the on/off animation on the affected widgets and schedules the next frame
     * 200 ms later as an ACTION_WIDGET_ANIMATING broadcast carrying the step, the AP state when
     * the animation began and the clicked hotspot id. It ends with a full redraw when the AP
     * reaches the opposite settled state or at step 20; starting at 0 with one animated widget,
     * that is twenty frames of about 200 ms each.
     */
    private void animateWidgets(Context context, int count, int state, long itemId) {
        int currentState = HotspotClientMonitor.getInstance().apState;
        Logger.trace();

        // From disabled, reaching enabled ends the animation; from enabled, reaching disabled ends
        // it.
        if (state == 1) {
            if (currentState == 3) {
                updateWidgets(context, null);
                return;
            }
        } else if (state == 3) {
            if (currentState == 1) {
                updateWidgets(context, null);
                return;
            }
        }

        if (count >= 20) {
            updateWidgets(context, null);
        } else {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = widgetManager.getAppWidgetIds(
                    new ComponentName(context, HotspotWidgetProvider.class));
            WifiConfiguration current = HotspotClientMonitor.getInstance().apConfig;
            // Re-read on every frame, so a widget queued for enabling after the toggle joins the
            // animation on the next frame.
            Hotspot hotspotTurningOn = HotspotRepository.getInstance()
                    .getHotspotForWidget(preferences.getInt(PENDING_ENABLE_KEY, 0));
            final long pendingEnableItemId = hotspotTurningOn == null ?
                    -1L : hotspotTurningOn.hotspotId;
            for (int thisWidgetId : widgetIds) {

                // Get the hotspot associated with the widget
                Hotspot widgetHotspot = HotspotRepository.getInstance().getHotspotForWidget(thisWidgetId);
                if (widgetHotspot == null) {
                    logger.warn("No hotspot for widget " + thisWidgetId);
                    continue;
                }

                // Both enabled and disabling count as the turn-off direction.
                boolean turningOff = (currentState == 3
                        || currentState == 0);

                int[] turningImages;
                int textColor;

                // Branches pick, in order: the running hotspot being turned off, the tapped
                // hotspot being turned on, and the queued hotspot waiting to turn on; any other
                // widget is left undrawn for this frame.
                if (turningOff && HotspotClientMonitor.matchesConfig(current, widgetHotspot)) {
                    // This is a hotspot that's been enabled, turning it off
                    turningImages = turningOffImages;
                    textColor = R.color.widget_text_on;
                } else if (itemId == widgetHotspot.hotspotId) {
                    // This is the hotspot that was clicked
                    if (turningOff) {
                        // A tapped hotspot cannot be turning on while the AP is going down, so
                        // this widget is skipped.
                        Logger.error(logger.tag, "Error state!");
                        continue;
                    }
                    // We're turning it on
                    turningImages = turningOnImages;
                    textColor = R.color.widget_text_off;
                } else if (pendingEnableItemId == widgetHotspot.hotspotId) {
                    // Hotspot waiting to be enabled once the current one is off
                    turningImages = turningOnImages;
                    textColor = R.color.widget_text_off;
                } else {
                    // Not interesting
                    continue;
                }

                // count is raised before a frame is picked, so step 0 shows index 1; step 4
                // becomes 5, and 5 % 3 = 2 gives the third image. count is shared across the loop,
                // so each animated widget advances it.
                count++;
                int index = count % turningImages.length;

                RemoteViews remoteViews = new RemoteViews(
                        context.getPackageName(),
                        R.layout.hotspot_widget_view);

                remoteViews.setImageViewResource(
                        R.id.hotspot_image,
                        turningImages[index]);

                remoteViews.setTextViewText(
                        R.id.hotspot_name,
                        widgetHotspot.ssid);

                remoteViews.setTextColor(
                        R.id.hotspot_name, context.getResources().getColor(textColor)
                );

                widgetManager.updateAppWidget(thisWidgetId, remoteViews);

                Intent animationIntent = new Intent(ACTION_WIDGET_ANIMATING);
                animationIntent.putExtra("step", count);
                animationIntent.putExtra("state", state);
                animationIntent.putExtra("itemId", itemId);

                // Every frame uses the same action and request code 0, so FLAG_UPDATE_CURRENT and
                // AlarmManager.set replace the earlier pending frame; only one alarm is
                // outstanding, carrying the count of the last widget drawn.
                PendingIntent animPendingIntent = PendingIntent.getBroadcast(context, 0, animationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager manager =
                        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // ELAPSED_REALTIME does not wake the device, so frames can be delayed while it
                // sleeps.
                manager.set(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 200,
                        animPendingIntent);
            }
        }

    }

    /**
     * Redraws the given widget ids, or every widget of this provider when null, through onUpdate.
     */
    private void updateWidgets(Context context, int[] widgetIds) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisWidget = new ComponentName(context, HotspotWidgetProvider.class);

        int[] allWidgetIds = widgetIds == null ? appWidgetManager.getAppWidgetIds(thisWidget) : widgetIds;

        onUpdate(context, appWidgetManager, allWidgetIds);

    }

    /**
     * Draws each widget in its settled look and attaches its tap intent; widgets with no hotspot
     * mapping are skipped.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        logger.info("OnUpdate widget length = " + appWidgetIds.length);

        WifiConfiguration current = HotspotClientMonitor.getInstance().apConfig;

        for (int thisWidgetId : appWidgetIds) {

            Hotspot widgetHotspot = HotspotRepository.getInstance().getHotspotForWidget(thisWidgetId);
            if (widgetHotspot == null) {
                logger.warn("No hotspot for widget " + thisWidgetId);
                continue;
            }
            logger.warn("Updating widget " + thisWidgetId);

            // Defaults to the off look; only a widget whose hotspot matches the running AP config
            // shows another state, and states outside 0 to 3, such as 4 (failed), keep the off
            // look.
            int hotspotImage = R.drawable.off;
            int textColor = R.color.widget_text_off;
            if (HotspotClientMonitor.matchesConfig(current, widgetHotspot)) {
                switch (HotspotClientMonitor.getInstance().apState) {
                    case 0:
                        hotspotImage = R.drawable.turning_off_1;
                        textColor = R.color.widget_text_off;
                        break;
                    case 1:
                        hotspotImage = R.drawable.off;
                        textColor = R.color.widget_text_off;
                        break;
                    case 2:
                        hotspotImage = R.drawable.turning_on_1;
                        textColor = R.color.widget_text_on;
                        break;
                    case 3:
                        hotspotImage = R.drawable.on;
                        textColor = R.color.widget_text_on;
                        break;
                }
            }
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.hotspot_widget_view);

            remoteViews.setImageViewResource(
                    R.id.hotspot_image,
                    hotspotImage);

            remoteViews.setTextViewText(
                    R.id.hotspot_name,
                    widgetHotspot.ssid);

            remoteViews.setTextColor(
                    R.id.hotspot_name, context.getResources().getColor(textColor));

            // Explicit intent to this class with the widget id appended to the action, parsed back
            // in the toggle branch of onReceive.
            Intent clickIntent = new Intent(context, HotspotWidgetProvider.class);
            clickIntent.setAction(ACTION_TOGGLE + thisWidgetId);

            remoteViews.setOnClickPendingIntent(
                    R.id.widget_container,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            clickIntent,
                            0)
            );

            appWidgetManager.updateAppWidget(thisWidgetId, remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each removed widget's mapping is dropped and the repository saved, so a later onUpdate
        // finds no hotspot for that id.
        for (int widgetId : appWidgetIds) {
            HotspotRepository repository = HotspotRepository.getInstance();
            repository.widgetToHotspot.remove(Integer.valueOf(widgetId));
            repository.saveWidgetIds();
        }
    }

}
