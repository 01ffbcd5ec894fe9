package nl.welmemex.tcommtelematics.installer.api.preset;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class PresetError extends BaseFetchError {

    public PresetError(String identifier, int error) {
        super(identifier, error);
    }
}
