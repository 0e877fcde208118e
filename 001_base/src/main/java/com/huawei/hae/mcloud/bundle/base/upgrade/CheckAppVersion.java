/*
 * Asks an upgrade service for the newest version of an app in one of three store formats and turns
 * each store's own status codes into a common version_status. Each public check method overwrites
 * the shared inherited fields, sets storeType and calls its request method. That method validates
 * the input, builds headers from the fields, issues a GET to UrlUtils.upgradeUrl() through
 * Network.get and parses the reply into a store-specific bean. The process methods set
 * version_status to a value from 101 to 104 and deliver the bean through callback.onSuccess;
 * network errors go to failureCallback, and input errors go through it or through invalidArgument.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.BeanCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.W3AppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.W3AppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CheckAppVersion
 *
 */
public class CheckAppVersion extends BaseCheckVersion {

    /**
     * check the newest version of W3 App
     *
     */
    public void checkW3AppVersion(String appName, String appVersion, String client, String device, String lang, W3AppCallback callback) {
        // storeType 1 makes buildRequest add the client header. State lives in fields, so starting
        // another check on the same instance replaces the callback that a pending response will
        // use.
        storeType = 1;
        this.appName = appName;
        this.appVersion = appVersion;
        this.client = client;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        requestW3Store();
    }

    /**
     * check the newest version of Mam App
     *
     */
    public void checkMamAppVersion(String appName, String appVersion, String device, String lang, MamAppCallback callback) {
        // storeType 2 adds the checkParams JSON header; no client value is needed.
        storeType = 2;
        this.appName = appName;
        this.appVersion = appVersion;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        requestMamStore();
    }

    /**
     * check the newest version of WeLink App
     *
     */
    public void checkWeLinkAppVersion(String appName, String appVersion, String device, String lang, WeLinkAppCallback callback) {
        // storeType 3 sends only the common headers.
        storeType = 3;
        this.appName = appName;
        this.appVersion = appVersion;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        requestWeStore();
    }

