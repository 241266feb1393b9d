package de.zenvovo.android.tanken.model;

/**
 * A message from the server, shown once at start-up (forced updates on every start).
 */
public class InfoMessage {

    private String mSubject;
    private String mBody;
    private String mUrl;
    private boolean mForceUpdate;
    private String mClientVersion;


    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }


    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }


    /**
     * The update URL opened on a forced update.
     */
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }


    public boolean isForce_update() {
        return mForceUpdate;
    }

    public void setForce_update(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }


    public void setClient_version(String clientVersion) {
        mClientVersion = clientVersion;
    }
}
