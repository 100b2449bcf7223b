package com.akamai.amp.config;

/**
 * A config built by the host from its JSON (see {@link Config}) and handed to the player.
 */
public class AMPConfig {
    private final String json;

    public AMPConfig(String json) {
        this.json = json;
    }

    public void assignConfigToPlayer() {
        Config.getConfig().loadFromJson(json);
    }
}
