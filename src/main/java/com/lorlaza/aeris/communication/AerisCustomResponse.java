/*
 * Parses an API reply with Gson into a list of objects of the model class given at construction.
 * fromJSON lets the base class read the common fields first, then reads the response member, which
 * may be one object or an array. The accessors expose the result as a list.
 */
package com.lorlaza.aeris.communication;

import com.google.gson.Gson;
import com.lorlaza.aeris.model.AerisBasics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AerisCustomResponse<T> extends AerisBasics{
    private Class<T> cls;

    private List<T> responses;

    public AerisCustomResponse(Class<T> cls){
        this.cls = cls;
    }

    private void parseResponse(JSONObject responseObj){
        Gson gson = new Gson();
        responses = new ArrayList<T>();
        // An object under response becomes a one-element list; if getJSONObject throws, the same
        // key is tried again as an array. If neither fits, the list stays empty instead of null.
        try {
            JSONObject respObj = responseObj.getJSONObject("response");
            responses.add(gson.fromJson(respObj.toString(), cls));
        } catch (JSONException e) {
            try {
                JSONArray arr = responseObj.getJSONArray("response");
                for(int r = 0; r < arr.length(); r++){
                    responses.add(gson.fromJson(arr.getJSONObject(r).toString(), cls));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void fromJSON(String jsonString) {
        super.fromJSON(jsonString);

        try {
            JSONObject json = new JSONObject(jsonString);
            parseResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no response.
     */
    public T getFirstResponse() {return responses != null && !responses.isEmpty() ? responses.get(0) : null;}

    public List<T> getListOfResponse() {return responses;}

    public int getNumberOfResponses(){
        // Returns 0 both before fromJSON runs and when the JSON string itself failed to parse,
        // since responses is still null in those cases.
        return responses == null ? 0 : responses.size();
    }

    public T getResponse(int index){
        return responses != null ? responses.get(index) : null;
    }
}
