/*
 * Carries a downloaded report for the request identified by id: an optional open stream, the
 * request URI and an optional filename. isFile, isUri and isFilled only test which of stream and
 * uri are non-null, so a result with neither gives isFilled false.
 */
package nl.welmemex.tcommtelematics.installer.api.report;

import android.support.annotation.Nullable;

import java.io.InputStream;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class ReportSuccess implements FetchResult {
    private InputStream stream;
    /**
     * Public and mutable, so isUri and isFilled reflect whatever a caller assigns later.
     */
    public String uri;
    private String filename;
    private String id;

    public ReportSuccess(String identifier, @Nullable InputStream stream, String uri, @Nullable String filename) {
        this.id = identifier;
        this.stream = stream;
        this.uri = uri;
        this.filename = filename;
    }

    public Boolean isFile() {
        return this.stream != null;
    }

    public Boolean isUri() {
        return this.uri != null;
    }

    public Boolean isFilled() {
        return isFile() || isUri();
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.id = identifier;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        return "ReportSuccess{" +
                "id='" + id + '\'' +
                ", stream=" + ((this.stream != null) ? "Stream filled" : "No Stream") +
                ", uri='" + uri + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
