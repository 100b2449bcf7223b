package com.akamai.amp.cast.queue;

import android.content.Context;

import com.akamai.amp.cast.utils.AmpCastUtils;
import com.akamai.amp.cast.utils.CastSettings;
import com.akamai.amp.utils.LogManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides queue functionality for the Akamai components
 */
public class QueueProvider implements AmpQueueManager {

    /**
     * Returned if queue does not contain requested item
     */
    public static final int INVALID = -1;

    /**
     * Class identifier
     */
    private final String TAG = getClass().getSimpleName();

    private static QueueProvider mInstance = null;

    /**
     * Queue listener for external events
     */
    private OnQueueDataChangedListener mListener;

    /**
     * Application context
     */
    private final Context mAppContext;

    /**
     * Prevents the Queue items list from being changed in a multi-thread manner
     */
    private final Object mLock = new Object();

    /**
     * Items that will be synced with the list of queue items on the remote
     */
    private final List<MediaQueueItem> mQueue = new CopyOnWriteArrayList<>();

    /**
     * The next queue item that will be loaded in the media queue
     */
    private MediaQueueItem mUpcomingItem;

    /**
     * Item that is currently being casted
     */
    private MediaQueueItem mCurrentIem;

    /**
     * Queue session listener for reacting to state
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new
            QueueSessionManagerListener();

    /**
     * Remote client callback that will take care of updating local items
     */
    private final RemoteMediaClient.Callback mRemoteMediaClientCallback = new QueueRemoteMediaClientCallback();

    /**
     * Indicates if queue is connected to the remote or not
     */
    private boolean mDetachedQueue = true;

    /**
     * Remote receiver repeat mode status
     */
    private int mRepeatMode;

    /**
     * Class constructor
     * Constructor is private for singleton
     */
    private QueueProvider(final Context appContext) {
        LogManager.log(TAG, "Queue Manager initialized");
        // Only the application context is kept, so this long-lived singleton never holds on to the
        // caller's activity.
        mAppContext = appContext.getApplicationContext();
        mRepeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
        mCurrentIem = null;
        // The listener is added before the first sync, so later session starts, resumes and ends
        // keep the queue up to date. The sync below covers a session that is already running when
        // the singleton is created.
        CastSettings.get().getCastContext(mAppContext).getSessionManager()
                .addSessionManagerListener(mSessionManagerListener, CastSession.class);
        syncWithRemoteQueue();
    }

    /**
     * Instantiates the queue manager
     *
     * @param appContext Application context for the queue manager usage
     * @return instance
     */
    public static synchronized AmpQueueManager getInstance(final Context appContext) {
        // The instance is created once. Later calls ignore their context argument and return the
        // first instance.
        if (mInstance == null) {
            mInstance = new QueueProvider(appContext);
        }
        return mInstance;
    }

    /**
     * @param currentItem - the queue item where we will truncate the media queue from
     */
    @Override
    public void truncateFromQueueItem(final MediaQueueItem currentItem) {
        // currentItem must not be null, because it is dereferenced before any check.
        LogManager.log(TAG, "Truncating queue from -> " + currentItem.toString());

        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, truncate can't be completed");
            return;
        }

        // 1. Get currently selected position
        // 2. For all items from the position onward, get the item IDs
        // 3. Remove all items

        final int selectedItemPosition = getPositionByItemId(currentItem.getItemId());
        // Counts the selected item plus everything after it. With 5 items and the selected one at
        // position 2, the IDs at positions 2, 3 and 4 are removed. The item must be in the local
        // list for the range to be valid.
        final int queueItemsIdsToRemove = getCount() - selectedItemPosition;
        final int[] itemsIDs = new int[queueItemsIdsToRemove];

