package nl.welmemex.tcommtelematics.installer.api.firebase;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class DeviceTokenError extends BaseFetchError {

    public DeviceTokenError(String identifier, int error) {
        super(identifier, error);
    }
}
