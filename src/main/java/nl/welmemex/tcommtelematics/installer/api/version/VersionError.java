package nl.welmemex.tcommtelematics.installer.api.version;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class VersionError extends BaseFetchError {

    public VersionError(String identifier, int error) {
        super(identifier, error);
    }
}
