package com.lorlaza.aeris.communication;

import com.lorlaza.aeris.communication.parameter.ClientIdParameter;
import com.lorlaza.aeris.communication.parameter.ClientSecretParameter;
import com.lorlaza.aeris.communication.parameter.Parameter;

/**
 * Builds an Aeris API URL from an endpoint, an action or id, parameters and the client keys.
 */
public class AerisRequest extends UrlBuilder {

	protected Action action;
	protected Endpoint endpoint;
	protected String id;

	protected Parameter[] parameters;
	protected boolean debug = false;
	/**
	 * HTTPS is the default; withSecureAccess(false) switches to the plain http base.
	 */
	protected boolean secureAccess = true;
	protected Double lat;
	protected Double longitude;

	protected AerisRequest() {}

	/**
	 * Initializes {@link AerisRequest} using {@link EndpointType} and {@link Action} provided. The url will look like:
	 * <p> https://api.aerisapi.com/actions/id</p>
	 * <p> e.g. <i>https://api.aerisapi.com/batch/advisories/closest?format=json</i></p>
	 */
	public AerisRequest(Endpoint endpoint, Action action, Parameter... parameters) {

		// A null endpoint is allowed here for batch requests, which skip the action check.
		if(endpoint != null && !endpoint.getEndpointType().isActionSupported(action))
			throw new UnsupportedOperationException(String.format("This action (%s) is not supported by the endpoint (%s)", action.name(), endpoint.getEndpointType().name()));
		this.endpoint = endpoint;
		this.action = action;
		this.parameters = parameters;
	}

	/**
	 * Initializes {@link AerisRequest} using {@link EndpointType} and a request id provided. The url will look like:
	 * <p> https://api.aerisapi.com/actions/id</p>
	 * <p> e.g. <i>https://api.aerisapi.com/advisories/91367?format=json</i></p>
	 */
	public AerisRequest(Endpoint endpoint, String id, Parameter... parameters){
		this.endpoint = endpoint;
		// Whitespace in ids becomes "+" so place names stay one URL segment, for example "new
		// york" becomes "new+york". A null id throws.
		this.id = id.replaceAll("\\s", "+");
		this.parameters = parameters;
	}

	/**
	 * Initializes {@link AerisRequest} using the base engine info and
	 * {@link EndpointType} and {@link Action} provided. The url will look like:
	 * <p> https://api.aerisapi.com/actions/id</p>
	 * <p> e.g. <i>https://api.aerisapi.com/batch/advisories/closest?format=json</i></p>
	 *
	 * @param clientId - the client id from the developer console
	 * @param clientSecret - the client secret from the developer console
	 * @param packageName - the bundle id or package name for your app
	 * @param endpoint - the endpoint we want to reach
	 * @param action - the action we want to perform
	 * @param parameters - other request params
	 */
	public AerisRequest(String clientId, String clientSecret, String packageName,
						Endpoint endpoint, Action action, Parameter... parameters){
		super(clientId, clientSecret, packageName);
		// Unlike the short form, the endpoint must not be null here.
		if(!endpoint.getEndpointType().isActionSupported(action))
			throw new UnsupportedOperationException(String.format("This action (%s) is not supported by the endpoint (%s)", action.name(), endpoint.getEndpointType().name()));
		this.endpoint = endpoint;
		this.action = action;
		this.parameters = parameters;
	}

	/**
	 * Initializes {@link AerisRequest} using the base engine info and
	 * {@link EndpointType} and request id provided. The url will look like:
	 * <p> https://api.aerisapi.com/actions/id</p>
	 * <p> e.g. <i>https://api.aerisapi.com/alerts/TXC482?format=json</i></p>
	 * @param clientId - the client id from the developer console
	 * @param clientSecret - the client secret from the developer console
	 * @param packageName - the bundle id or package name for your app
	 * @param endpoint - the endpoint we want to reach
	 * @param id - the id we want to use with the endpoint
	 * @param parameters - other request params
	 */
	public AerisRequest(String clientId, String clientSecret, String packageName,
						Endpoint endpoint, String id, Parameter... parameters){
		super(clientId, clientSecret, packageName);
		this.endpoint = endpoint;
		this.id = id.replaceAll("\\s", "+");
		this.parameters = parameters;
	}

	@Override
	public String build() {
		StringBuilder builder = new StringBuilder();
		if (this.secureAccess) {
			builder.append(Aeris.BASE_SECURE_URL);
		} else {
			builder.append(Aeris.BASE_URL);
		}
		builder.append(endpoint.getCode()).append("/");
		// With neither action nor id set, the literal text null is appended to the path.
		if(action == null)
            builder.append(id);
        else
            builder.append(action.getCode());
        builder.append("?").append(getParameters());
		return builder.toString();
	}

	public double getLat() throws UnsupportedOperationException {

		// Throws instead of returning a default so callers cannot mistake a missing coordinate for
		// 0.
		if (lat == null) throw new UnsupportedOperationException("Lat is not included in this request.");
		return lat;
	}

	public double getLongitude() throws UnsupportedOperationException {

		if (longitude == null) throw new UnsupportedOperationException("Longitude is not included in this request.");
		return longitude;
	}

	protected String getParameters(){
		StringBuilder params = new StringBuilder();
		if(this.parameters != null){
			for(Parameter param : this.parameters){
				// Each parameter is followed by "&", and the client id always comes next, so the
				// string never ends with a separator.
				params.append(param.build()).append("&");
			}
		}
		params.append(new ClientIdParameter(clientId).build());
        // Credentials always go last; AerisBatchRequest relies on this when appending its requests
        // parameter.
        params.append("&").append(new ClientSecretParameter(clientSecret).build());
		return params.toString();
	}

	public boolean isDebug(){
		return debug;
	}

	public boolean isSecureAccess() {
		return secureAccess;
	}

	public AerisRequest withDebugOutput(boolean debug) {

		this.debug = debug;
		return this;
	}

	public AerisRequest withSecureAccess(boolean enabled) {

		this.secureAccess = enabled;
		return this;
	}
}