        for (int position = 0; position < queueItemsIdsToRemove; position++) {
            MediaQueueItem item = mQueue.get(position + selectedItemPosition);
            itemsIDs[position] = item.getItemId();
        }
        // Only the remote is asked to remove the items. The local list changes when the remote
        // reports the new queue and updateMediaQueue replaces it.
        remoteMediaClient.queueRemoveItems(itemsIDs, null);
    }

    /**
     * @param item selected queue item
     */
    @Override
    public void jumpToQueueItem(final MediaQueueItem item) {
        LogManager.log(TAG, "jumping to item -> " + item.toString());
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't jump to specified item");
            return;
        }
        remoteMediaClient.queueJumpToItem(item.getItemId(), null);
    }

    /**
     * Toggles playback on the remote
     */
    @Override
    public void toggleRemotePlay() {
        LogManager.log(TAG, "Starting casting current item");
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't cast the current item");
            return;
        }
        remoteMediaClient.togglePlayback();
    }

    /**
     * Appends the item to the queue and refreshes the state of the queue
     *
     * @param item selected queue item
     */
    @Override
    public void appendAndRefreshQueue(final MediaQueueItem item) {
        LogManager.log(TAG, "Appending to queue -> " + item.toString());

        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't append the item");
            return;
        }

        // The start index getCount() is the index of the appended item, because
        // rebuildQueueAndAppend puts it after all existing items. With 3 items queued, the array
        // holds 4 and playback starts at index 3. The 0 passed as repeat mode is the value of
        // REPEAT_MODE_REPEAT_OFF.
        remoteMediaClient.queueLoad(rebuildQueueAndAppend(item), getCount(), 0, null);
    }

    /**
     * Invokes loading of the current item to the cast receiver from the beginning
     *
     * @param info            - current media item that is being casted
     * @param playPosition    - position to start playing the item at
     * @param autoPlay        - true = item will start playback automatically
     * @param metaData        - media metadata to be displayed on the player on the remote receiver
     */
    @Override
    public void loadRemoteMedia(final MediaInfo info, final int playPosition, final boolean autoPlay,
                                final RemoteLoadListener loadListener, final MediaMetadata metaData) {

        LogManager.log(TAG, "Start casting for selected item -> " + info.toString());
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't start casting the selected item");
            return;
        }
        // Register for remote media status to be ready
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                loadListener.onRemoteReady();
                remoteMediaClient.unregisterCallback(this);
                LogManager.log(TAG, "Remote client is ready to cast");
            }
        });
        // The remote receives the MediaInfo returned by updateMediaInfo, not the one passed in.
        MediaInfo updatedMediaInfo = AmpCastUtils.updateMediaInfo(info, metaData);
        remoteMediaClient.load(updatedMediaInfo, new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(playPosition)
                .build());
    }

    /**
     * Invokes loading of the current item to the cast receiver from the beginning
     *
     * @param info            - current media item that is being casted
     * @param playPosition    - position to start playing the item at
     * @param autoPlay        - true = item will start playback automatically
     */
    @Override
    public void loadRemoteMedia(final MediaInfo info, final int playPosition, final boolean autoPlay,
                                final RemoteLoadListener loadListener) {

        LogManager.log(TAG, "Start casting for selected item -> " + info.toString());
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't start casting the selected item");
            return;
        }
        // Register for remote media status to be ready
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                loadListener.onRemoteReady();
                remoteMediaClient.unregisterCallback(this);
                LogManager.log(TAG, "Remote client is ready to cast");
            }
        });
        remoteMediaClient.load(info, new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(playPosition)
                .build());
    }

    /**
     * @param item selected queue item
     */
    @Override
    public void appendItemToEnd(final MediaQueueItem item) {
        LogManager.log(TAG, "Appending item to end of the queue -> " + item.toString());

        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't append the item");
            return;
        }

        // With nothing queued, the item starts a new queue: it is loaded alone at index 0 with
        // repeat off, instead of being appended.
        if (getCount() == 0) {
            LogManager.log(TAG, item.toString() + " is the first in the queue");
            remoteMediaClient.queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        } else {
            remoteMediaClient.queueAppendItem(item, null);
        }
    }

    /**
     * Inserts the item before the currently playing item and plays it immediately;
     * loads it as the only item if the queue is empty
     * @param item item to be inserted and played
     */
    @Override
    public void appendItemToEndAndPlay(final MediaQueueItem item) {
        LogManager.log(TAG, "Appending item to and playing immediately -> " + item.toString());

        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't append the item");
            return;
        }

        // With an empty queue there is no current item to insert before, so the item is loaded as
        // a new single-item queue.
        if (getCount() == 0) {
            LogManager.log(TAG, item.toString() + " is the first in the queue");
            remoteMediaClient.queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        } else {
            // The item is inserted before the current item's ID and played at once. A current item
            // must be set whenever the queue is non-empty.
            remoteMediaClient.queueInsertAndPlayItem(item, getCurrentItemId(), null);
        }
    }

    /**
     * Inserts the item right after the current item, or appends it to the end
     * if the queue is empty or the current item is the last one
     * @param item item to be inserted
     */
    @Override
    public void appendItemToNext(final MediaQueueItem item) {
        LogManager.log(TAG, "Appending item to and playing it next -> " + item.toString());

        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't append the item");
            return;
        }
        // This is INVALID (-1) when the current item is not in the local list, or when there is
        // no current item.
        final int currentPosition = mCurrentIem == null ? INVALID : getPositionByItemId(getCurrentItemId());
        //Check if the current item is the last item in the queue
        if (getCount() == 0 || currentPosition == getCount() - 1) {
            LogManager.log(TAG, item.toString() + " is the first in the queue");
            appendItemToEnd(item);
        } else {
            // Insert new queue item before the item following the current one
            final int itemIdOfNext = getItem(currentPosition + 1).getItemId();
            remoteMediaClient.queueInsertItems(new MediaQueueItem[]{item}, itemIdOfNext, null);
        }
    }

    /**
     * Reloads the rebuilt local queue onto the remote, starting at the position of the given item.
     *
     * @param item item whose position the queue is loaded at
     */
    @Override
    public void refreshQueueOnCurrentPosition(final MediaQueueItem item) {
        LogManager.log(TAG, "Refreshing the queue to make sure the item is appended -> " + item.toString());
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't refresh the queue");
            return;
        }
        // The rebuilt array keeps the local order, so this local index is also the start index on
        // the remote.
        int currentPosition = getPositionByItemId(item.getItemId());
        // The local queue must not be empty here, because rebuildQueue returns null in that case.
        remoteMediaClient.queueLoad(rebuildQueue(), currentPosition, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
    }

    /**
     * @return true if the queue is detached from the remote
     */
    @Override
    public boolean isQueueDetached() {
        return mDetachedQueue;
    }

    /**
     * @param itemId ID of the item
     * @return position in the queue
     */
    @Override
    public int getPositionByItemId(final int itemId) {
        // An empty queue is logged as an error and reported as INVALID.
        if (mQueue.isEmpty()) {
            LogManager.error(TAG, "The queue is empty");
            return INVALID;
        }

        // The first item with a matching ID wins. INVALID is returned when none matches.
        for (int position = 0; position < mQueue.size(); position++)
            if (mQueue.get(position).getItemId() == itemId)
                return position;

        return INVALID;
    }

    /**
     * @param position only pass the position that exists
     */
    @Override
    public void removeFromQueue(final int position) {
        // Uses the same lock as removeAll. position must be a valid index in the local list.
        synchronized (mLock) {
            RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
            if (null == remoteMediaClient) {
                LogManager.error(TAG, "RemoteMediaClient is null, can't remove the item selected");
                return;
            }
            remoteMediaClient.queueRemoveItem(mQueue.get(position).getItemId(), null);
        }
    }

    /**
     * Removes all items from the remote queue and clears the local queue
     */
    @Override
    public void removeAll() {
        synchronized (mLock) {
            if (mQueue.isEmpty()) {
                LogManager.error(TAG, "Queue is already empty");
                return;
            }
            RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
            if (null == remoteMediaClient) {
                LogManager.error(TAG, "RemoteMediaClient is null, can't empty the queue");
                return;
            }

            int[] localItemIds = new int[mQueue.size()];

            for (int i = 0; i < mQueue.size(); i++)
                localItemIds[i] = mQueue.get(i).getItemId();

            // Unlike the other operations, removeAll also clears the local list right away instead
            // of waiting for the remote status.
            remoteMediaClient.queueRemoveItems(localItemIds, null);
            mQueue.clear();
        }
    }

    /**
     * @param currentPosition current position of the item
     * @param targetPosition  target position of the item
     */
    @Override
    public void moveItem(final int currentPosition, final int targetPosition) {
        // Equal positions return before any remote call is made.
        if (currentPosition == targetPosition) {
            LogManager.error(TAG, "The item is already at the target position");
            return;
        }
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            LogManager.error(TAG, "RemoteMediaClient is null, can't move the item");
            return;
        }
        // The move is sent to the remote and mirrored locally at once, without waiting for the
        // status callback. The item is removed first, then inserted at the target index of the
        // shortened list. Moving 0 to 2 in [A, B, C, D] gives [B, C, A, D].
        remoteMediaClient.queueMoveItemToNewIndex(mQueue.get(currentPosition).getItemId(), targetPosition, null);
        MediaQueueItem item = mQueue.remove(currentPosition);
        mQueue.add(targetPosition, item);
    }

    /**
     * Gets the local stored queue items count
     * @return Number of items in the queue
     */
    @Override
    public int getCount() {
        return mQueue.size();
    }

    /**
     * @param position position of the item in the queue
     * @return MediaQueueItem a queue item at the requested position
     */
    @Override
    public MediaQueueItem getItem(final int position) {
        return mQueue.get(position);
    }

    /**
     * @return repeat mode of the remote queue
     */
    @Override
    public int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * @return current item that is being casted
     */
    @Override
    public MediaQueueItem getCurrentItem() {
        return mCurrentIem;
    }

    /**
     * @return ID of the current item
     */
    @Override
    public int getCurrentItemId() {
        // A current item is required. mCurrentIem is null before the first sync that finds a queue
        // and after the session ends.
        return mCurrentIem.getItemId();
    }

    /**
     * @return next item that will load into the media queue, after the current playing item will finish
     */
    @Override
    public MediaQueueItem getUpcomingItem() {
        return mUpcomingItem;
    }

    /**
     * Attaches an external queue listener for getting callback events on local and remote changes
     *
     * @param listener callback interface for queue events
     */
    @Override
    public void setOnQueueDataChangedListener(final OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    /**
     * @return list of queue items that is synced locally
     */
    @Override
    public List<MediaQueueItem> getItems() {
        // The internal list itself is returned, not a copy. Being a CopyOnWriteArrayList, its
        // iterators work on a snapshot taken when they are created.
        return mQueue;
    }

    /**
     * Returns all items from the remote queue
     *
     * @return List of queue items
     */
    @Override
    public List<MediaQueueItem> getRemoteQueuedItems() {
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient) {
            return null;
        }
        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        // This is null when there is no remote client or no media status yet.
        return mediaStatus == null ? null : mediaStatus.getQueueItems();
    }

    /**
     * @return New item list for internal usage only. This is required for the MediaLoadRequest.
     */
    private MediaQueueItem[] rebuildQueue() {
        List<MediaQueueItem> items = getItems();
        if (items == null || items.isEmpty()) {
            LogManager.error(TAG, "Queue is empty, it can't be rebuilt");
            return null;
        }

        MediaQueueItem[] builtItems = new MediaQueueItem[items.size()];

        for (int position = 0; position < items.size(); position++) {
            MediaQueueItem nextItem = items.get(position);
            builtItems[position] = rebuildQueueItem(nextItem);
        }

        return builtItems;
    }

    /**
     * Used for caching the local queue before appending new item
     *
     * @param item item to be appended to the queue
     * @return new queue item array with the new item appended
     */
    private MediaQueueItem[] rebuildQueueAndAppend(MediaQueueItem item) {
        List<MediaQueueItem> items = getItems();
        if (items == null || items.isEmpty()) {
            // With nothing queued locally, the result holds only the new item.
            return new MediaQueueItem[]{item};
        }

        MediaQueueItem[] builtItems = new MediaQueueItem[items.size() + 1];

        for (int position = 0; position < items.size(); position++) {
            MediaQueueItem nextItem = items.get(position);
            builtItems[position] = rebuildQueueItem(nextItem);
        }
        // The new item is added as given, without going through rebuildQueueItem.
        builtItems[items.size()] = item;
        return builtItems;
    }

    /**
     * Clears the entire queue and sets to default mode
     */
    private void clearQueue() {
        mQueue.clear();
        mDetachedQueue = true;
        mCurrentIem = null;
    }

    /**
     * Basic builder for queue item
     *
     * @param item MediaQueueItem to be built
     * @return new built item
     */
    private MediaQueueItem rebuildQueueItem(MediaQueueItem item) {
        // The receiver assigns item IDs when a queue is loaded, so the copied item is built
        // without its old ID.
        return new MediaQueueItem.Builder(item).clearItemId().build();
    }

    /**
     * Invoked when the connection between the client and the queue is established
     */
    private void syncWithRemoteQueue() {
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null == remoteMediaClient)
            return;

        // The callback is registered before the status is read, so it stays registered even when
        // there is no status or queue yet.
        remoteMediaClient.registerCallback(mRemoteMediaClientCallback);
        MediaStatus status = remoteMediaClient.getMediaStatus();
        if (status == null) {
            return;
        }
        List<MediaQueueItem> queueItems = status.getQueueItems();
        // An empty or missing remote queue leaves the local list, current item and detached flag
        // as they were.
        if (queueItems == null || queueItems.isEmpty())
            return;
        mQueue.clear();
        mQueue.addAll(queueItems);
        mRepeatMode = status.getQueueRepeatMode();
        mCurrentIem = status.getQueueItemById(status.getCurrentItemId());
        mDetachedQueue = false;
        mUpcomingItem = status.getQueueItemById(status.getPreloadedItemId());
    }

    /**
     * Replaces the local queue with the list of queue items from the remote
     */
    private void updateMediaQueue() {
        List<MediaQueueItem> items = null;
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
        if (null != remoteMediaClient) {
            final MediaStatus status = remoteMediaClient.getMediaStatus();
            if (status != null) {
                items = status.getQueueItems();
                mRepeatMode = status.getQueueRepeatMode();
                mCurrentIem = status.getQueueItemById(status.getCurrentItemId());
            }
        }
        // The local list is always cleared. With no client or status it stays empty and the
        // detached flag keeps its value. An empty remote queue marks the queue as detached.
        mQueue.clear();
        if (items == null) {
            LogManager.log(TAG, "Queue is cleared");
        } else {
            LogManager.log(TAG, "Queue is updated with a list of size: " + items.size());
            if (items.size() > 0) {
                mQueue.addAll(items);
                mDetachedQueue = false;
            } else {
                mDetachedQueue = true;
            }
        }
    }

    /**
     * Queue client callback. Reacts to the queue events on the remote, updates the local queue
     * and notifies the listener.
     */
    private class QueueRemoteMediaClientCallback extends RemoteMediaClient.Callback {

        @Override
        public void onPreloadStatusUpdated() {
            RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(mAppContext);
            if (null == remoteMediaClient)
                return;

            final MediaStatus status = remoteMediaClient.getMediaStatus();
            if (null == status) return;

            // This is null when the remote has no preloaded item.
            mUpcomingItem = status.getQueueItemById(status.getPreloadedItemId());
            LogManager.log(TAG, "onRemoteMediaPreloadStatusUpdated() with item=" + mUpcomingItem);

            if (mListener != null) {
                mListener.onQueueDataChanged();
            }
        }

        @Override
        public void onStatusUpdated() {
            // The local list is replaced before the listener is notified, so the listener reads
            // the fresh state.
            updateMediaQueue();
            if (mListener != null) {
                mListener.onQueueDataChanged();
            }
        }

        @Override
        public void onQueueStatusUpdated() {
            // Same order as onStatusUpdated: refresh the local copy first, then notify.
            updateMediaQueue();
            if (mListener != null) {
                mListener.onQueueDataChanged();
            }
            LogManager.log(TAG, "Queue was updated");
        }

    }

    /**
     * Prepares and caches the queue on the initial connect to the remote
     */
    private class QueueSessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarted(final CastSession castSession, final String sessionId) {
            syncWithRemoteQueue();
        }

        @Override
        public void onSessionResumed(final CastSession castSession, final boolean wasSuspended) {
            syncWithRemoteQueue();
        }

        @Override
        public void onSessionEnded(final CastSession castSession, final int error) {
            // When the session ends, the local list is emptied, the queue is marked detached and
            // the current item is dropped. Listeners are then notified.
            clearQueue();
            if (mListener != null) mListener.onQueueDataChanged();
        }

        @Override
        public void onSessionStarting(CastSession castSession) {
            // Do nothing
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            // Do nothing
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int errorCode) {
            // Do nothing
        }

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {
            // Do nothing
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int errorCode) {
            // Do nothing
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int reason) {
            // Do nothing
        }
    }
}
