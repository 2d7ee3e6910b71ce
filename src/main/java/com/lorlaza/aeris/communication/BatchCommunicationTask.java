/*
 * Runs a batch request on a background thread, parses the reply into an AerisBatchResponse and
 * passes it to an optional BatchCallback. With no connection, no request is sent; a locally built
 * error JSON goes through the same parsing, so the callback still gets a response object.
 */
package com.lorlaza.aeris.communication;

import android.content.Context;

import com.lorlaza.aeris.model.AerisBatchResponse;
import com.lorlaza.aeris.model.AerisResponse;
import com.lorlaza.aeris.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchCommunicationTask extends CommunicationTask<AerisBatchResponse> {
    protected BatchCallback callback;

    public BatchCommunicationTask(Context context, AerisRequest request) {
        super(context, request);
    }

    public BatchCommunicationTask(Context context, BatchCallback callback, AerisRequest request) {
        super(context, request);
        this.callback = callback;
    }

    @Override
    protected AerisBatchResponse doInBackground(Void... params) {
        super.doInBackground(params);

        JSONObject obj = null;
        if(isOnline(context.get())) {
            // The request's isDebug value is passed through as the network helper's debug flag.
            obj = NetworkUtils.getJSONZipped(this.request, this.request.isDebug());
        } else {
            String json = AerisResponse.createWithError("NO NETWORK", "No Mobile or wifi connection is available");
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return AerisBatchResponse.fromJSON(obj);
    }

    @Override
    protected void onPostExecute(AerisBatchResponse response) {
        if(callback != null){
            if(response != null)
                callback.onBatchResponse(response);
            else
                callback.onBatchResponse(unknownBatchError());
            callback = null;
        }
        super.onPostExecute(response);
    }
}
