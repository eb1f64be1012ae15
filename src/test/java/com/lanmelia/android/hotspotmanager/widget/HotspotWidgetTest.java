/*
 * Robolectric tests of the home-screen widget: the provider, the config activity and the tap
 * handling. bind() saves a hotspot, creates a widget through ShadowAppWidgetManager, stores the
 * widget-to-hotspot binding and sends an ad hoc update so the provider draws the widget. Taps
 * click the widget container, and the drawn state is read back as the drawable resource id and the
 * name's text colour. Scheduled animation ticks are inspected through the alarm shadow. The
 * provider's own preferences hold the widget waiting to be turned on while another hotspot is
 * switched off.
 */
package com.lanmelia.android.hotspotmanager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.Screen;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotspotWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final HotspotRepository repository = HotspotRepository.getInstance();
    private final HotspotClientMonitor monitor = HotspotClientMonitor.getInstance();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * The provider keeps PENDING_ENABLE_KEY in this preferences file during a switch between
     * hotspots.
     */
    private final SharedPreferences providerPrefs = app.getSharedPreferences("HOTSPOT_PROVIDER_PREFERENCE", Context.MODE_PRIVATE);

    /** A placed widget bound to a new hotspot, drawn by the provider. */
    private int bind(final String ssid) {
        final long hotspotId = repository.saveOrUpdate(new Hotspot(-1, ssid, 2, "password1", false)).hotspotId;
        final int widgetId = widgets.createWidget(HotspotWidgetProvider.class, R.layout.hotspot_widget_view);
        repository.widgetToHotspot.put(widgetId, hotspotId);
        repository.saveWidgetIds();
        // The update action is ACTION_AD_HOC_UPDATE with the widget id appended, so each widget
        // has its own action.
        broadcast(new Intent(app, HotspotWidgetProvider.class).setAction(HotspotWidgetProvider.ACTION_AD_HOC_UPDATE + widgetId));
        return widgetId;
    }

    private void broadcast(final Intent intent) {
        app.sendBroadcast(intent);
        Screen.idle();
    }

    private void apState(final int state) {
        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
    }

    private void tap(final int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.widget_container).performClick();
        Screen.idle();
    }

    private int image(final int widgetId) {
        // getCreatedFromResId gives the resource the drawable came from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.hotspot_image)).getDrawable())
                .getCreatedFromResId();
    }

    private int textColor(final int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.hotspot_name)).getCurrentTextColor();
    }

    /**
     * Builds the same kind of tick the provider schedules: animation step, state and the hotspot's
     * id as itemId.
     */
    private Intent animationTick(final int step, final int state, final long itemId) {
        return new Intent(HotspotWidgetProvider.ACTION_WIDGET_ANIMATING).putExtra("step", step)
                .putExtra("state", state).putExtra("itemId", itemId);
    }

    @Test
    public void configActivityBindsThePickedHotspot() {
        repository.saveOrUpdate(new Hotspot(-1, "Home", 2, "password1", false));
        repository.saveOrUpdate(new Hotspot(-1, "Cafe", 0, "", false));
        final int widgetId = widgets.createWidget(HotspotWidgetProvider.class, R.layout.hotspot_widget_view);
        final WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.hotspot_list);
        // Hotspot 1 is Cafe, which uses encryption 0 and is listed as "Open".
        assertEquals("Open", Screen.text(list.getAdapter().getView(1, null, list), R.id.wifi_security));
        shadowOf(list).performItemClick(1);
        Screen.idle();
        assertEquals("Cafe", repository.getHotspotForWidget(widgetId).ssid);
        // Cafe was saved second, so it has id 1, and the binding is stored as "<widgetId> 1".
        assertEquals(widgetId + " 1", repository.prefs.getString("KEY_W2H_IDS", null));
        assertEquals("Cafe", Screen.text(widgets.getViewFor(widgetId), R.id.hotspot_name));
        assertEquals(R.drawable.off, image(widgetId));
        // The first broadcast sent is the ad hoc update for the configured widget.
        assertEquals(HotspotWidgetProvider.ACTION_AD_HOC_UPDATE + widgetId,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The activity returns RESULT_OK with the widget id, as the widget host expects, and
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configActivityWithoutIdOrHotspots() {
        // Without EXTRA_APPWIDGET_ID the activity finishes at once with RESULT_CANCELED.
        final WidgetConfigActivity noId = Robolectric.buildActivity(WidgetConfigActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        final WidgetConfigActivity empty = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
        // With an id but no saved hotspot, the activity stays open and shows a hint instead.
        assertEquals("No hotspot is saved. Add one in the app first.", Screen.text(empty.getWindow().getDecorView(), R.id.widget_config_hint));
    }

    @Test
    public void tapTurnsTheHotspotOnAndRedrawsEveryWidget() {
        final int home = bind("Home");
        final int cafe = bind("Cafe");
        tap(home);
        // After the tap the monitor holds Home in state 3, the wifi_enabled_from_widget flag is
        // set, and an animation tick is scheduled.
        assertEquals(3, monitor.apState);
        assertEquals("Home", monitor.apConfig.SSID);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("wifi_enabled_from_widget"));
        assertEquals(HotspotWidgetProvider.ACTION_WIDGET_ANIMATING, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        assertEquals(R.drawable.on, image(home));
        // Every widget is redrawn: the tapped one gets the on image and colour, and the other
        // keeps the off look.
        assertEquals(app.getResources().getColor(R.color.widget_text_on), textColor(home));
        assertEquals(R.drawable.off, image(cafe));
        assertEquals(app.getResources().getColor(R.color.widget_text_off), textColor(cafe));
    }

    @Test
    public void tapWhileOnTurnsItOffAndRestoresWifi() {
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned on first so it can be seen going off with the hotspot and coming back
        // afterwards.
        wifi.setWifiEnabled(true);
        final int home = bind("Home");
        tap(home);
        assertFalse(wifi.isWifiEnabled());
        tap(home);
        // After the second tap the monitor is in state 1, Wi-Fi is restored and the flag is
        // removed.
        assertEquals(1, monitor.apState);
        assertEquals(R.drawable.off, image(home));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("wifi_enabled_from_widget"));
    }

    @Test
    public void tapOnAnotherWidgetSwitchesHotspots() {
        final int home = bind("Home");
        final int cafe = bind("Cafe");
        tap(home);
        // Clicks without tap() so the looper is not drained. Tasks then run one by one until state
        // 0, while Cafe's widget id still waits in PENDING_ENABLE_KEY. After the final idle, Cafe
        // is on in state 3 and the pending key is removed.
        widgets.getViewFor(cafe).findViewById(R.id.widget_container).performClick();
        while (monitor.apState != 0) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(cafe, providerPrefs.getInt("PENDING_ENABLE_KEY", -1));
        Screen.idle();
        assertEquals("Cafe", monitor.apConfig.SSID);
        assertEquals(3, monitor.apState);
        assertFalse(providerPrefs.contains("PENDING_ENABLE_KEY"));
        assertEquals(R.drawable.on, image(cafe));
        assertEquals(R.drawable.off, image(home));
    }

    @Test
    public void animationTicksDrawFramesUntilStepTwentyOrTheOtherState() {
        final int home = bind("Home");
        final long homeId = repository.getHotspotForWidget(home).hotspotId;
        // Step 0 with state 1 draws turning_on_2 and schedules the next tick 200 ms after the
        // current elapsed time. Firing that tick draws turning_on_3 and schedules step 2.
        broadcast(animationTick(0, 1, homeId));
        assertEquals(R.drawable.turning_on_2, image(home));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 200, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        Screen.idle();
        assertEquals(R.drawable.turning_on_3, image(home));
        assertEquals(2, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("step", -1));

        // Step 20 ends the animation: the widget shows its current state (off) and no tick is
        // scheduled.
        broadcast(animationTick(20, 1, homeId));
        assertEquals(R.drawable.off, image(home));
        assertNull(alarms.peekNextScheduledAlarm());

        // Once the hotspot is actually on, a tick with state 1 ends the animation early: it draws
        // on and schedules nothing.
        monitor.setApEnabled(HotspotClientMonitor.toWifiConfiguration(repository.getHotspotForWidget(home)), true);
        Screen.idle();
        broadcast(animationTick(3, 1, homeId));
        assertEquals(R.drawable.on, image(home));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tapsWhileTurningAreIgnoredAndAFailedApShowsAToast() {
        final int home = bind("Home");
        // States 12 and 10 mean the hotspot is turning, and taps during them are ignored: no
        // config is set and no tick is scheduled. State 14 makes a tap show the failure toast.
        for (int turning : new int[] {12, 10}) {
            apState(turning);
            tap(home);
            assertNull(monitor.apConfig);
            assertNull(alarms.peekNextScheduledAlarm());
        }
        apState(14);
        tap(home);
        assertEquals("The hotspot failed. Check it in the system settings.", ShadowToast.getTextOfLatestToast());
        assertNull(monitor.apConfig);
    }

    @Test
    public void removingAWidgetDropsItsBinding() {
        final int home = bind("Home");
        final int cafe = bind("Cafe");
        // Deleting Home's widget removes only its binding. The stored string keeps just Cafe's
        // widget bound to hotspot 1.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, HotspotWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, home));
        assertNull(repository.getHotspotForWidget(home));
        assertEquals(cafe + " 1", repository.prefs.getString("KEY_W2H_IDS", null));
    }
}
