/*
 * Chooses which HLS variant to play and restarts the HlsClient when that choice changes. The
 * constructor sorts the variants, picks a starting one from the desired bitrate and the cap, and
 * builds a BitrateInfo list whose indexes are used everywhere else. The manual methods, or
 * isBitrateSwitchNeeded in automatic mode, store a target index. doSwitchBitrate then applies that
 * target by restarting the client at the same media sequence and position. Manual mode is on by
 * default, so throughput-based switching runs only after setManualBitrateSwitching(false).
 */
package com.akamai.amp.media;

import android.util.Log;

import com.akamai.amp.media.hls.HlsClient;
import com.akamai.amp.media.hls.VariantItem;

import java.util.ArrayList;
import java.util.Arrays;

class BitrateSelector {

    private final String TAG = "BitrateSelector";

    /**
     * Records a pending user request. isBitrateSwitchNeeded only checks whether it is None, and
     * each check clears it.
     */
    private enum ManualBitrateSwitch {
        None,
        SwitchUp,
        SwitchDown
    }

    private HlsClient mHlsClient;
    private ArrayList<BitrateInfo> mBitrateInfos;
    private int mStartingBitrate;
    private int mCurrentBitrateIndex;
    private int mMaxBitrate;
    private ManualBitrateSwitch mManualBitrateSwitch;
    /**
     * Target index waiting for doSwitchBitrate, or -1 when there is none.
     */
    private int mBitrateToSwitchIndex;
    private boolean mManualBitrateSwitching;

    public BitrateSelector(HlsClient hlsClient, VariantItem[] items, int maxBitrate, int lowPowerDevice,
                           int desiredBitrate) {

        mBitrateInfos = new ArrayList<>();
        mCurrentBitrateIndex = -1;
        mMaxBitrate = 8000000;
        mManualBitrateSwitch = ManualBitrateSwitch.None;
        mBitrateToSwitchIndex = -1;
        mManualBitrateSwitching = true;
        mHlsClient = hlsClient;
        mMaxBitrate = maxBitrate;
        // The fallback start is the bitrate of the first variant as given, read before sorting.
        int startingSelectedBitrate = items[0].getBitrate();
        Arrays.sort(items);
        // When lowPowerDevice is 0, takes the highest video variant strictly below desiredBitrate.
        // For example, with 400k, 800k and 1.5M and a desired 1M, it picks 800k. This assumes the
        // sort puts lower bitrates first, as the index arithmetic below also does.
        if (lowPowerDevice == 0) {
            for (int i = 0; i < items.length; i++) {
                int currentBitrate = items[i].getBitrate();
                if (items[i].getVideoCodec().equalsIgnoreCase("")) {
                    continue;
                }
                if (currentBitrate < desiredBitrate) {
                    startingSelectedBitrate = currentBitrate;
                } else {
                    break;
                }
            }

        }
        for (int i = 0; i < items.length; i++) {
            // A variant counts as audio-only when it has an audio codec but no video codec; one
            // with neither codec is not marked audio-only.
            if (items[i].getVideoCodec().equalsIgnoreCase("") && items[i].getAudioCodec().equalsIgnoreCase("")) {
                mBitrateInfos.add(new BitrateInfo(items[i].getBitrate(),false));
            }
            else {
                mBitrateInfos.add(new BitrateInfo(items[i].getBitrate(),items[i].getVideoCodec().equalsIgnoreCase("")));
            }
            if (mCurrentBitrateIndex == -1 && items[i].getBitrate() == startingSelectedBitrate) {
                mCurrentBitrateIndex = i;
            }
        }

        // Steps down past variants above maxBitrate. If every candidate is above it, the index
        // ends at -1 and the starting bitrate is reported as -1.
        while (mCurrentBitrateIndex >= 0 && mBitrateInfos.get(mCurrentBitrateIndex).getBitrate() > maxBitrate) {
            mCurrentBitrateIndex--;
        }
        if (mCurrentBitrateIndex >= 0) {
            mStartingBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();
        } else {
            mStartingBitrate = -1;
        }
        Log.d(TAG, "Starting bitrate " + mStartingBitrate);

    }

    public int getStartingBitrate() {
        return mStartingBitrate;
    }

    public int getMaxBitrate() {
        return mMaxBitrate;
    }

