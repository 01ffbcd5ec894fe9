package nl.welmemex.tcommtelematics.installer.api.unit;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class UnitSuccess implements FetchResult {
    private String id;

    public UnitSuccess(String identifier) {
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
