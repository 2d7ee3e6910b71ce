/*
 * Builds the URL for a batch call that bundles several endpoints into one request. The URL is the
 * batch path, an optional action or id segment, the shared query parameters, then a requests list
 * of endpoint codes. setEndpoints must be called before build, because getRequests reads the
 * endpoints array's length.
 */
package com.lorlaza.aeris.communication;

import com.lorlaza.aeris.communication.parameter.Parameter;

public class AerisBatchRequest extends AerisRequest {

    private final static String BATCH_STRING = "batch";
    private final static String NO_ID = "NO_ID";
    protected Endpoint[] endpoints;

    protected AerisBatchRequest() {}

    protected AerisBatchRequest(Action action, Parameter... parameters) {
        super(null, action, parameters);
    }

    protected AerisBatchRequest(String batchRequestId, Parameter... parameters) {
        super(null, batchRequestId, parameters);
    }

    protected AerisBatchRequest(Parameter... parameters) {
        // Passes the NO_ID marker so the parent constructor, which calls replaceAll on the id,
        // gets a non-null string; build then leaves the marker out of the path.
        super(null, NO_ID, parameters);
    }

    @Override
    public String build() {
        StringBuilder builder = new StringBuilder(secureAccess ? Aeris.BASE_SECURE_URL : Aeris.BASE_URL);
        builder.append(BATCH_STRING);
        if(action != null)
            builder.append("/").append(action.getCode());
        if(id != null && !id.equals(NO_ID))
            builder.append("/").append(id);
        builder.append("?").append(getParameters())
                .append(getRequests());
        return builder.toString();
    }

    public String getRequests(){
        // Endpoints with codes A and B give "&requests=/A,/B"; the leading ampersand joins it to
        // the parameter string, which ends with the client secret.
        StringBuilder r = new StringBuilder("&requests=");
        for(int i = 0; i < endpoints.length; i++){
            Endpoint end = endpoints[i];
            r.append("/").append(end.getCode());
            if(i != endpoints.length - 1)
                r.append(",");
        }
        return r.toString();
    }

    public void setEndpoints(Endpoint... endpoints) {
        this.endpoints = endpoints;
    }
}
