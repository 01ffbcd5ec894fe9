package nl.welmemex.tcommtelematics.installer.api.installation;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class InstallationSuccess implements FetchResult {
    private String id;
    private String installationId;

    public InstallationSuccess(String identifier, String installationId) {
        this.id = identifier;
        this.installationId = installationId;
    }

    public InstallationSuccess(String identifier) {
        this(identifier, null);
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    public String getInstallationId() {
        return installationId;
    }
}
