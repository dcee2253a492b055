/*
 * Collects Wi-Fi details into JSON. The MAC address is always included. When Wi-Fi is connected,
 * the DHCP addresses, a "medium" object with SSID, BSSID, signal level and link speed, and a
 * security summary from the saved configuration with the matching SSID are added too. The
 * constructor gathers data immediately, and acquire discards both JSON objects and gathers again.
 * mediumJson is attached to jsonObject before it is filled, which works because org.json stores
 * the nested object by reference.
 */
package com.norvavo.android.conditions.network;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class WifiNetworkingCondition implements ConditionModel {

  /**
   * This must stay the same instance that jsonObject holds under "medium", so that later puts into
   * it show up in toJson.
   */
  JSONObject mediumJson;
  ConnectivityManager connectivityManager;
  WifiManager wifiManager;
  JSONObject jsonObject = new JSONObject();

  /**
   * Gathering at construction makes toJson usable without a call to acquire.
   */
  public WifiNetworkingCondition(WifiManager wifiManager, ConnectivityManager connectivityManager) {
    mediumJson = new JSONObject();
    this.connectivityManager = connectivityManager;
    this.wifiManager = wifiManager;
    jsonObject = new JSONObject();
    fetchWifiConditionInfo();
  }

  @Override
  public JSONObject toJson() {
    return jsonObject;
  }

  /**
   * The MAC is read even when Wi-Fi is disconnected. All other fields need the TYPE_WIFI
   * NetworkInfo to report connected, so a disconnected device yields only {"mac":...}.
   */
  private void fetchWifiConditionInfo() {
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    fetchMacAddress(connectionInfo);
    NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifi != null && wifi.isConnected()) {
      fetchConnectedNetworkInfo(connectionInfo);
    }
  }

  private void fetchMacAddress(final WifiInfo connectionInfo) {
    JsonUtils.safePut(jsonObject, "mac", connectionInfo.getMacAddress());
  }

  private void fetchConnectedNetworkInfo(final WifiInfo connectionInfo) {
    fetchDhcpInfo();
    String ssid = fetchWifiMediumInfo(connectionInfo);
    WifiConfiguration wifiConfiguration = fetchWifiConfiguration(ssid);
    if (wifiConfiguration != null) {
      fetchWifiSecurityInfo(wifiConfiguration);
    }
  }

  private void fetchDhcpInfo() {
    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
    // formatIpAddress turns each packed int from DhcpInfo into dotted-quad text.
    JsonUtils.safePut(jsonObject, "ip", Formatter.formatIpAddress(dhcpInfo.ipAddress));
    JsonUtils.safePut(jsonObject, "netmask", Formatter.formatIpAddress(dhcpInfo.netmask));
    JsonUtils.safePut(jsonObject, "gateway", Formatter.formatIpAddress(dhcpInfo.gateway));
  }

  private WifiConfiguration fetchWifiConfiguration(final String ssid) {
    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
    if (configuredNetworks != null) {
      for (WifiConfiguration configuredNetwork : configuredNetworks) {
        // Both the raw and the quoted forms are compared, so an ssid of Lab matches a saved SSID
        // written as "Lab" with quotes. The first match wins, and null means no security summary
        // is written.
        if (configuredNetwork.SSID.equals(ssid) || configuredNetwork.SSID.equals("\"" + ssid + "\"")) {
          return configuredNetwork;
        }
      }
    }
    return null;
  }

  private void fetchWifiSecurityInfo(final WifiConfiguration wifiConfiguration) {
    String[] auths = fetchAuthAlgorithms(wifiConfiguration);
    String[] protocols = fetchProtocols(wifiConfiguration);
    String[] keyMgmt = fetchKeyManagements(wifiConfiguration);
    String securityInfo = formatWifiSecurityInfo(auths, protocols, keyMgmt);

    // Re-putting "medium" is harmless because it is the same mediumJson already attached in
    // fetchWifiMediumInfo.
    if (!Strings.isEmptyString(securityInfo)) {
      JsonUtils.safePut(jsonObject, "medium", mediumJson);
      JsonUtils.safePut(mediumJson, "security", securityInfo);
    }
  }

  private String fetchWifiMediumInfo(final WifiInfo connectionInfo) {
    String ssid = connectionInfo.getSSID();
    // Link speed is reported in Mbps, so a speed of 72 gives "72Mbps".
    String dataRate = Integer.toString(connectionInfo.getLinkSpeed()) + "Mbps";

    JsonUtils.safePut(jsonObject, "medium", mediumJson);
    JsonUtils.safePut(mediumJson, "ssid", ssid);
    JsonUtils.safePut(mediumJson, "bssid", connectionInfo.getBSSID());
    JsonUtils.safePut(mediumJson, "hidden", connectionInfo.getHiddenSSID());
    JsonUtils.safePut(mediumJson, "signal-level", connectionInfo.getRssi());
    JsonUtils.safePut(mediumJson, "data-rate", dataRate);
    return ssid;
  }

  /**
   * Each set flag adds its name in the fixed order OPEN, SHARED, LEAP, and no set flag gives an
   * empty array.
   */
  private String[] fetchAuthAlgorithms(final WifiConfiguration wifiConfiguration) {
    final List<String> authStringsArray = new ArrayList<String>();
    if (wifiConfiguration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN)) {
      authStringsArray.add("OPEN");
    }
    if (wifiConfiguration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
      authStringsArray.add("SHARED");
    }
    if (wifiConfiguration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP)) {
      authStringsArray.add("LEAP");
    }
    return authStringsArray.toArray(new String[authStringsArray.size()]);
  }

  private String[] fetchProtocols(final WifiConfiguration wifiConfiguration) {
    final List<String> protocolsStringArray = new ArrayList<String>();
    if (wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
      protocolsStringArray.add("WPA");
    }
    if (wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
      // RSN is reported under its common name, WPA2.
      protocolsStringArray.add("WPA2");
    }
    return protocolsStringArray.toArray(new String[protocolsStringArray.size()]);
  }

  private String[] fetchKeyManagements(final WifiConfiguration wifiConfiguration) {
    final List<String> keyManagements = new ArrayList<String>();
    if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
      keyManagements.add("WPA-EAP");
    }
    if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
      keyManagements.add("WPA-PSK");
    }
    if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
      keyManagements.add("IEEE 802.1X");
    }
    if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
      keyManagements.add("no key man.");
    }
    return keyManagements.toArray(new String[keyManagements.size()]);
  }

  /**
   * Joins each group with "/", separates the groups with spaces, and puts the key-management
   * alternatives in parentheses joined by " or ". For OPEN, WPA plus WPA2, and WPA-PSK, the parts
   * are "OPEN", "WPA/WPA2" and "(WPA-PSK)", giving "OPEN WPA/WPA2 (WPA-PSK)". The parenthesised
   * part is left out when no key-management flag is set.
   */
  private String formatWifiSecurityInfo(String[] authAlgorithms, String[] protocols, String[] keyManagements) {
    List<String> descriptionParts = new ArrayList<String>();
    descriptionParts.add(Strings.join(Arrays.asList(authAlgorithms), "/"));
    descriptionParts.add(Strings.join(Arrays.asList(protocols), "/"));
    if (keyManagements.length > 0) {
      descriptionParts.add("(" + Strings.join(Arrays.asList(keyManagements), " or ") + ")");
    }
    return Strings.join(descriptionParts, " ");
  }

  @Override
  public void acquire() {
    // New objects replace the old ones, so keys from a previous snapshot, such as ip after Wi-Fi
    // disconnects, do not linger. A caller still holding an earlier toJson result keeps the old
    // object.
    jsonObject = new JSONObject();
    mediumJson = new JSONObject();
    fetchWifiConditionInfo();
  }
}
