// Stand-in for the comScore analytics SDK's configuration (no registry serves the SDK): the
// publishers and the application name that Analytics.start reports.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    private final List<PublisherConfiguration> clients = new ArrayList<>();
    private String applicationName;

    Configuration() {
    }

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public String toString() {
        return "clients=" + clients + " applicationName=" + applicationName;
    }
}
