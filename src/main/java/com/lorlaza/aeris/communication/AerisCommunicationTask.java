/*
 * Runs an API request on a background thread and gives the parsed AerisResponse to an optional
 * callback when it finishes. When isOnline reports no connection, no request is sent and an error
 * response is built locally instead, so the callback gets a response object in both cases.
 */
package com.lorlaza.aeris.communication;

import android.content.Context;

import com.lorlaza.aeris.model.AerisResponse;
import com.lorlaza.aeris.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AerisCommunicationTask extends CommunicationTask<AerisResponse> {
    protected AerisCallback callback;

    public AerisCommunicationTask(Context context, AerisRequest request) {
        super(context, request);
    }

    public AerisCommunicationTask(Context context, AerisCallback callback, AerisRequest request) {
        super(context, request);
        this.callback = callback;
    }

    @Override
    protected AerisResponse doInBackground(Void... params) {
        super.doInBackground(params);
        JSONObject obj = null;
        if(isOnline(context.get())) {
            obj = NetworkUtils.getJSONZipped(this.request, this.request.isDebug());
        } else {
            // Building the error as JSON and then parsing it keeps one path through
            // AerisResponse.fromJSON for both online and offline results.
            String json = AerisResponse.createWithError("NO NETWORK", "No Mobile or wifi connection is available");
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return AerisResponse.fromJSON(obj);
    }

    @Override
    protected void onPostExecute(AerisResponse response) {
        if(callback != null) {
            if (response != null)
                callback.onResult(request.endpoint.getEndpointType(), response);
            else
                callback.onResult(request.endpoint.getEndpointType(), unknownError());
            // Clearing the callback means this task delivers a result at most once.
            callback = null;
        }
        super.onPostExecute(response);
    }
}
