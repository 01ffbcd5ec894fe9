package nl.welmemex.tcommtelematics.installer.api.report;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class ReportError extends BaseFetchError {

    public ReportError(String identifier, int error) {
        super(identifier, error);
    }
}
