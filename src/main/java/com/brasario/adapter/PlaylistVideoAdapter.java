/*
 * Video adapter for playlist videos; its removal animation defers entirely to VideoAdapter.
 */
package com.brasario.adapter;

import com.brasario.models.common.PlaylistVideo;

public abstract class PlaylistVideoAdapter extends VideoAdapter<PlaylistVideo> {

    @Override
    public void animateRemoval(int index) {
        super.animateRemoval(index);
    }

}
