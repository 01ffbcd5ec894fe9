package nl.welmemex.tcommtelematics.installer.api.fence;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class FenceSuccess implements FetchResult {
    private String id;
    private ArrayList<Fence> fences;

    public FenceSuccess(String identifier, ArrayList<Fence> fences) {
        this.id = identifier;
        this.fences = fences;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    public ArrayList<Fence> getFences() {
        return fences;
    }
}
