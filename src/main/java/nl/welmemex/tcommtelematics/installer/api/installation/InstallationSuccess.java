package nl.welmemex.tcommtelematics.installer.api.installation;

import nl.welmemex.tcommtelematics.installer.lib.fetch.BaseFetchResult;

public class InstallationSuccess extends BaseFetchResult {
    private String installationId;

    public InstallationSuccess(String identifier, String installationId) {
        super(identifier);
        this.installationId = installationId;
    }

    public InstallationSuccess(String identifier) {
        this(identifier, null);
    }

    public String getInstallationId() {
        return installationId;
    }
}
