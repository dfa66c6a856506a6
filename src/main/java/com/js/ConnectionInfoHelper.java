/*
 * Turns the device's NetworkInfo entries into short labels: "ethernet", "wifi" or "wimax", or for
 * mobile networks a label picked from the subtype. The two methods share the same mapping and
 * differ only in their filter: getActiveNetwork keeps connected entries and
 * getAvailableNetworkList keeps available ones. Labels follow the order of getAllNetworkInfo and
 * repeat when two entries map to the same label. Entries of any other type add nothing.
 */
package com.js;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectionInfoHelper {

	public static List<String> getActiveNetwork(Activity activity) {

		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoArr = connManager.getAllNetworkInfo();

		List<String> networkList = new ArrayList<String>();

		for (NetworkInfo info : infoArr) {

			if (info.isConnected()) {

				if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
					networkList.add("ethernet");
				}

				else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					networkList.add("wifi");
				}

				else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
					networkList.add("wimax");
				}

				else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

					// Groups are set by these lists alone; for example, EDGE falls into the "3g"
					// group here.
					if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN) {
						networkList.add("2g");
					} else if ((info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) {
						networkList.add("3g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD
							|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && info
									.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP)
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
						networkList.add("4g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						networkList.add("unknown");
					}
				}
			}

		}

		return networkList;

	}

	public static List<String> getAvailableNetworkList(Activity activity) {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoArr = connManager.getAllNetworkInfo();

		List<String> networkList = new ArrayList<String>();

		for (NetworkInfo info : infoArr) {

			// Uses isAvailable instead of isConnected, so a network that could be used but is not
			// connected is listed too.
			if (info.isAvailable()) {

				if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
					networkList.add("ethernet");
				}

				else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					networkList.add("wifi");
				}

				else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
					networkList.add("wimax");
				}

				else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

					// Same subtype grouping as in getActiveNetwork; when one list changes, change
					// both, so the two results keep the same labels.
					if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN) {
						networkList.add("2g");
					} else if ((info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
							|| (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) {
						networkList.add("3g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD
							|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && info
									.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP)
							|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
						networkList.add("4g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						networkList.add("unknown");
					}
				}
			}

		}

		return networkList;
	}

}
