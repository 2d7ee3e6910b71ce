/*
 * Collects endpoints, shared parameters, and either an action or an id through chained calls, then
 * turns them into an AerisBatchRequest. withAction and withId clear each other, so only the last
 * one called counts. build prefers an id, then an action; if neither is set, no path segment is
 * added. At least one addEndpoint call must come before build, because convertEndpoints reads the
 * list's size.
 */
package com.lorlaza.aeris.communication;

import com.lorlaza.aeris.communication.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

public class BatchBuilder {
    private List<Endpoint> endpoints;
    private List<Parameter> globalParameters;
    private Action action;
    private String id;

    /**
     * Copies into a new array, so endpoints added after build do not change a request that was
     * already built.
     */
    private Endpoint[] convertEndpoints(){
        Endpoint[] end = new Endpoint[endpoints.size()];
        for(int i = 0; i < endpoints.size(); i++)
            end[i] = endpoints.get(i);
        return end;
    }

    private Parameter[] convertParameters(){
        // Stays null when no global parameter was added; the request's getParameters then emits
        // only the client id and secret.
        Parameter[] cParameters = null;
        if(globalParameters != null) {
            cParameters = new Parameter[globalParameters.size()];
            for (int i = 0; i < globalParameters.size(); i++)
                cParameters[i] = globalParameters.get(i);
        }
        return cParameters;
    }

    public BatchBuilder addEndpoint(Endpoint endpoint){
        if(endpoints == null)
            endpoints = new ArrayList<Endpoint>();
        endpoints.add(endpoint);
        return this;
    }

    public BatchBuilder addEndpoint(EndpointType endpointType){
        if(endpoints == null)
            endpoints = new ArrayList<Endpoint>();
        endpoints.add(new Endpoint(endpointType));
        return this;
    }

    public BatchBuilder addEndpoint(EndpointType endpointType, Action action){
        if(endpoints == null)
            endpoints = new ArrayList<Endpoint>();
        endpoints.add(new Endpoint(endpointType, action));
        return this;
    }

    public BatchBuilder addGlobalParameter(Parameter parameter){
        if(globalParameters == null)
            globalParameters = new ArrayList<Parameter>();
        globalParameters.add(parameter);
        return this;
    }

    public AerisRequest build(){
        AerisBatchRequest request;
        // For example, withAction(a) followed by withId("x") leaves id "x" and action null, so the
        // batch path ends with /x.
        if(id != null)
            request = new AerisBatchRequest(id, convertParameters());
        else if(action != null)
            request = new AerisBatchRequest(action, convertParameters());
        else
            request = new AerisBatchRequest(convertParameters());
        request.setEndpoints(convertEndpoints());
        return request;
    }

    public BatchBuilder withAction(Action action){
        this.id = null;
        this.action = action;
        return this;
    }

    public BatchBuilder withId(String id){
        this.id = id;
        this.action = null;
        return this;
    }

}
