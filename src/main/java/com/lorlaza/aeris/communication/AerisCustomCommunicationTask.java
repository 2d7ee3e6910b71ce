/*
 * Works like the JSON task, but hands the raw response string to a CustomCallback, keyed by the
 * endpoint's custom name, and leaves parsing to the caller. When offline, the string is a locally
 * built error JSON instead of a network result.
 */
package com.lorlaza.aeris.communication;

import android.content.Context;

import com.lorlaza.aeris.model.AerisResponse;
import com.lorlaza.aeris.util.NetworkUtils;

public class AerisCustomCommunicationTask extends CommunicationTask<String>{
    protected CustomCallback customCallback;

    public AerisCustomCommunicationTask(Context context, AerisRequest request) {
        super(context, request);
    }

    public AerisCustomCommunicationTask(Context context, CustomCallback callback, AerisRequest request) {
        super(context, request);
        this.customCallback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        super.doInBackground(params);
        String json = "";
        if(isOnline(context.get())) {
            json = NetworkUtils.getStringGSONZipped(this.request, this.request.isDebug());
        } else {
            json = AerisResponse.createWithError("NO NETWORK", "No Mobile or wifi connection is available");
        }
        return json;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response still reaches the callback, replaced by an unknown-error JSON string, so
        // the caller gets text it can parse.
        if(customCallback != null && response != null) {
            customCallback.onResult(request.endpoint.getCustomName(), response);
        } else {
            if (customCallback != null)
                customCallback.onResult(request.endpoint.getCustomName(), AerisResponse.createWithError("UNKOWN", "An unknown error has occurred"));
            customCallback = null;
        }
        super.onPostExecute(response);
    }

}
