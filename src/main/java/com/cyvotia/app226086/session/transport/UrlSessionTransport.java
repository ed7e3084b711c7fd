/*
 * Reports sessions to a configured host by HTTP GET. init must run before send, because only init
 * builds the download and open URLs. Each URL carries the device, app and build IDs and an MD5
 * check value. send picks the URL by session type and returns false on a non-200 reply, so the
 * caller can keep the session queued. When tracking is off, send returns true without making any
 * request.
 */
package com.cyvotia.app226086.session.transport;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.session.ISessionTransport;
import com.cyvotia.app226086.session.Session;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.HashUtils;
import com.cyvotia.app226086.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlSessionTransport implements ISessionTransport {

    private String downloadUrl;
    private String openUrl;
    private boolean sendOk = true;

    public void init(Context appContext) {
        AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

        // If session tracking is turned off or there is no host, don't send sessions
        if (!SystemManager.getInstance().getConfigSystem().getSysConfig().getBooleanProperty("session.enabled", true)
            || StringUtils.isNull(appConfig.getCyvotiaHost())) {
            this.sendOk = false;
            return;
        }

        String k = "YOUR_MD5_SECRET";
        String deviceID = appConfig.getDeviceID();
        int appID = appConfig.getAppID();
        String buildID = appConfig.getBuildID();

        // The values are joined without separators, so device "abc" and app 7 give k+"abc7", and
        // the upper-cased MD5 of that is sent as the k parameter.
        String check = k+deviceID+appID;
        String md5 = HashUtils.getMd5Hash(check).toUpperCase();

        this.downloadUrl = appConfig.getCyvotiaHost()
                + SystemManager.getInstance().getConfigSystem().getSysConfig()
                .getStringProperty("download.url.root", "/analytics/log_application_new_user")
                + "?udid="+deviceID+"&app="+appID+"&build="+buildID+"&k="+md5;
        this.openUrl = appConfig.getCyvotiaHost()
                + SystemManager.getInstance().getConfigSystem().getSysConfig()
                .getStringProperty("session.url.root", "/analytics/log_application_session")
                + "?udid="+deviceID+"&app="+appID+"&build="+buildID+"&k="+md5;
    }

	@Override
	public boolean send(Context appContext, Session s) throws Exception {
        if (!sendOk) {
            return true;
        }
		DefaultHttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
            String url = this.openUrl;
            // Only DOWNLOAD switches the URL, and every other type uses openUrl.
            switch (s.getSessionType()) {
                case DOWNLOAD:
                    url = this.downloadUrl;
                    break;
            }
			LogSystem.getLogger().info("Calling session api ["+url+"]");
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			Integer sc = response.getStatusLine().getStatusCode();
			// Any other status, such as 201 or 500, counts as a failure.
			if(sc != 200) {
				LogSystem.getLogger().warn("Session api responded with ["+sc+"].  Session will be queued");
				return false;
			}
		} finally {
			// Runs on every exit, including when execute throws and the exception goes to the
			// caller.
			httpclient.getConnectionManager().shutdown();
		}
		return true;
	}

}
