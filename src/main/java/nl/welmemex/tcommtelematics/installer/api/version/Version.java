package nl.welmemex.tcommtelematics.installer.api.version;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class Version implements FetchResult {
    private String id;
    public String version;

    public Version(String version, String identifier) {
        this.id = identifier;
        this.version = version;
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
