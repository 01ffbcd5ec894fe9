package nl.welmemex.tcommtelematics.installer.api.definitions;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchError;

public class DefinitionError extends BaseFetchError {

    public DefinitionError(String identifier, int error) {
        super(identifier, error);
    }
}
