package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class AlarmSaveSuccess implements FetchResult {
    private String id;

    public AlarmSaveSuccess(String identifier) {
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
