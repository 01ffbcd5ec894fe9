package nl.welmemex.tcommtelematics.installer.api.logout;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class LogoutError extends BaseFetchError {

    public LogoutError(String identifier, int error) {
        super(identifier, error);
    }
}