    public void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
    }

    /**
     * Returns the index of the current variant in the sorted list, not its bitrate.
     */
    public int getCurrentBitrate() {
        return mCurrentBitrateIndex;
    }

    public boolean isBitrateSwitchNeeded(String segmentUrl, int reportedBitrate){
        boolean result = false;
        BitrateInfo selectedItem = null;
        int currentBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();
        Log.d(TAG, "isBitrateSwitchNeeded: "+segmentUrl+" Current bitrate: "+currentBitrate+" . Reported bitrate:"+reportedBitrate);
        // In manual mode the reported throughput is ignored, and only a pending manual request
        // counts.
        if(mManualBitrateSwitching){
            result = (mManualBitrateSwitch == ManualBitrateSwitch.SwitchDown)
                    || (mManualBitrateSwitch == ManualBitrateSwitch.SwitchUp);
        }
        else {
            // Throughput below 110% of the current bitrate steps down one index, unless already at
            // the lowest or the next lower variant is audio-only. For example, at 800k a report of
            // 850k is under 880k, so it steps down.
            if(reportedBitrate < currentBitrate * 1.1){
                if(mCurrentBitrateIndex != 0){
                    if(mBitrateInfos.get(mCurrentBitrateIndex-1).isAudioOnly()){
                        return false;
                    }
                    result = true;
                    mBitrateInfos.get(mCurrentBitrateIndex).increaseReliability();
                    mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
                }
            }
            else{
                // Finds the highest variant whose bitrate plus 10% fits the reported throughput,
                // stopping at the first qualifying one above mMaxBitrate. For example, with 400k,
                // 800k, 1.5M and 3M, current 800k and a report of 2M, 1.5M qualifies (1.65M) but
                // 3M does not (3.3M), giving index 2.
                int reliableIndex = mCurrentBitrateIndex;
                for (int i = mCurrentBitrateIndex + 1; i < mBitrateInfos.size(); i++) {
                    selectedItem = mBitrateInfos.get(i);
                    if (reportedBitrate >= selectedItem.getBitrate() * 1.1) {
                        if(selectedItem.getBitrate() > mMaxBitrate)
                            break;
                        reliableIndex = i;
                    }
                }
                // selectedItem is the last variant examined; null means the current variant is
                // already the highest.
                if (selectedItem == null || selectedItem.getBitrate() == currentBitrate) {
                    result = false;
                } else if(reliableIndex > mCurrentBitrateIndex){
                    // Switches up only when the target's BitrateInfo agrees through
                    // switchRequested.
                    if(mBitrateInfos.get(reliableIndex).switchRequested()){
                        result = true;
                        mBitrateToSwitchIndex = reliableIndex;
                    }
                }
            }
        }
        // Clears the manual request on each check, so a manual switch is reported once.
        mManualBitrateSwitch = ManualBitrateSwitch.None;
        return result;
    }

    public void cancelBitrateSwitch() {
        // Clears the target, so the next doSwitchBitrate does nothing.
        mBitrateToSwitchIndex = -1;
    }

    public void switchBitrateUp() {
        if (mCurrentBitrateIndex < mBitrateInfos.size() - 1) {
            BitrateInfo selectedItem = mBitrateInfos.get(mCurrentBitrateIndex + 1);
            if (selectedItem.getBitrate() <= mMaxBitrate) {

                mBitrateToSwitchIndex = mCurrentBitrateIndex + 1;
                mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;

                Log.d(TAG, "Bitrate is switched up manually");
            }
        }
    }

    public void setBitrateToPlay(int index){
        // Index 0 is ignored. The direction is judged against the pending target, so when none is
        // pending (-1) any index counts as up; only its being non-None matters later.
        if(index>0) {
            if(index<mBitrateToSwitchIndex)
                mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;
            else
                mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;
            mBitrateToSwitchIndex = index;


            Log.d(TAG, "Bitrate is switched manually - " + index);
        }
    }

    public void switchBitrateDown() {
        if (mCurrentBitrateIndex > 0) {

            mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
            mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;

            Log.d(TAG, "Bitrate is switched down manually");
        }
    }

    public void doSwitchBitrate(String segmentUrl, int positionInMS) {
        // Does nothing unless a target is pending and differs from the current index. The target
        // is cleared after the restart.
        if (mBitrateToSwitchIndex != -1 && mCurrentBitrateIndex != mBitrateToSwitchIndex) {
            mCurrentBitrateIndex = mBitrateToSwitchIndex;
            BitrateInfo item = mBitrateInfos.get(mBitrateToSwitchIndex);
            Log.d(TAG, "Bitrate is switched to " + item.getBitrate() + " for " + segmentUrl);
            // The media sequence and primary flag are taken from the running session and passed to
            // start, so playback resumes the same sequence of the same stream at positionInMS.
            int currentMediaSequenceIndex = mHlsClient.getMediaSequenceForSegment(segmentUrl);
            Log.d(TAG, "currentMediaSequenceIndex = " + currentMediaSequenceIndex);
            boolean primaryStream = mHlsClient.isPlayingPrimary();
            mHlsClient.stop(false);
            mHlsClient.start(item.getBitrate(), currentMediaSequenceIndex, -1, positionInMS, primaryStream);
            mBitrateToSwitchIndex = -1;
        }
    }

    /**
     * When true, the default, isBitrateSwitchNeeded reacts only to manual requests and not to
     * throughput.
     */
    public void setManualBitrateSwitching(boolean manualBitrateSwitching){
        mManualBitrateSwitching = manualBitrateSwitching;
    }
}