    /*==========================================private method====================================*/
    private void requestWeStore() {
        if (invalidArgument()) {
            return;
        }

        com.huawei.hae.mcloud.bundle.base.common.Request request = buildRequest();
        // Success goes to processWeLinkResponse; failures go to the callback field as it stands
        // when the reply arrives.
        Network.get(request.url(), request.headers(), request.bodies(), new BeanCallback<WeLinkAppVersion>(WeLinkAppVersion.class) {

            @Override
            public void onSuccess(Map headers, WeLinkAppVersion result) {
                processWeLinkResponse(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                failureCallback(callback, code, msg);
            }
        });
    }

    private void processWeLinkResponse(WeLinkAppVersion result) {
        // Only an outer status of "1" counts as success; the inner result status is parsed as an
        // integer and mapped. Example: inner "4" gives 103 and inner "1" gives 101; unlisted
        // values leave version_status as parsed.
        if ("1".equals(result.status)) {
            int resultStatus = Integer.parseInt(result.result.status);
            switch (resultStatus) {
                case -2:
                case -1:
                case 0:
                case 5:
                case 9:
                    result.version_status = 104;
                    break;
                case 1:
                    result.version_status = 101;
                    break;
                case 2:
                    result.version_status = 102;
                    break;
                case 3:
                case 4:
                case 8:
                    result.version_status = 103;
                    break;
                default:
                    break;
            }
            callback.onSuccess(result);
        } else {
            // Any other outer status becomes failure 16001 carrying the service's message.
            failureCallback(callback, 16001, result.msg);
        }
    }

    private void requestW3Store() {
        // client is required only for this store and is checked before the common appName and
        // appVersion checks.
        if (StringUtils.isEmpty(client)) {
            failureCallback(callback, 16001, "The params of client can not be null");
            return;
        }

        if (invalidArgument()) {
            return;
        }

        com.huawei.hae.mcloud.bundle.base.common.Request request = buildRequest();
        Network.get(request.url(), request.headers(), request.bodies(), new BeanCallback<W3AppVersion>(W3AppVersion.class) {

            @Override
            public void onSuccess(Map headers, W3AppVersion result) {
                processW3Response(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                failureCallback(callback, code, msg);
            }
        });
    }

    private void requestMamStore() {
        if (invalidArgument()) {
            return;
        }

        com.huawei.hae.mcloud.bundle.base.common.Request request = buildRequest();
        Network.get(request.url(), request.headers(), request.bodies(), new BeanCallback<MamAppVersion[]>(
                MamAppVersion[].class) {
            @Override
            public void onSuccess(Map responseHeaders, MamAppVersion[] app) {
                // The reply is an array, and only its first element is used.
                processMamResponse(app[0]);
            }

            @Override
            public void onFailure(int code, String msg) {
                failureCallback(callback, code, msg);
            }
        });

    }

    private void processMamResponse(MamAppVersion mamAppVersion) {
        MLog.p("Upgrade", "CheckAppVersion.requestMamStore: " + mamAppVersion);
        // the store reports its result code in bundleId
        if ("0".equals(mamAppVersion.bundleId)) {
            mamAppVersion.version_status = 101;
        } else if ("-1".equals(mamAppVersion.bundleId)) {
            mamAppVersion.version_status = 104;
        } else if ("-2".equals(mamAppVersion.bundleId)) {
            mamAppVersion.version_status = 101;
        } else {
            mamAppVersion.version_status = 102;
        }
        callback.onSuccess(mamAppVersion);
    }

    /*========================================private method======================================*/
    private void processW3Response(W3AppVersion w3) {
        // Status "1" maps MS_LATEST_VERSION 0 to 102 and 1 to 101; status "0" maps 0 to 103 and 1
        // to 104. Any other combination leaves version_status untouched, and onSuccess is still
        // called.
        if ("1".equals(w3.status)) {
            if (0 == w3.MS_LATEST_VERSION) {
                w3.version_status = 102;
            } else if (1 == w3.MS_LATEST_VERSION) {
                w3.version_status = 101;
            }
        } else if ("0".equals(w3.status)) {
            if (0 == w3.MS_LATEST_VERSION) {
                w3.version_status = 103;
            } else if (1 == w3.MS_LATEST_VERSION) {
                w3.version_status = 104;
            }
        }
        callback.onSuccess(w3);
    }

    private com.huawei.hae.mcloud.bundle.base.common.Request buildRequest() {
        Map<String, String> headers;
        // Case 3 shares the default branch, so a storeType of 0 or any unknown value also gets
        // only the common headers.
        switch (storeType) {
            case 1:
                headers = structHeader();
                headers.put("client", client);
                break;
            case 2:
                headers = generateMamAppInfo(structHeader());
                break;
            case 3:
            default:
                headers = structHeader();
                break;
        }
        // All check data travels in headers; the URL is the same for every store.
        return new com.huawei.hae.mcloud.bundle.base.common.Request.Builder().headers(headers)
                .url(UrlUtils.upgradeUrl()).build();
    }

    private Map<String, String> structHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("aliasName", appName);
        headers.put("reqStoreType", String.valueOf(storeType));
        headers.put("appVCode", appVersion);
        headers.put("os", String.valueOf(Build.VERSION.SDK_INT));
        // An empty device becomes "3" and an empty lang becomes "zh"; os is the device's Android
        // API level.
        headers.put("device", TextUtils.isEmpty(device) ? "3" : device);
        headers.put("lang", TextUtils.isEmpty(lang) ? "zh" : lang);
        return headers;
    }

    private Map<String, String> generateMamAppInfo(Map<String, String> headers) {
        // Builds {"osTarget":"0","bundleVersionList":[{bundleName, version, buildCode}]} and sends
        // it as the checkParams header string.
        JSONObject bodyObject = new JSONObject();
        JSONObject appInfoObj = new JSONObject();
        JSONArray appInfoArray = new JSONArray();

        String checkParams = "";
        try {
            appInfoObj.put("bundleName", appName);
            appInfoObj.put("version", appName);
            appInfoObj.put("buildCode", appVersion);
            appInfoArray.put(appInfoObj);
            bodyObject.put("osTarget", "0");
            bodyObject.put("bundleVersionList", appInfoArray);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still serialized and sent.
            MLog.w("Upgrade", "CheckAppVersion.generateMamAppInfo", e);
        }
        checkParams = bodyObject.toString();
        headers.put("checkParams", checkParams);
        return headers;
    }
}
