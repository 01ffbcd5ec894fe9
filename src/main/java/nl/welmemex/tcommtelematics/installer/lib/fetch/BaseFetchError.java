package nl.welmemex.tcommtelematics.installer.lib.fetch;

/**
 * A failed request: the identifier its caller gave and an error code.
 */
public abstract class BaseFetchError implements FetchError {
    private String id;
    private int error;

    protected BaseFetchError(String identifier, int error) {
        this.id = identifier;
        this.error = error;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int err) {
        this.error = err;
    }
}
