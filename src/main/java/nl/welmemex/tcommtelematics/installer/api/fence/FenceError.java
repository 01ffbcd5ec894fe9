package nl.welmemex.tcommtelematics.installer.api.fence;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class FenceError extends BaseFetchError {

    public FenceError(String identifier, int error) {
        super(identifier, error);
    }
}
