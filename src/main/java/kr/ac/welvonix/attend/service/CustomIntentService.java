package kr.ac.welvonix.attend.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Works like IntentService: each start request becomes a message for one worker thread, handled
 * one at a time in order. Nothing here calls stopSelf, so the service runs until it is stopped
 * from elsewhere.
 */
public abstract class CustomIntentService extends Service{

	 private volatile Looper looper;
	 protected volatile ServiceHandler serviceHandler;
	 	private String threadName;
	 	private boolean redeliver;
	   
	  /**
	   * Subclasses must call this constructor,
	   * passing in the name for the worker thread.
	   * @param threadName name used for the worker thread
	   */
	 public CustomIntentService(String threadName) {
		  this.threadName = threadName;
	 }
	 @Override
	  public IBinder onBind(Intent intent) {
	    return null;
	  }

	 @Override
	 public void onCreate() {
	    super.onCreate();
	    HandlerThread hThread = new HandlerThread("IntentService["+threadName+"]");
	    hThread.start();

	    looper = hThread.getLooper();
	    serviceHandler = new ServiceHandler(looper);
	 }

	 @Override
	 public void onDestroy() {
	    // Quitting the looper ends the worker thread, and queued start requests are dropped
	    // without being handled.
	    looper.quit();
	  }

	  @Override
	  public void onStart(Intent intent, int startId) {
	    Message msg = serviceHandler.obtainMessage();
	    // Subclasses find the start id in arg1 and the start intent in obj.
	    msg.arg1 = startId;
	    msg.obj = intent;
	    serviceHandler.sendMessage(msg);
	 }

	 /**
	   * You should not override this method. Instead,
	   * override {@link #onHandleMessage}, which is called on the worker thread
	   * for each start request.
	   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	   */
	   @Override
	   public int onStartCommand(Intent intent, int flags, int startId) {
		   onStart(intent,startId);
	    // redeliver is never set here, so this returns START_NOT_STICKY, and intents are not
	    // redelivered after the process is killed.
	    return redeliver? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY;
	   }

	 protected abstract void onHandleMessage(Message msg);

	 public final class ServiceHandler extends Handler {
		 
	   public ServiceHandler(Looper looper) {
	    super(looper);
	   }
	 @Override
	 public void handleMessage(Message msg) {
	    onHandleMessage(msg);
	   }
	 }
}
