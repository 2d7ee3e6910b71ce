package com.lorlaza.aeris.communication;

public class AerisPermissionsRequest extends AerisRequest {

    /**
     * Request to the permissions endpoint, which returns all permissions associated with the
     * client's id/keys. No action is included.
     */
    public AerisPermissionsRequest() {
        // Uses "permissions" as the id so the URL path becomes permissions/permissions.
        super(new Endpoint(EndpointType.PERMISSIONS), "permissions");
    }

    /**
     * Request to the permissions endpoint, which returns all permissions associated with the
     * given client's id/keys. No action is included.
     */
    public AerisPermissionsRequest(String clientId, String clientSecret, String packageName) {
        // Takes explicit keys so permissions can be fetched for a client other than the engine's.
        super(clientId, clientSecret, packageName, new Endpoint(EndpointType.PERMISSIONS), "permissions");
    }
}
