/*
 * Result of a JSON report request, carrying the request identifier and an optional server message.
 */
package nl.welmemex.tcommtelematics.installer.api.report;

import android.support.annotation.Nullable;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class ReportEmailSuccess implements FetchResult {
    private Boolean isValid;
    private String id, message;

    public ReportEmailSuccess(String identifier, @Nullable String message) {
        this.id = identifier;
        this.message = message;
        // Validity is fixed here: only a null message counts as valid, so an empty string "" is
        // invalid.
        this.isValid = (this.message == null);
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.id = identifier;
    }

    public String getMessage() {
        return message;
    }

    public Boolean isValid() {
        return isValid;
    }
}
