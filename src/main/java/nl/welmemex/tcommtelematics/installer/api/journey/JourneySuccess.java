package nl.welmemex.tcommtelematics.installer.api.journey;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class JourneySuccess implements FetchResult {
    private String id;
    private ArrayList<JourneyColumn> columns;

    public JourneySuccess(String identifier, ArrayList<JourneyColumn> columns) {
        this.id = identifier;
        this.columns = columns;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    public ArrayList<JourneyColumn> getColumns() {
        return columns;
    }
}
