/*
 * A list adapter for comics that filters by text in memory. The constructor copies the starting
 * items into baseList, which stays the full source. filter rebuilds the shown list from baseList,
 * and resetList puts it all back. addAllItem adds to both lists, so new items take part in later
 * filtering. Each row shows the comic's name and a cover loaded by Universal Image Loader, and a
 * tap on the name opens ComicItemActivity with the comic passed along.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterel.base.adapter.BaseArrayAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.AppData;
import com.zalterel.chip.apps.ereading.kissmanga.ComicItemActivity;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseArrayAdapter<ComicItem> {

	public Context mContext;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	private List<ComicItem> baseList;

	public SearchAdapter(Activity context, int resId, List<ComicItem> newList){
		super(context, resId, newList);
		this.mContext = context;
		
		// Shows a loading ring while the image loads, a grey image for an empty uri and a red
		// outline on failure. Images are cached in memory and on disk, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_ring)
				.showImageForEmptyUri(R.drawable.image_grey)
				.showImageOnFail(R.drawable.error_outline_red)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		baseList = new ArrayList<ComicItem>();
		// Copied once here, so a later add or clear on the adapter itself leaves baseList
		// unchanged.
		initBaseList();

	}
	
	private void initBaseList() {
		for (ComicItem i : getListData()) {
			baseList.add(i);
		}
	}

	@Override
	protected ViewHolderBase getViewHolder() {
		return new ViewHolder();
	}

	private class ViewHolder implements ViewHolderBase, View.OnClickListener {

		TextView mTagView;
		View holder;

		ImageView imActivity;

		ComicItem item;

		@Override
		public void findViews(View v) {
			holder = v.findViewById(R.id.viewHolder);
			mTagView = (TextView) v.findViewById(R.id.mTagView);
			imActivity = (ImageView) v.findViewById(R.id.imActivity);
		}

		@Override
		public void setData(int position) {


			ComicItem item = getItem(position);
			mTagView.setText(item.name);

			// The image path is relative and is joined to APP_URL with a slash.
			String imageUrl = AppData.APP_URL + "/" + item.image;
			if (imageUrl != null) {
				ImageLoader.getInstance().displayImage(imageUrl, imActivity, options, animateFirstListener);
			}
			else {
				imActivity.setImageResource(R.drawable.user);
			}

			// The listener sits on the title text only, not on the whole row.
			mTagView.setOnClickListener(this);

			// Stored so that onClick opens the comic this reused row shows now.
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(mContext, ComicItemActivity.class);
			// The comic travels as an intent extra, so ComicItem must be Serializable or
			// Parcelable.
			i.putExtra(AppData.INPUT_TRACKINGITEM, item);
			mContext.startActivity(i);
		}

	}

	public void filter(String filter) throws NullPointerException {
		// An empty filter shows the full list again; a null filter throws NullPointerException, as
		// the method declares.
		if (filter.equalsIgnoreCase("")) {
			resetList();
		} else {
			List<ComicItem> newList = new ArrayList<ComicItem>();
			for (ComicItem item : baseList) {
				String name = item.name.toLowerCase();
				String search = item.search.toLowerCase();

				// Both fields are lowercased before the check: a name of "One Piece" becomes "one
				// piece", so the filter "piece" matches it.
				if (name.contains(filter) || search.contains(filter))
					newList.add(item);
				
			}

			// Replaces everything shown with the matches.
			clear();
			addAll(newList);
			notifyDataSetChanged();
		}


	}

	public void resetList() throws NullPointerException {
		clear();
		addAll(baseList);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds each item to baseList and to the shown list.
	 */
	public void addAllItem(List<ComicItem> list) {
		for(ComicItem i : list) {
			baseList.add(i);
			add(i);
		}
	}
	

}
