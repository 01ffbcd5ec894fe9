package nl.welmemex.tcommtelematics.installer.api.unit;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

public class UnitError implements FetchError {
    private String id;
    private int error;
    /**
     * True when the failed request was a single-unit refresh rather than a list page.
     */
    private boolean single;

    public UnitError(String identifier, int error) {
        this(identifier, error, false);
    }

    public UnitError(String identifier, int error, boolean single) {
        this.id = identifier;
        this.error = error;
        this.single = single;
    }

    public boolean isSingle() {
        return single;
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
