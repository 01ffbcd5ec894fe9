package nl.welmemex.tcommtelematics.installer.api.status;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class StatusSuccess implements FetchResult {
    private String id;

    public StatusSuccess(String identifier) {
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
