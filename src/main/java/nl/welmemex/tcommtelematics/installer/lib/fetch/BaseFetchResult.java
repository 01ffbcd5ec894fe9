package nl.welmemex.tcommtelematics.installer.lib.fetch;

/**
 * A successful request, known by the identifier its caller gave.
 */
public abstract class BaseFetchResult implements FetchResult {
    private String id;

    protected BaseFetchResult(String identifier) {
        this.id = identifier;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }
}
