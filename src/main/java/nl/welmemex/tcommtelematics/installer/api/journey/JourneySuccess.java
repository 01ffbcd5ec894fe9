package nl.welmemex.tcommtelematics.installer.api.journey;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class JourneySuccess extends BaseFetchResult {
    private ArrayList<JourneyColumn> columns;

    public JourneySuccess(String identifier, ArrayList<JourneyColumn> columns) {
        super(identifier);
        this.columns = columns;
    }

    public ArrayList<JourneyColumn> getColumns() {
        return columns;
    }
}
