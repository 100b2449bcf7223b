package com.akamai.amp.cast.queue;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/**
 * Interface for managing queues on the client side.
 * Simplifies remote queue related operations, which are not clear to use as they are.
 * With this interface manipulations are done very straight forward.
 */
public interface AmpQueueManager {

    /**
     * Jumps to the selected item in the queue
     * @param item selected queue item
     */
    void jumpToQueueItem(MediaQueueItem item);

    /**
     * Invokes the load method for the cast device
     * in order to clear the queue and start casting selected item only
     * @param info media to be casted
     * @param position position to start playing at
     * @param autoPlay whether playback starts automatically
     * @param loadListener notified when the remote is ready
     * @param metaData metadata to be shown on the remote
     */
    void loadRemoteMedia(MediaInfo info, int position, boolean autoPlay,
                         RemoteLoadListener loadListener, MediaMetadata metaData);

    /**
     * Invokes the load method for the cast device
     * in order to clear the queue and start casting selected item only
     * @param info media to be casted
     * @param position position to start playing at
     * @param autoPlay whether playback starts automatically
     * @param loadListener notified when the remote is ready
     */
    void loadRemoteMedia(MediaInfo info, int position, boolean autoPlay, RemoteLoadListener loadListener);


    /**
     * Toggles playback on the remote
     */
    void toggleRemotePlay();

    /**
     * Appends the selected item to the queue. The remote player
     * will automatically switch to this item if the current item
     * has ended it's playback.
     * @param item selected queue item
     */
    void appendItemToEnd(MediaQueueItem item);

    /**
     * Reloads the local queue onto the remote, starting at the position of the selected item
     * @param item selected queue item
     */
    void refreshQueueOnCurrentPosition(MediaQueueItem item);

    /**
     * Appends and loads an item to the end of the queue and refreshes the entire state
     * @param item item to be appended
     */
    void appendAndRefreshQueue(MediaQueueItem item);

    /**
     * Inserts the selected item right after the currently playing item
     * @param item item to be inserted
     */
    void appendItemToNext(MediaQueueItem item);

    /**
     * Indicates whether or not the queue is detached from the remote
     * If it is disconnected, it wont be able to communicate with the remote
     * @return Whether or not the Queue is detached from the remote.
     */
    boolean isQueueDetached();

    /**
     * Inserts the selected item into the queue and plays it back instantly
     * @param item item to be inserted and played
     */
    void appendItemToEndAndPlay(MediaQueueItem item);

    /**
     * Will remove all items from the queue
     */
    void removeAll();

    /**
     * Will move the item to another position in the queue
     * @param currentPosition Current position of the item
     * @param targetPosition Target position of the item
     */
    void moveItem(int currentPosition, int targetPosition);

    /**
     * Receive position of queue item by its ID
     * @param itemId ID of the item in the queue
     * @return index of item in the local queue
     */
    int getPositionByItemId(int itemId);

    /**
     * Will remove the item with the position specified from the queue
     * @param position Position of the item in the queue
     */
    void removeFromQueue(int position);

    /**
     * This method provides mechanism to sync media queue on the client with the queue on
     * the receiver (remote)
     * It is achieved by removing all items in the media queue ONWARDS
     * @param item  - the queue item where we will truncate the media queue from
     */
    void truncateFromQueueItem(MediaQueueItem item);

    /**
     * Sets a listener to detect queue changes
     * @param listener User instantiated listener for queue events.
     */
    void setOnQueueDataChangedListener(OnQueueDataChangedListener listener);

    /**
     * Returns all items from the remote queue
     * @return List of queue items
     */
    List<MediaQueueItem> getRemoteQueuedItems();

    /**
     * Returns all items from local queue
     * @return List of queue items
     */
    List<MediaQueueItem> getItems();

    /**
     * Returns queue item from local queue by index
     * @param index index of the item in the local queue
     * @return queue item from local queue
     */
    MediaQueueItem getItem(int index);

    /**
     * Returns the size of the queue
     * @return int number of items in the queue
     */
    int getCount();

    /**
     * Returns the current repeat mode of the queue
     * @return int Android predefined constant
     */
    int getRepeatMode();

    /**
     * Returns the item, which is currently playing
     * @return MediaQueueItem current queue item
     */
    MediaQueueItem getCurrentItem();

    /**
     * Returns the item ID of the current playing queue item
     * @return int Item ID
     */
    int getCurrentItemId();

    /**
     * Returns the item, which will play next in the queue
     * @return MediaQueueItem upcoming queue item
     */
    MediaQueueItem getUpcomingItem();

}
