package nl.welmemex.tcommtelematics.installer.lib.fetch;

public class SessionError extends BaseFetchError {

    public SessionError(String identifier, int error) {
        super(identifier, error);
    }
}
