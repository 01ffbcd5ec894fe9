package nl.welmemex.tcommtelematics.installer.api.journey;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class JourneyError extends BaseFetchError {

    public JourneyError(String identifier, int error) {
        super(identifier, error);
    }
}
