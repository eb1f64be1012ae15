/*
 * Controls the device's Wi-Fi hotspot and lists its clients through one shared instance that
 * initialize builds and getInstance returns. The constructor resolves three hidden WifiManager
 * methods by reflection and then caches the current hotspot state and configuration through them.
 * setApState stores each new state code and passes it on to the registered listeners. Client
 * discovery reads the kernel ARP table and probes each entry. The static helpers convert between
 * Hotspot and WifiConfiguration using the same encryption codes: 0 for NONE, 1 for WPA_PSK and 2
 * for key-management bit 4.
 */
package com.lanmelia.android.hotspotmanager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.clients.ClientInfo;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public final class HotspotClientMonitor {
 public static final TaggedLogger logger;
 private static final String tag;
 /**
  * Stays null if the constructor throws, so getInstance can return null.
  */
 private static HotspotClientMonitor instance;
 private static final Class[] emptyTypes;
 private static final Object[] emptyArgs;
 private final WifiManager wifiManager;
 private Method setApEnabledMethod; 
 private Method getApConfigMethod;
 private Method getApStateMethod;
 private Set<HotspotStateListener> listeners;
 public volatile WifiConfiguration apConfig;
 public int apState;
 
 /**
  * The reflective lookups must succeed before readApState and getApConfiguration run, since both
  * invoke the cached Method objects; a failed lookup throws NoSuchMethodException out to
  * initialize.
  */
 private HotspotClientMonitor(final Context context) throws NoSuchMethodException {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        listeners = new HashSet<HotspotStateListener>();

        setApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
        getApConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration", emptyTypes);
        getApStateMethod = wifiManager.getClass().getMethod("getWifiApState");
        
        apState = readApState();
        apConfig = getApConfiguration();
    }
 
 /**
  * Listeners whose onStateChanged returns true are dropped through the iterator, so the set is never
  * modified mid-loop.
  */
 public final void setApState(final int apStateCode) {
  // Stored before notifying, so a listener that reads apState sees the new code.
  this.apState = apStateCode;
  final Iterator<HotspotStateListener> iter = listeners.iterator();
  while (iter.hasNext()) if (iter.next().onStateChanged(apState)) iter.remove();
 }

 public static final HotspotClientMonitor getInstance() { return instance; }

 public static final void initialize(final Context context) {
  // Once an instance exists, further calls do nothing; after a failed attempt instance is still
  // null, so a later call tries again.
  if (instance == null) {
   try {
    instance = new HotspotClientMonitor(context);
   }catch (final Exception exception) {
    logger.error("initialize error", exception);
   }
  }
 }
 
 public final boolean setApEnabled(final WifiConfiguration apConfig, final boolean enabled) {
  // A null argument keeps the previously cached configuration, but the null itself is still passed
  // to the hidden method below.
  if (apConfig != null) this.apConfig = apConfig;
  boolean res = false; 
  
  try {
   // Turning the hotspot on first switches client Wi-Fi off; turning it off leaves client Wi-Fi as
   // it is.
   if (enabled) wifiManager.setWifiEnabled(!enabled);
   res = (Boolean) setApEnabledMethod.invoke(wifiManager, new Object[] {apConfig, enabled});
  }catch (final Exception exception) {
   logger.error("Error", exception);
  }
  // False both when the reflective call throws and when the platform call reports false.
  return res; 
 }
 
 public final void addListener(final HotspotStateListener listener) {
  listeners.add(listener);
 }
 
 public final void removeListener(final HotspotStateListener listener) {
  listeners.remove(listener);
 }
 
 private WifiConfiguration getApConfiguration() {
  WifiConfiguration res = null;
  try {
   res = (WifiConfiguration)getApConfigMethod.invoke(wifiManager, emptyArgs);
  }catch (final Exception exception) {
   logger.error("Error", exception);
  }
  return res;
 }
 
 /**
  * Any value of 10 or more is shifted down by 10, so a raw 13 becomes 3 and a raw 3 stays 3.
  */
 private int readApState() {
  int state = 0;
  try {
   state = (Integer) getApStateMethod.invoke(wifiManager);
  }catch (final Exception exception) {
   logger.error("", exception);
   // The fallback 4 is below 10, so it passes through the offset step unchanged.
   state = 4;
  }
  // Newer platforms report states offset by 10
  return state >= 10?state-10:state;
 }
 
 /**
  * True only for codes 1 and 3; every other code, including the fallback 4, gives false.
  */
 public static boolean isSettledState(final int state) { return (state == 3 || state == 1); }
 
 /**
  * Only entries that answer a reachability probe are returned, and each probe can wait up to 8
  * seconds, so the call takes longer as the table grows.
  */
 public final ArrayList<ClientInfo> findConnectedClients() {
  BufferedReader br = null;
  ArrayList<ClientInfo> r = new ArrayList<ClientInfo>();
  
  Pattern macPattern = Pattern.compile("^([a-fA-F0-9]{2}:){5}[a-fA-F0-9]{2}$");
  
  try {
   
   br = new BufferedReader(new FileReader("/proc/net/arp"));
   // Columns: IP address | HW type | flags | HW address | mask | device
   String line;
   while ((line = br.readLine()) != null) {
       // Splits on runs of spaces; the header line fails the MAC check on column 3 and is skipped.
       String[] splitted = line.split(" +");
       Logger.trace();
       
       //Basic sanity check
       if (splitted != null && splitted.length >= 4 && macPattern.matcher(splitted[3]).find()) {
        final InetAddress inetAddress = InetAddress.getByName(splitted[0]);
        final boolean isReachable = inetAddress.isReachable(8000);
         if (isReachable) r.add(new ClientInfo(inetAddress.getHostName(), splitted[0], splitted[3], splitted[5], isReachable));
       }
   }
  }catch (final Exception e){
   // Any exception ends the scan, and the clients added so far are still returned.
   logger.error("Error", e);
  }finally{
   try {
    if (br != null) br.close();
    } catch (IOException e) {
    Log.e(this.getClass().toString(), e.getMessage());
    }
  }
  return r;
 }
 
 /**
  * The config's code is derived as 1 if WPA_PSK is set, else 2 if bit 4 is set, else 0; for
  * example, a config with only NONE gives 0 and matches an open Hotspot on SSID alone, and the
  * password is compared only for a nonzero code.
  */
 public static boolean matchesConfig(final WifiConfiguration config, final Hotspot ap) {
  if (config == null) return false;
  else
  if (!ap.ssid.equals(config.SSID)) return false;
  else
  if (ap.encryptionType != (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)?1:(config.allowedKeyManagement.get(4)?2:0))) return false;
  else
  if (ap.encryptionType == 0) return true;
  else
  if (!ap.password.equals(config.preSharedKey)) return false;
  else
  return true;
 }
 
 public static WifiConfiguration toWifiConfiguration(final Hotspot ap) {
  WifiConfiguration r = new WifiConfiguration();
  r.SSID = ap.ssid;
  // Clearing every bitset leaves only the single key-management bit set below.
  r.allowedAuthAlgorithms.clear();
  r.allowedGroupCiphers.clear();
  r.allowedKeyManagement.clear();
  r.allowedPairwiseCiphers.clear();
  r.allowedProtocols.clear();
  if (ap.encryptionType == 0) r.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
  else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
   r.preSharedKey = ap.password;
   r.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
  }else if (ap.encryptionType == 1) {
   r.preSharedKey = ap.password;
   r.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
  }else {
   r.preSharedKey = ap.password;
   // Key management index 4 (hidden WPA2-PSK constant)
   r.allowedKeyManagement.set(4);
  }
  return r;
 }
 
 static {
  tag = HotspotClientMonitor.class.getSimpleName();
  logger = new TaggedLogger(tag);
  emptyTypes = new Class[] {};
  emptyArgs = new Object[] {};
 }
}
