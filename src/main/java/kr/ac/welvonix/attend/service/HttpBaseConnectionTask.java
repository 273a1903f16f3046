/*
 * Runs one request per AsyncTask: doInBackground passes the first parameter as the URL to the
 * subclass's request, which records any failure in error. onPostExecute, on the main thread, then
 * turns the outcome into at most one callback on a weakly held OnStatusListener. Cancellation
 * reaches the same listener through onCancelled. Subclasses supply only request and must leave
 * error null on success.
 */
package kr.ac.welvonix.attend.service;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.IResponseMessage;
import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.IMsgData;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;

public abstract class HttpBaseConnectionTask<T extends IMsgData> extends AsyncTask<String, String, IResponseMessage> {
    protected String[] headers;
    protected String[] urls;
    protected Message message;
    protected Exception error;
    public WeakReference<OnStatusListener> listenerRef = null;

    /**
     * A null listener never matches; otherwise the listener still held by the weak reference is
     * compared by identity.
     */
    public boolean isSameListener(OnStatusListener listener) {
        if(listener == null) {
            return false;
        } else {
            return this.listenerRef != listener && this.listenerRef.get() == listener;
        }
    }

    /**
     * Counts a cancelled task as finished even while its background work may still be running.
     */
    public boolean isFinished() {
        return this.getStatus() == AsyncTask.Status.FINISHED || this.isCancelled();
    }

    /**
     * AsyncTask calls this variant after cancellation; because it does not call super, the
     * no-argument onCancelled is not reached from here.
     */
    protected void onCancelled(IResponseMessage message) {
        OnStatusListener listener = this.listenerRef.get();
        if(listener != null) {
            listener.onCancelled();
        }
    }

    protected void onPreExecute() {
    }

    protected IResponseMessage doInBackground(String... params) {
        return params.length <= 0 ? null : this.request(params[0], this.message);
    }

    protected void onCancelled() {
        OnStatusListener listener = this.listenerRef.get();
        if(listener != null) {
            listener.onCancelled();
        }
    }

    protected void onPostExecute(IResponseMessage message) {
        OnStatusListener listener = this.listenerRef.get();
        // A listener that has been garbage collected gets no callback, and the result is dropped.
        if(listener == null) return;

        if (this.error == null) {
            SLog.info(this.getClass().getSimpleName(), "++onPostExecute " + message.toString());
            // A response without a header is turned into a failure, so onReceived always gets a
            // non-null header.
            if (message.getHeader() == null) {
                this.error = new NullPointerException("Not found Response.");
                listener.onFailed(this.error);
            } else {
                ResMsgHeader header = (ResMsgHeader) message.getHeader();
                // These result codes mean the session is no longer valid
                if(!"000014".equals(header.resCd) && !"000015".equals(header.resCd) && !"000016".equals(header.resCd)) {
                    listener.onReceived(header, message.getBody());
                } else {
                    listener.onSessionError(header);
                }
            }
        } else {
            listener.onFailed(this.error);
        }

    }

    protected abstract IResponseMessage request(String strUrl, Message message);

    public HttpBaseConnectionTask(String[] strUrls, String[] headers, Message message, OnStatusListener listener) {
        this.urls = strUrls;
        this.headers = headers;
        this.message = message;
        // Only a weak reference is kept, so the task by itself does not keep the listener alive.
        this.listenerRef = new WeakReference<>(listener);
        this.error = null;
    }

    public interface OnStatusListener<T> {
        void onReceived(ResMsgHeader header, T body);

        void onFailed(Exception error);

        void onSessionError(ResMsgHeader header);

        void onCancelled();
    }
}
