/*
 * Narrows NetworkListScreen to clients that load a List of D, adding nothing beyond passing the
 * context up.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.network.NetworkClient;

import java.util.List;

public abstract class NetworkListBase<NC extends NetworkClient<List<D>>, D> extends NetworkListScreen<NC, D> {

	public NetworkListBase(Context context) {
		super(context);
	}
}
