package nl.welmemex.tcommtelematics.installer.api.status;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class StatusError extends BaseFetchError {

    public StatusError(String identifier, int error) {
        super(identifier, error);
    }
}
