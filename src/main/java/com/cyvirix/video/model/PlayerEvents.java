package com.cyvirix.video.model;

import java.util.Map;

/** Listens to a player: each event with the player's state and the event's values. */
public interface PlayerEvents {
    void onEvent(VideoPlayer videoPlayer, PlayerEvent event, Map<String, Object> params);
}
