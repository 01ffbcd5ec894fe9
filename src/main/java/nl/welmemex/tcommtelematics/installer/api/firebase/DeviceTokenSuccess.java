package nl.welmemex.tcommtelematics.installer.api.firebase;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class DeviceTokenSuccess extends BaseFetchResult {

    public DeviceTokenSuccess(String identifier) {
        super(identifier);
    }
}
