/*
 * Runs a request in the background: doInBackground passes its first two arguments, a URL and a
 * parameter, to runRequest, and returns null when fewer are given.
 */
package kr.ac.welvonix.attend.service;

public abstract class BaseConnectionTask extends BaseTask<String> {
    protected String[] protocols;
	protected String[] cipherSuites;

    /** 생성자. */
    protected BaseConnectionTask() {
        super(null);
    }

    protected abstract String runRequest(String strUrl, String param);
    @Override
    protected String doInBackground(String... args) {
        if(args.length <= 1){
            return null;
        }
        
        return runRequest(args[0], args[1]);
    }

    
}
