package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

public class AlarmError implements FetchError {
    private String id;
    private int error;

    public AlarmError(String identifier, int error) {
        this.id = identifier;
        this.error = error;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int err) {
        this.error = err;
    }
}
