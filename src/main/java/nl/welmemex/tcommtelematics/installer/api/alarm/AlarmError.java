package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class AlarmError extends BaseFetchError {

    public AlarmError(String identifier, int error) {
        super(identifier, error);
    }
}
