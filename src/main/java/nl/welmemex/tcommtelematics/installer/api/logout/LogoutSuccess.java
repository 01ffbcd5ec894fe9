package nl.welmemex.tcommtelematics.installer.api.logout;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class LogoutSuccess extends BaseFetchResult {

    public LogoutSuccess(String identifier) {
        super(identifier);
    }
}
