package nl.welmemex.tcommtelematics.installer.api.unit;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class UnitSuccess extends BaseFetchResult {

    public UnitSuccess(String identifier) {
        super(identifier);
    }
}
