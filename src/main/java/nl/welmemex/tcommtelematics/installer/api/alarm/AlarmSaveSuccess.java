package nl.welmemex.tcommtelematics.installer.api.alarm;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class AlarmSaveSuccess extends BaseFetchResult {

    public AlarmSaveSuccess(String identifier) {
        super(identifier);
    }
}
