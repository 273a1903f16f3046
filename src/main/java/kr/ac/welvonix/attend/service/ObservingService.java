/*
 * Performs one BLE observing round per handled message: it starts a scan, picks the strongest
 * beacon from the results, reports it through the shared NetworkManager and then stops the
 * service. The scanner and network manager come from the application object in onCreate. Both
 * listeners lead back to stopObserving on every ending: success, failure, session error,
 * cancellation or no usable beacon. The wakeful intent is released right after the scan starts,
 * not when the round ends.
 */
package kr.ac.welvonix.attend.service;

import android.content.Intent;
import android.os.Message;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.ArrayList;

import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResObserving;
import kr.ac.welvonix.attend.vo.OnStatusListener;

import app.network.BleScanner;
import app.network.NetworkManager;

public class ObservingService extends CustomIntentService {
    private NetworkManager networkManager;
    private BleScanner scanner;

    /**
     * Cancels whatever the scanner and network manager still hold for this service's two
     * listeners, then stops the service.
     */
    private void stopObserving(String tag) {
        SLog.info("ObservingService", "++ stopService tag : " + tag);
        scanner.cancel(scanListener);
        networkManager.cancel(observingListener);
        stopSelf();
    }

    /**
     * Implemented as a raw listener, so the body arrives as Object and is cast to ResObserving;
     * every outcome, including a received reply, ends the round.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResObserving> observingListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onReceived(ResMsgHeader header, Object body) {
            handleObserving(header, (ResObserving) body);
        }

        @Override
        public void onFailed(Exception error) {
            stopObserving("OnObservingStatusListener onFailed");
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            stopObserving("OnObservingStatusListener onSessionError");
        }

        @Override
        public void onCancelled() {
            stopObserving("OnObservingStatusListener onCancelled");
        }

        public void handleObserving(ResMsgHeader header, ResObserving body) {
            stopObserving("OnObservingStatusListener onReceived");
        }
    };

    private OnStatusListener scanListener = new OnStatusListener() {
        @Override
        public void onReceived(Object body) {
            handleScanResults((ArrayList<BleList>)body);
        }

        @Override
        public void onFailed(Exception error) {
            stopObserving("OnScanStatusListener onFailed");
        }

        @Override
        public void onCancelled() {
            stopObserving("OnScanStatusListener onCancelled");
        }

        // Reports the beacon with the strongest non-zero signal
        public void handleScanResults(ArrayList<BleList> list) {
            // Example: readings of -70, 0 and -55 give -55, because 0 is skipped and -55 is larger
            // than -70. Starting at Integer.MIN_VALUE lets any non-zero reading win first.
            int max = Integer.MIN_VALUE;
            BleList maxItem = null;

            for(BleList item : list) {
                Integer rssi = Integer.valueOf(item.bleRssi);
                if(rssi != null && rssi != 0 && rssi > max) {
                    max = rssi;
                    maxItem = item;
                }
            }

            // An empty list, or one with only zero readings, sends nothing and ends the round.
            if(maxItem != null) {
                networkManager.sendBleObserving(maxItem, observingListener);
            } else {
                stopObserving("OnScanStatusListener no beacon");
            }
        }
    };

    public ObservingService() {
        super(ObservingService.class.getSimpleName());
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // msg.obj must be the wakeful Intent, since it is cast and completed right after the scan
        // is requested.
        scanner.startScan(scanListener);
        WakefulBroadcastReceiver.completeWakefulIntent((Intent) msg.obj);
    }

    public void onCreate() {
        super.onCreate();

        // The cast requires the service to run inside an SCampusApplication.
        SCampusApplication application = (SCampusApplication)this.getApplication();
        this.networkManager = application.getNetworkManager();
        this.scanner = application.getBleScanner();
    }

}
