/*
 * Checks for an active connection and writes diagnostic radio data to the log. getNetworkSignal
 * logs the Wi-Fi RSSI, phone type and network type, and registers a one-shot signal-strength
 * listener. It also logs GSM cell identities and WCDMA signal levels, and returns nothing.
 */
package kz.fentabex.egov.mgov.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True whenever the system reports an active network; no check of connected state or
		// internet reachability is made.
		return (ni != null);
	}
	
	private static final String NETWORK = "NETWORK";
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void getNetworkSignal(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Получаем уровень сигнала.
		// 1) WiFi. 
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// getRssi gives the received strength of the current Wi-Fi connection in dBm; the value is
		// only logged.
		int rssi = wm.getConnectionInfo().getRssi();
		Log.e("Signal", "signal: " + rssi);

		// 2) Определение типа телефона.
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Phone and network types are TelephonyManager integer constants, logged raw.
		int type = tm.getPhoneType();
		Log.d(NETWORK + " phone type", "type: " + type);

		// 3) Определения типа сети.
		int netType = tm.getNetworkType();

	        // The callback logs the first signal-strength report for this TelephonyManager and then stops listening.
	        tm.listen(new PhoneStateListener(){

	            @Override
	            public void onSignalStrengthsChanged(SignalStrength arg0) {
	            	
	                super.onSignalStrengthsChanged(arg0);
	                tm.getAllCellInfo();
	                Log.d("NETWORK" + " CellInfoWcdma", " CdmaDbm: " + arg0.getCdmaDbm() + " CdmaEcio: "
	                		+ arg0.getCdmaEcio() + " EvdoDbm: " + arg0.getEvdoDbm()
	                		+ " EvdoEcio: " + arg0.getEvdoEcio() + " EvdoSnr: "
	                		+ arg0.getEvdoSnr() + " GsmSignalStrength: " + arg0.getGsmSignalStrength());
	                tm.listen(this, PhoneStateListener.LISTEN_NONE);
	            }

	        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	        
	        ArrayList<NeighboringCellInfo> NICellInfos = (ArrayList<NeighboringCellInfo>) tm.getNeighboringCellInfo();
	        for (NeighboringCellInfo mNeighboringCellInfo : NICellInfos) {
			}
	        CellLocation cellLocation = tm.getCellLocation();
	        Log.e(NETWORK + " network type", "networkType: " + netType);

	    //Мощность сигнала для разных типов сетей.
		List<CellInfo> ci = tm.getAllCellInfo();
		// getAllCellInfo can return null when cell info is unavailable; the method then ends after
		// the logging done so far.
		if (null == ci)	return;
		for (CellInfo mCellInfo : ci) {
			if (mCellInfo instanceof CellInfoGsm) {
				CellIdentityGsm gsm = ((CellInfoGsm) mCellInfo)
						.getCellIdentity();
				// A null identity skips only that cell, and the loop goes on with the rest.
				if (null == gsm)
					continue;
				Log.d(NETWORK + " CellInfoGsm", " mCid: " + gsm.getCid()
						+ " mPsc: " + gsm.getPsc() + " mLac: "
						+ gsm.getLac() + " mMnc: " + gsm.getMnc()
						+ " mMcc:" + gsm.getMcc());
			} 

			else if (mCellInfo instanceof CellInfoWcdma) {
	            
	            // For WCDMA cells only signal strength is logged, as ASU, level bucket and dBm.
	            // Cell types other than GSM and WCDMA are ignored.
	            android.telephony.CellInfoWcdma cellInfoWcdma = (android.telephony.CellInfoWcdma) mCellInfo;
				Log.d(NETWORK + " CellInfoWcdma", " asuLevel: " + cellInfoWcdma.getCellSignalStrength().getAsuLevel()
						+ " levelLevel: " + cellInfoWcdma.getCellSignalStrength().getLevel()
						+ " dbmLevel: "+cellInfoWcdma.getCellSignalStrength().getDbm());				
			}
		}
	}
	
}
