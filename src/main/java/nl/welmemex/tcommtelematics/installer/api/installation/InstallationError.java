package nl.welmemex.tcommtelematics.installer.api.installation;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class InstallationError extends BaseFetchError {

    public InstallationError(String identifier, int error) {
        super(identifier, error);
    }
}
