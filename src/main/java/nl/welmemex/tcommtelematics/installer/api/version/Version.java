package nl.welmemex.tcommtelematics.installer.api.version;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class Version extends BaseFetchResult {
    public String version;

    public Version(String version, String identifier) {
        super(identifier);
        this.version = version;
    }
}
