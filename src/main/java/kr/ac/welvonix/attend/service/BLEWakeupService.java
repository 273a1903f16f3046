/*
 * Schedules and runs automatic BLE attendance checks against the user's timetable. Each wakeup
 * loads the cached timetable, or fetches it through timeTableListener. makeSchedule then sets an
 * alarm for the next lecture start, and processLecture looks for a lecture whose attendance window
 * is open now. While a window is open, WHAT_REPEAT messages scan about every five minutes, and
 * each result passes through nearLectureListener, sometimes roomMappingListener, and then
 * certificationListener, which on success vibrates and stops the service. The fields nearLecture,
 * yearTerm and foundBles carry state between these asynchronous steps, so processLecture must run
 * before any scan callback reads them.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResBleMappingRoom;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable.LectureList;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable.RoomBleList;
import kr.ac.welvonix.attend.vo.OnStatusListener;

import app.network.BleScanner;
import app.network.NetworkManager;
import app.network.PrefStore;

import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;

public class BLEWakeupService extends CustomIntentService {
    
    /**
     * What code of the scan-loop messages; arg1 tracks milliseconds elapsed in the attendance
     * window and arg2 holds the window length.
     */
    private static int WHAT_REPEAT = 2;

    /**
     * Jitter bound, used as whole seconds 0 to 9 for the alarm and the first scan, and also
     * subtracted from the last scan's delay so that tick lands before the window ends.
     */
    private static int MAX_RANDOM_MS = 10000;
    /**
     * Five minutes between scans inside one attendance window.
     */
    private static int REPEAT_INTERVAL_MS = 300000;
    
    /**
     * Partial wake lock created in onCreate, acquired when a non-repeat message arrives and
     * released in stopService.
     */
    private PowerManager.WakeLock wakeLock;
    private NetworkManager networkManager = null;
    private BleScanner bleScanner = null;
    
    /**
     * Holds at most one beacon, the strongest match from the latest scan; roomMappingListener
     * sends it again with its certificate request.
     */
    private ArrayList foundBles = new ArrayList(); // BleList
    /**
     * Lecture whose window is open now, set only by processLecture; the scan and mapping listeners
     * read its beacons and id.
     */
    private LectureList nearLecture;
    /**
     * Term copied from the timetable by processLecture and sent with the mapping and certificate
     * requests.
     */
    private String yearTerm;

    /**
     * Receives the fetched timetable; a session error or any code other than "000000" stops the
     * service, and a session error or "000002" also cancels both alarms first.
     */
    private HttpBaseConnectionTask.OnStatusListener timeTableListener = new HttpBaseConnectionTask.OnStatusListener<ResTimeTable>() {
        @Override
        public void onReceived(ResMsgHeader resMsg, ResTimeTable resObj){
            onTimeTableReceived(resMsg, resObj);
        }

        @Override
        public void onSessionError(ResMsgHeader resMsg){
            CommonUtils.cancelBleAlarm(BLEWakeupService.this);
            CommonUtils.cancelEndLectureAlarm(BLEWakeupService.this);
            stopService("OnStatusListener<ResTimeTable> onSessionError()"); // wakeLock and startService check
        }
        
        @Override
        public void onFailed(Exception e) {
            stopService("OnStatusListener<ResTimeTable> onFailed()"); // wakeLock and startService check
        }
        
        @Override
        public void onCancelled() {}
        
        private void onTimeTableReceived(ResMsgHeader resMsg, ResTimeTable resObj) {
            String resultCode = resMsg.resCd;
            SLog.log("BLEWakeupService", "++ ResTimeTable onReceived resCd : " + resultCode);
            if(TextUtils.equals(resultCode, "000000")){
                if(resObj != null){
                    // 강의리스트 get후 바로 정렬해서 setDb
                    ArrayList<LectureList> lectures = resObj.lectureList;
                    // Periods are sorted before lectures because lectureComparator and
                    // makeSchedule read index 0 as the start and the last index as the last
                    // period.
                    for (LectureList lecture : lectures) {
                        if (lecture.periodList != null) Collections.sort(lecture.periodList, periodComparator);
                    }
                    Collections.sort(resObj.lectureList, lectureComparator);
                    String userId = PrefStore.getUserId(BLEWakeupService.this);
                    // The sorted table is cached per user, and onHandleMessage reads it back on
                    // later wakeups.
                    PrefStore.saveTimeTable(BLEWakeupService.this, userId, resObj);
                    String sysTime = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
                    // With a non-null table makeSchedule always returns true, so processLecture
                    // always follows, after the next alarm is set.
                    if(makeSchedule(sysTime, resObj)){
                        processLecture(sysTime, resObj);
                    }
                }
            }else if(TextUtils.equals(resultCode, "000002")){
                CommonUtils.cancelBleAlarm(BLEWakeupService.this);
                CommonUtils.cancelEndLectureAlarm(BLEWakeupService.this);
                stopService("OnStatusListener<ResTimeTable> fail"); // wakeLock and startService check
            }else{
                stopService("OnStatusListener<ResTimeTable> fail"); // wakeLock and startService check
            }
        }
    };

    /**
     * Receives one scan's beacons; a failed or cancelled scan does nothing, so the repeat loop
     * simply scans again on its next tick.
     */
    private OnStatusListener nearLectureListener  = new OnStatusListener<ArrayList<BleList>>() {

        @Override
        public void onReceived(ArrayList<BleList> result){
            onNearLectureReceived(result);
        }
        
        @Override
        public void onCancelled() {}
        
        @Override
        public void onFailed(Exception e) {
        }
        
        private void onNearLectureReceived(ArrayList<BleList> result) {
        	SLog.log("BLEWakeupService","++ onReceived nearLecture : "+nearLecture);
        	SLog.log("BLEWakeupService","++ onReceived result : "+result);
        	SLog.log("BLEWakeupService","++ onReceived result size : "+result.size());

            // Needs nearLecture from processLecture; with no lecture, no room beacons or no user
            // id, the scan result is dropped.
            if(nearLecture != null && nearLecture.roomBleList != null && nearLecture.roomBleList.size() != 0){
	            String userId = PrefStore.getUserId(BLEWakeupService.this);
	            if(!TextUtils.isEmpty(userId)){
	                // Cleared on every scan so only this scan's best beacon is sent.
	                foundBles.clear();
	                BleList matchedBle = null;
                    try {
                         for (RoomBleList serverBle : nearLecture.roomBleList) {
                             for (BleList ble : result) {
                            	 	SLog.log("BLEWakeupService","++ onReceived serverBle bleUuid : "+serverBle.bleUuid);
                            	 	SLog.log("BLEWakeupService","++ onReceived serverBle bleUuid : "+serverBle.bleMajor);
                            	 	SLog.log("BLEWakeupService","++ onReceived serverBle bleUuid : "+serverBle.bleMinor);
                            	 	
                            	 	SLog.log("BLEWakeupService","++ onReceived ble bleUuid : "+ble.bleUuid);
                            	 	SLog.log("BLEWakeupService","++ onReceived ble bleUuid : "+ble.bleMajor);
                            	 	SLog.log("BLEWakeupService","++ onReceived ble bleUuid : "+ble.bleMinor);
                            	 	
                                     // A beacon matches only when UUID, major and minor all equal
                                     // one of the lecture's room beacons; among matches the higher
                                     // RSSI wins, e.g. -60 replaces -75.
                                     if(TextUtils.equals(serverBle.bleUuid, ble.bleUuid) &&
                                             TextUtils.equals(serverBle.bleMajor, ble.bleMajor) &&
                                             TextUtils.equals(serverBle.bleMinor, ble.bleMinor)){
                                         if(matchedBle == null){
                                        	 matchedBle = ble;
                                         }else if(Integer.valueOf(matchedBle.bleRssi) < Integer.valueOf(ble.bleRssi)){
                                        	 matchedBle = ble;
                                         }
                                     }
                                 }
                        	 }
                    }catch (Exception e){
                         SLog.log("BLEWakeupService Exception : ", e.getMessage());
                    }

                    if(matchedBle != null){
                    	foundBles.add(matchedBle);
                    }

	                if(foundBles.size() > 0) {
		                // Attend mode "1" asks for the certificate at once; any other mode first
		                // asks the server to map the beacon to a room.
		                if("1".equals(PrefStore.getAttendMode(BLEWakeupService.this))){
		                	networkManager.cancel(certificationListener);
		                    networkManager.requestAttendCertificateForStu(userId, yearTerm, null, "",
		                            nearLecture.lectureId, foundBles, certificationListener);
		                }else{
		                	networkManager.cancel(roomMappingListener);
		                    networkManager.getBleMappingRoom(userId, yearTerm, foundBles, roomMappingListener);
		                }
	                }
	                SLog.log("BLEWakeupService", "onReceived no mapping device");
	            }
            }
        }
        
    };

    /**
     * Answers the room check: existYN "Y" with attendStatusYN "N" requests the certificate; any
     * other pair with a "Y" stops the service; both "N", session errors and failures do nothing,
     * so scanning goes on.
     */
    private HttpBaseConnectionTask.OnStatusListener roomMappingListener = new HttpBaseConnectionTask.OnStatusListener<ResBleMappingRoom>() {
        
        @Override
        public void onReceived(ResMsgHeader resMsg, ResBleMappingRoom resObj){
            onRoomMappingReceived(resMsg, resObj);
        }

        @Override
        public void onSessionError(ResMsgHeader resMsg){

        }
        
        @Override
        public void onFailed(Exception e) {

        }
        
        @Override
        public void onCancelled() {}
        
        private void onRoomMappingReceived(ResMsgHeader resMsg, ResBleMappingRoom resObj) {
            String resultCode = resMsg.resCd;
            if(TextUtils.equals(resultCode, "000000")){
                if(TextUtils.equals("Y", resObj.existYN) && TextUtils.equals("N", resObj.attendStatusYN)){
                    String userId = PrefStore.getUserId(BLEWakeupService.this);
                    networkManager.cancel(certificationListener);
                    networkManager.requestAttendCertificateForStu(userId, yearTerm, null, "",
                             nearLecture.lectureId, foundBles, certificationListener);
                }else if(TextUtils.equals("Y", resObj.existYN) || TextUtils.equals("Y", resObj.attendStatusYN)){
                    // Pending ticks are removed before stopping so no further scan starts after
                    // this answer.
                    serviceHandler.removeMessages(WHAT_REPEAT);
                    stopService("OnStatusListener<ResBleMappingRoom> onReceived : attendStatusYN : Y"); // wakeLock and startService check
                }
            }
        }
    };
    
    /**
     * Every callback it receives stops the service.
     */
    private OnStatusListener updateListener = new OnStatusListener<ArrayList<BleList>>() {
        
        @Override
        public void onReceived(ArrayList<BleList> result){
            onUpdateReceived(result);
        }
        
        @Override
        public void onCancelled() {
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onCancelled"); // wakeLock and startService check
        }
        
        @Override
        public void onFailed(Exception e) {
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onFailed"); // wakeLock and startService check
        }
        
        private void onUpdateReceived(ArrayList<BleList> data) {
            
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onReceived"); // wakeLock and startService check
        }
    };

    /**
     * Only code "000000" ends the loop; session errors, failures, cancels and other codes just
     * log, and the next scheduled scan tries again.
     */
    private HttpBaseConnectionTask.OnStatusListener certificationListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForStu>(){
        
        @Override
        public void onReceived(ResMsgHeader resMsg, ResAttendCertificateForStu resObj){
            onCertificationReceived(resMsg, resObj);
        }

        @Override
        public void onSessionError(ResMsgHeader resMsg){
            SLog.log("BLEWakeupService","onCertificationStatusListener  onFailed");
        }
        
        @Override
        public void onFailed(Exception e) {
            SLog.log("BLEWakeupService","onCertificationStatusListener  onFailed");
        }
        
        @Override
        public void onCancelled() {
            SLog.log("BLEWakeupService","onCertificationStatusListener  onCancelled");
        }
        
        private void onCertificationReceived(ResMsgHeader resMsg, ResAttendCertificateForStu resObj) {
            String resultCode = resMsg.resCd;
            if(TextUtils.equals(resultCode, "000000")){
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // Acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP
                // turns the screen on, and ON_AFTER_RELEASE keeps it lit briefly afterwards.
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "BLEWakeupService");
                wl.acquire();
                wl.release();
                AudioManager audioManager = (AudioManager) BLEWakeupService.this.getSystemService(Context.AUDIO_SERVICE);
                // Vibrates for 500 ms unless the ringer is silent.
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                	Vibrator vibrator =  (Vibrator) BLEWakeupService.this.getSystemService(Context.VIBRATOR_SERVICE);
                	vibrator.vibrate(500);
                }
                
                String sysTime = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
                CommonUtils.clearLectureTable(BLEWakeupService.this, sysTime, nearLecture);
                // Ticks are removed before stopping so no scan runs after attendance is certified.
                serviceHandler.removeMessages(WHAT_REPEAT);
                stopService("OnStatusListener<onCertificationStatusListener> onReceived : attendStatusYN : Y"); // wakeLock and startService check
            }
            SLog.log("BLEWakeupService","onCertificationStatusListener  onReceived");
        }
    };

    /**
     * Orders periods by their period number: a shorter label first, then the default-locale
     * Collator, so "9" comes before "10". Index 0 is then taken as the lecture's start.
     */
    private final Comparator periodComparator = new Comparator() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object obj1, Object obj2) {
            return comparePeriods((PeriodList) obj1, (PeriodList) obj2);
        }

        public int comparePeriods(PeriodList a, PeriodList b) {
            if (a.period.length() != b.period.length()) {
                return a.period.length() - b.period.length();
            }
            return collator.compare(a.period, b.period);
        }
    };

    /**
     * Orders lectures by day string, then by the start time of their first period; if either
     * lecture has no periods, same-day lectures compare equal and, since Collections.sort is
     * stable, keep their order. Example: on the same day "0900" sorts before "1030".
     */
    private final Comparator lectureComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareLectures((LectureList) obj1, (LectureList) obj2);
        }

        private String firstStartTime(ArrayList<PeriodList> periods) {
            if (periods != null && periods.size() > 0) {
                PeriodList period = periods.get(0);
                return period.startTime;
            }
            return null;
        }

        public int compareLectures(LectureList a, LectureList b) {
            int result = collator.compare(a.day, b.day);
            if (result == 0) {
                String aTime = firstStartTime(a.periodList);
                String bTime = firstStartTime(b.periodList);
                if (aTime != null && bTime != null) {
                    return collator.compare(aTime, bTime);
                }
            }

            return result;
        }
    };

    public BLEWakeupService() {
        super(BLEWakeupService.class.getSimpleName());
    }

    /**
     * WHAT_REPEAT messages run one tick of the scan loop; any other message is a wakeup whose obj
     * may carry the starting intent.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        
        SLog.log("BLEWakeupService", "++ onHandleIntent : " + msg.what);
        if (msg.what == WHAT_REPEAT) {
            // Turning off automatic time, logging out or disabling auto-attend ends the loop at
            // its next tick.
            if(!(CommonUtils.isAutoTimeEnabled(this) && PrefStore.isLoggedIn(this) && PrefStore.isAutoAttendEnabled(this)))
            {
            	stopService("onHandleIntent autoTimeSet what : WHAT_REPEAT");
            	return;
            }
                
            int index = msg.arg1;
            int max = msg.arg2;
            SLog.log("BLEWakeupService", "++ handleMessage index : " + index);
            SLog.log("BLEWakeupService", "++ handleMessage max : " + max);
            // The tick is past the window end, so the loop stops and the observing alarms are
            // cancelled.
            if (index >= max) {
                stopService("index >= max"); // wakeLock and startService check
                CommonUtils.cancelObservingAlarms(BLEWakeupService.this);
            } else {
                Message repeat = serviceHandler.obtainMessage();
                repeat.what = WHAT_REPEAT;
                // Trace for a 20-minute window (max 1,200,000) with 3,000 ms jitter: ticks at
                // index 3,000, 303,000, 603,000 and 903,000 each scan, and each posts the next
                // index 300,000 higher.
                repeat.arg1 = index + REPEAT_INTERVAL_MS;
                repeat.arg2 = max;
                serviceHandler.removeMessages(WHAT_REPEAT);
                // From index 903,000 the next index 1,203,000 overshoots by 3,000, so the delay is
                // 300,000 − 3,000 − 10,000 = 287,000 ms; that final tick arrives just before the
                // window ends and stops.
                if ((repeat.arg1) > repeat.arg2) {
                    int sleep = repeat.arg1 - repeat.arg2;
                    serviceHandler.sendMessageDelayed(repeat, REPEAT_INTERVAL_MS - sleep - MAX_RANDOM_MS);
                } else {
                    serviceHandler.sendMessageDelayed(repeat, REPEAT_INTERVAL_MS);
                }
                // Cancels the previous scan request for this listener, then starts this tick's
                // scan, whose result arrives in nearLectureListener.
                bleScanner.cancel(nearLectureListener);
                bleScanner.startScan(nearLectureListener);
            }
            return;
        }
        
        // The partial wake lock keeps the CPU running from the first wakeup until stopService, so
        // scan ticks still run with the screen off.
        if(!wakeLock.isHeld()){
            wakeLock.acquire();
        }

        // A new wakeup drops any running scan loop; processLecture starts it again if a window is
        // still open.
        if (serviceHandler != null) {
            serviceHandler.removeMessages(WHAT_REPEAT);
        }

        String sysTime = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
        ResTimeTable resObj = PrefStore.getTimeTable(BLEWakeupService.this);
        // If no table is cached, makeSchedule fetches today's and returns false, and
        // timeTableListener then runs both steps itself.
        if(makeSchedule(sysTime, resObj)){

        	// The "Scheduler" extra defaults to true; false only reschedules the alarm and starts
        	// no scan, then stops unless the next day's table is still being fetched. If
        	// makeSchedule returned false, processLecture instead runs from timeTableListener.
        	boolean scanNow = true;
        	Intent intent = (Intent)msg.obj;
            if(intent != null){
            	scanNow = intent.getBooleanExtra("Scheduler", true);
            }
            if(scanNow){
            	processLecture(sysTime, resObj);
            }else if(!networkManager.isRunning(timeTableListener)){
            	stopService("Scheduler false");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The network manager and BLE scanner are the application's instances, not created per
        // service.
        SCampusApplication app = (SCampusApplication) this.getApplication();
        networkManager = app.getNetworkManager();
        bleScanner = app.getBleScanner();
        PowerManager powerManager  = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BleWakeupMainService");
    }
    
    @Override
    public void onDestroy() {
        SLog.log("BLEWakeupService", "onDestroy()");
        // Cancels the same work as stopService and also drops pending scan ticks, which
        // stopService leaves to its callers.
        networkManager.cancel(timeTableListener);
        networkManager.cancel(roomMappingListener);
        networkManager.cancel(certificationListener);
        bleScanner.cancel(nearLectureListener);
        bleScanner.cancel(updateListener);

        if (serviceHandler != null) {
            serviceHandler.removeMessages(WHAT_REPEAT);
        }
        super.onDestroy();
    }

    /**
     * Sets the BLE alarm for the next lecture start or starts a timetable fetch. It returns false
     * only when no table was given and a fetch for today has started.
     */
    private boolean makeSchedule(String sysTime, ResTimeTable body){
        SLog.log("BLEWakeupService", ">> makeSchedule");
        
        // With the feature off it returns true, so the caller's processLecture repeats this check
        // and stops the service.
        if(!CommonUtils.isAutoTimeEnabled(this) || 
        	!PrefStore.isLoggedIn(this) ||
            !PrefStore.isAutoAttendEnabled(this)){
        	return true;
        } 
            
        String userId = PrefStore.getUserId(BLEWakeupService.this);
        String attendMode = PrefStore.getAttendMode(this);
        
        if(body == null){
            SLog.log("BLEWakeupService", "body is null");
            // The first eight characters of sysTime name the day to fetch; with no user id this
            // falls through to true, and processLecture then stops on the null table.
            if (sysTime != null && sysTime.length() >= 8) {
                String day = sysTime.substring(0, 8);
                if(!TextUtils.isEmpty(userId)){
                    networkManager.cancel(timeTableListener);
                    networkManager.getTimeTable(userId, day, timeTableListener);
                    return false;
                }
            }
        }else {
            long sysTimeL = DateUtils.parseDateTimeMillis(sysTime) / 1000;
            // Gaps are in seconds and start at Integer.MAX_VALUE, so any positive gap is smaller.
            long gapStart = Integer.MAX_VALUE;
            long gapEnd = Integer.MAX_VALUE;
            // A local that shadows the field, which only processLecture sets.
            LectureList nearLecture = null;
            long lectureSec = 0;
            String startTime = "0000";
            String lastStartTime = "0000";
            int count = body.lectureList.size();
            SLog.log("BLEWakeupService", "++ makeSchedule sysTime="+sysTime+", sysSec="+sysTimeL);
            SLog.log("BLEWakeupService", "++ makeSchedule body : "+body);
            for (int i = 0; i < count; i++) {
                long gap;
                startTime = "0000";
                lastStartTime = "0000";
                LectureList lecture = body.lectureList.get(i);
                if(lecture.periodList != null && lecture.periodList.size() > 0){
                    startTime = lecture.periodList.get(0).startTime;
                    lastStartTime = lecture.periodList.get(lecture.periodList.size() - 1).startTime;
                }
                // Day, the first period's start time and "00" seconds are parsed in the same form
                // as sysTime; with no periods the start is "0000".
                lectureSec = (DateUtils.parseDateTimeMillis(lecture.day + startTime + "00")) / 1000;

                SLog.log("BLEWakeupService", "++ makeSchedule lectureId : "+lecture.lectureId);
                SLog.log("BLEWakeupService", "++ makeSchedule sysTime : "+sysTime);
                SLog.log("BLEWakeupService", "++ makeSchedule lectureSec : "+lecture.day + startTime + "00");

                // Only lectures starting more than 120 s from now count: at 09:00:00 a 09:01 start
                // gives 60 − 120 = −60 and is skipped, while a 10:00 start gives 3,480. Because
                // the test is <=, a later entry wins a tie.
                gap = (lectureSec - sysTimeL - 120);
                if (gap > 0 && gap <= gapStart) {
                    gapStart = gap;
                    nearLecture = lecture;
                }
                
                lectureSec = (DateUtils.parseDateTimeMillis(lecture.day + lastStartTime + "00")) / 1000;
                SLog.log("BLEWakeupService", "++ makeSchedule lectureSec(lastLecture) : "+lecture.day + lastStartTime + "00");
                long remainTime = 15*60;
                gap = (lectureSec + remainTime - sysTimeL); 
                if (gap > 0 && gap <= gapEnd) {
                    gapEnd = gap;
                }
            }

            SLog.log("BLEWakeupService", "++ makeSchedule nearLecture : "+nearLecture);

            if (nearLecture != null) {
            	startTime = "0000";
            	if(nearLecture.periodList != null && nearLecture.periodList.size() > 0){
                    startTime = nearLecture.periodList.get(0).startTime;
                }

                Random rand = new Random();
                // nextInt(10) yields 0 to 9 whole seconds of jitter.
                int randomSecond = rand.nextInt(MAX_RANDOM_MS / 1000);

                // Holds milliseconds: for a 10:00 start with 7 s of jitter the alarm time becomes
                // 10:00:07.
                long nextAlarmSecond = DateUtils.parseDateTimeMillis(nearLecture.day + startTime + "00");//강의시작시간
                nextAlarmSecond = nextAlarmSecond + randomSecond * 1000;//+랜덤시간

                PrefStore.setNextScheduleTime(this, nextAlarmSecond);
                CommonUtils.setBleAlarm(this, sysTime, nextAlarmSecond);
            }else{
                SLog.log("BLEWakeupService", "makeSchedule request nextTimeTable");
                // The cached table is cleared; processLecture reads the missing cache as a pending
                // next-day fetch and does not stop the service.
                PrefStore.saveTimeTable(this, null, null);
                if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(body.nextDayStart)){
                    networkManager.cancel(timeTableListener);
                    networkManager.getTimeTable(userId, body.nextDayStart, timeTableListener);
                    // Returns true so processLecture still checks the current table for a window
                    // that is open right now.
                    return true;
                }
            }
            SLog.log("BLEWakeupService", "<< makeSchedule");
        }
        return true;
    }

    /**
     * Finds the lecture whose attendance window contains the current time and starts the
     * WHAT_REPEAT scan loop for it; otherwise it decides whether the service may stop.
     */
    private void processLecture(String sysTime, ResTimeTable resObj){
        
        if(!CommonUtils.isAutoTimeEnabled(this) || 
        	!PrefStore.isLoggedIn(this) ||
            !PrefStore.isAutoAttendEnabled(this)){
        	stopService("process callFromActivity");
        	return; 
        }

        SLog.log("BLEWakeupService", "++ process isRunning : "+CommonUtils.isOtherActivityRunning(this));

        SCampusApplication app = (SCampusApplication) this.getApplication();
        
        if (resObj == null) {
            stopService("process body == null");
            return;
        }
        
        // Stored for the requests made later from the scan listeners.
        yearTerm = resObj.yearTerm;
        SLog.log("BLEWakeupService", "++ process body : "+resObj);

        long lectureSec = 0;
        long sysTimeL = DateUtils.parseDateTimeMillis(sysTime) / 1000;
        int count = resObj.lectureList.size();
        String attendMode = PrefStore.getAttendMode(this);
        LectureList current = null;
        for (int i = 0; i < count; i++) {
            
            LectureList lecture = resObj.lectureList.get(i);
            String startTime = "0000";
            if(lecture.periodList != null && lecture.periodList.size() > 0){
                startTime = lecture.periodList.get(0).startTime;
            }
            // Window length in seconds is absenceStartTime minutes in mode "0" and 20 minutes
            // otherwise; a null or non-numeric value leaves 0, an empty window that never matches.
            long remainTime = 0;
            try {
                if("0".equals(attendMode)){
                   remainTime = Integer.valueOf(lecture.absenceStartTime) * 60; // minute
                } else {
                   remainTime = 20*60;
                }
            }
            catch (NumberFormatException e) {}
            
            lectureSec = (DateUtils.parseDateTimeMillis(lecture.day + startTime + "00")) / 1000;
            // Example: in mode "0", absenceStartTime "15" and a 09:00 start give a window from
            // 09:00:00 up to, but not including, 09:15:00.
            long lastLectureSec = (DateUtils.parseDateTimeMillis(lecture.day + startTime + "00")) / 1000 + remainTime;

            SLog.log("BLEWakeupService", "++ process lectureId : "+lecture.lectureId);
            SLog.log("BLEWakeupService", "++ process sysTime : "+sysTime);
            SLog.log("BLEWakeupService", "++ process lectureSec : "+lecture.day + startTime + "00");

            // The first lecture in sorted order whose window holds the current time is taken.
            if(sysTimeL >= lectureSec && sysTimeL < lastLectureSec){
                current = lecture;
                break;
            }
        }
        if (current != null) {
            nearLecture = current;
            SLog.log("BLEWakeupService", "++ process nearLecture : "+nearLecture.toString());
            
            int interval = 0;
            try {
                // Same parse rule as above; a failure leaves 0, so the first tick finds index >=
                // max and stops.
                if("0".equals(attendMode)){
                   interval = Integer.valueOf(nearLecture.absenceStartTime); // minute
                } else {
                   interval = 20;
                }
            }
            catch (NumberFormatException e) {}
            Random rand = new Random();  
            int randomMilliSecond = 1000 * rand.nextInt(MAX_RANDOM_MS / 1000);

            Message repeat = serviceHandler.obtainMessage();
            repeat.what = WHAT_REPEAT;
            // arg1 starts at the jitter so it tracks elapsed time; arg2 is the window in
            // milliseconds, e.g. 20 minutes gives 1,200,000.
            repeat.arg1 = randomMilliSecond;
            repeat.arg2 = interval * 60 * 1000;
            serviceHandler.removeMessages(WHAT_REPEAT);
            serviceHandler.sendMessageDelayed(repeat, randomMilliSecond); 
        }else{
            SLog.log("BLEWakeupService", "++ process nearLecture : null");
            // No window now: the alarm is set, so stop, unless makeSchedule cleared the cache to
            // fetch the next day's table, whose listener comes back here, or a scan loop started
            // for today's lecture is still running to its end.
            if((PrefStore.getTimeTable(this) != null || TextUtils.isEmpty(resObj.nextDayStart))
                    && !serviceHandler.hasMessages(WHAT_REPEAT)){
                stopService("process nearLecture : null");
            }
        }
    }


    /**
     * Single exit used by every stop path: it cancels this service's requests and scans, releases
     * the wake lock if held, and then stops the service.
     */
    private void stopService(String tag) {
        SLog.log("BLEWakeupService", "++ stopService tag : " + tag);

        networkManager.cancel(timeTableListener);
        networkManager.cancel(roomMappingListener);
        networkManager.cancel(certificationListener);
        bleScanner.cancel(nearLectureListener);
        bleScanner.cancel(updateListener);

        if(wakeLock.isHeld()){
            wakeLock.release();
        }

        stopSelf();
    }
}
