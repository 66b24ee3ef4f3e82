/*
 * Shows a most-popular video chart for one category code and the currently selected region, with a
 * toolbar button that opens a region picker. The region list is parsed from a bundled JSON asset
 * in the constructor, and each key/value pair becomes a Region. A broadcast receiver registered
 * when the content is created reloads the list and redraws the region icon when the region
 * changes. It is unregistered in onDestroy.
 */
package com.brasario.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.brasario.application.BaseApplication;
import com.brasario.feed.BaseView;
import com.brasario.feed.NetworkListBase;
import com.brasario.feed.NetworkListScreen.ContentKind;
import com.brasario.feed.RegionPage;
import com.brasario.models.common.Region;
import com.brasario.network.NetworkClient;
import com.brasario.network.youtube.VideoListClient;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.upgrade.VersionUtils;
import com.brasario.views.widgets.buttons.BaseImageButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MostPopularFragment extends BaseTabFragment {
	private List<Region> regions;

	private ImageButton regionButton;

	/**
	 * Reloads the list first and then redraws the icon; regionButton is assigned before this
	 * receiver is registered in onContentCreated.
	 */
	private BroadcastReceiver regionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getViewController().reload();
			regionButton.setImageDrawable(createRegionIcon());
		}
	};

	public MostPopularFragment() {
		loadRegions();
	}

	private Drawable createRegionIcon() {
		// The drawable is looked up by name, for example code "US" gives "region_us";
		// getIdentifier returns 0 when no such resource exists.
		int resourceId = getResources().getIdentifier("region_" + Region.currentRegionCode().toLowerCase(),
		    "drawable", getContext().getPackageName());
		// The icon is square: 30 by 30 on tablets and 24 by 24 otherwise.
		int imageSize = DeviceUtils.isTablet() ? 30 : 24;
		return ImageBuilder.fromResource(resourceId).scale(imageSize, imageSize).toDrawable();
	}

	private int getCategoryCode() {
		return getArguments().getInt("categoryCode");
	}

	/**
	 * On IOException the list stays as far as it was filled, possibly empty, and the region picker
	 * receives it as is.
	 */
	private void loadRegions() {
		try {
			regions = new ArrayList<>();
			String json = VersionUtils.readAsset("regions/", "regions.json");
			JsonParser parser = new JsonParser();
			Iterator<Map.Entry<String, JsonElement>> entries = parser.parse(json).getAsJsonObject().entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, JsonElement> element = entries.next();
				// Each JSON value becomes the first constructor argument and its key the second.
				Region region = new Region(element.getValue().getAsString(), element.getKey());
				regions.add(region);
			}
		}
		catch (IOException e) {

		}
	}

	@Override
	protected BaseView createController() {
		NetworkListBase networkList = new NetworkListBase(getContext()) {
			@Override
			protected NetworkClient createClient() {
				// The region code and category are read each time createClient runs, so they
				// reflect the region current at that moment.
				VideoListClient client = new VideoListClient();
				client.getRequest().setChart("mostPopular");
				client.getRequest().setRegionCode(Region.currentRegionCode());
				// A missing categoryCode argument makes Bundle.getInt return 0, which is sent as
				// "0".
				client.getRequest().setVideoCategoryId(Integer.toString(getCategoryCode()));
				return client;
			}
		};
		networkList.setContentType(ContentKind.Video);
		return networkList;
	}

	@Override
	protected void onContentCreated(View content) {
		super.onContentCreated(content);
		// The button is created after the base content exists, because getToolbar needs the app
		// bar built in onCreateView.
		regionButton = new BaseImageButton(getContext(), createRegionIcon(), false);
		regionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentStackActivity().push(new RegionPage(getContext(), regions));
			}
		});
		getToolbar().setRightView(regionButton);

		// The receiver is registered on the application rather than the activity, so it stays
		// registered until onDestroy removes it.
		BaseApplication.getInstance().registerReceiver(regionReceiver, new IntentFilter(Region.RegionDidChangedEventIntent));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onContentCreated runs once per instance because the root is cached, so this single
		// unregister matches the single register.
		BaseApplication.getInstance().unregisterReceiver(regionReceiver);
	}
}
