/*
 * Configuration screen the launcher opens when a widget is placed: it lists saved hotspots in
 * repository order through WidgetConfigAdapter, and a tap binds the widget to the chosen hotspot.
 * The adapter reads this activity's hotspotIds, which onCreate fills before the list view gets the
 * adapter. After binding, the widget is drawn in its off look, HotspotWidgetProvider is asked to
 * redraw it from the real AP state, and RESULT_OK is returned with the widget id.
 */
package com.lanmelia.android.hotspotmanager.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import java.util.ArrayList;

public class WidgetConfigActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = WidgetConfigActivity.class.getSimpleName();
    private static final TaggedLogger logger = new TaggedLogger(TAG);

    ArrayList<Long> hotspotIds;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id, which makes
     * onCreate finish at once.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private BaseAdapter adapter = new WidgetConfigAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            logger.warn("invalid " + appWidgetId);
            // Finishing without setResult leaves the activity's default canceled result.
            finish();
        } else {
            // Refers to the repository's own ordered list, so list positions follow its order.
            hotspotIds = HotspotRepository.getInstance().orderedIds;
            setContentView(R.layout.widget_config_list);

            // With no saved hotspots the list stays empty and the hint text explains why.
            if (hotspotIds.isEmpty()) {
                TextView hint = (TextView) findViewById(R.id.widget_config_hint);
                hint.setText(R.string.widget_no_hotspot_hints);
            }
            ListView listView = (ListView) findViewById(R.id.hotspot_list);
            // Before Honeycomb the list gets a 4-pixel divider drawn from fully transparent
            // colours, leaving a gap between items.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                listView.setDivider(
                        new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0, 0}));
                listView.setDividerHeight(4);
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Hotspot hotspot = (Hotspot) adapter.getItem(position);
        HotspotRepository repository = HotspotRepository.getInstance();
        Logger.trace();
        // id is the hotspot id, because WidgetConfigAdapter.getItemId returns the hotspot id
        // rather than the position; it is stored as the value for this widget id.
        repository.widgetToHotspot.put(appWidgetId, id);
        repository.saveWidgetIds();
        RemoteViews remoteViews = new RemoteViews(
                getPackageName(), R.layout.hotspot_widget_view);

        // Set off image for view
        remoteViews.setImageViewResource(R.id.hotspot_image, R.drawable.off);
        remoteViews.setTextViewText(R.id.hotspot_name, hotspot.ssid);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // Make sure WiFi state is correct
        Intent refreshIntent = new Intent(getApplicationContext(), HotspotWidgetProvider.class);
        // The action is the ad hoc update prefix plus the widget id, so the provider redraws only
        // this widget, using the monitor's current state.
        refreshIntent.setAction(HotspotWidgetProvider.ACTION_AD_HOC_UPDATE + appWidgetId);
        sendBroadcast(refreshIntent);

        Intent resultValue = new Intent();
        // The launcher expects the widget id back in the result before it keeps the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }
}
