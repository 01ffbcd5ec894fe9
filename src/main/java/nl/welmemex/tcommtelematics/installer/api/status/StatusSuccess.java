package nl.welmemex.tcommtelematics.installer.api.status;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class StatusSuccess extends BaseFetchResult {

    public StatusSuccess(String identifier) {
        super(identifier);
    }
}
