package nl.welmemex.tcommtelematics.installer.api.logout;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class LogoutSuccess implements FetchResult {
    private String id;

    public LogoutSuccess(String identifier) {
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
