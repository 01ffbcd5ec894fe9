package nl.welmemex.tcommtelematics.installer.api.firebase;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class DeviceTokenSuccess implements FetchResult {
    private String id;

    public DeviceTokenSuccess(String identifier) {
        this.id = identifier;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }
}
