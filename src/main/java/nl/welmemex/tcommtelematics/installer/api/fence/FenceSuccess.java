package nl.welmemex.tcommtelematics.installer.api.fence;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class FenceSuccess extends BaseFetchResult {
    private ArrayList<Fence> fences;

    public FenceSuccess(String identifier, ArrayList<Fence> fences) {
        super(identifier);
        this.fences = fences;
    }

    public ArrayList<Fence> getFences() {
        return fences;
    }
}
