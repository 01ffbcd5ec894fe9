package nl.welmemex.tcommtelematics.installer.api.login;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class LoginError extends BaseFetchError {

    public LoginError(String identifier, int error) {
        super(identifier, error);
    }
}
