package nl.welmemex.tcommtelematics.installer.api.unit;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class UnitError extends BaseFetchError {
    /**
     * True when the failed request was a single-unit refresh rather than a list page.
     */
    private boolean single;

    public UnitError(String identifier, int error) {
        this(identifier, error, false);
    }

    public UnitError(String identifier, int error, boolean single) {
        super(identifier, error);
        this.single = single;
    }

    public boolean isSingle() {
        return single;
    }
}
