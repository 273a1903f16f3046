/*
 * Base for background tasks that report to a listener: a result goes to onReceived and a
 * cancellation to onCancelled, unless a subclass has set error, in which case onFailed receives
 * it. The listener is held only through a WeakReference, so once it has been collected, or if none
 * was given, callbacks are silently skipped.
 */
package kr.ac.welvonix.attend.service;

import android.os.AsyncTask;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.vo.OnStatusListener;

public abstract class BaseTask<T> extends AsyncTask<String, String, T> {

    /**
     * Null when the task was built without a listener; then no callback runs.
     */
    public WeakReference listenerRef;

    /**
     * When a subclass sets this, every callback becomes onFailed with it.
     */
    protected Exception error;

    public BaseTask(OnStatusListener pListener) {
        listenerRef = null; 
        if(pListener != null){
            listenerRef = new WeakReference(pListener);
        }
        this.error = null;
    }
    
    public boolean cancelTask(boolean mayInterruptIfRunning){
        return this.cancel(mayInterruptIfRunning);
    }

    /**
     * True only while the weak reference still points to this very listener object.
     */
    public boolean isListenedBy(OnStatusListener listener){
        Reference ref = listenerRef;
        if (ref != null && ref != listener && ref.get() == listener){
            return true;
        }

        return false;
    }

    /**
     * A cancelled task counts as done even if its background work has not returned yet.
     */
    public boolean isDone() {
        boolean isDone = (getStatus() == AsyncTask.Status.FINISHED) ? true : false;
        
        if(isCancelled())
            isDone = true;
        
        return isDone;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onCancelled() {
        
        if(listenerRef != null){
            OnStatusListener listener = (OnStatusListener)listenerRef.get();
            if (listener != null) {
                if (error == null) {
                    listener.onCancelled();
                } else {
                    listener.onFailed(error);
                }    
            }
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if(listenerRef != null){
            OnStatusListener listener = (OnStatusListener)listenerRef.get();
            if (listener != null) {
                if (error == null) {
                    SLog.log(this.getClass().getSimpleName(), "++onPostExecute "+result);
                    listener.onReceived(result);
                } else {
                    listener.onFailed(error);
                }    
            }
        }
    }

    /**
     * Same dispatch as onCancelled(); the background result passed here is ignored.
     */
    @Override
    protected void onCancelled(T result) {
        if(listenerRef != null){
            OnStatusListener listener = (OnStatusListener)listenerRef.get();
            if (listener != null) {
                if (error == null) {
                    listener.onCancelled();
                } else {
                    listener.onFailed(error);
                }    
            }
        }
    }

}
