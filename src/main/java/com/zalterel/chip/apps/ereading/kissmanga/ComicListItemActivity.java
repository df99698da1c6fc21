/*
 * Shows one comic's detail screen: it reads the comic passed in the launching intent, marks it as
 * being read, saves it, fills the header from its fields, and lists its chapters in a ListView.
 * Chapters come first from the local chapter table and after that page by page from the network.
 * The scroll listener, the pull-to-refresh handler and the network callbacks all share the page,
 * limit, isLoading and hastNextPage fields. A reading-tracking record for each comic decides
 * whether the buttons resume the last chapter or start from chapter 1. Each chapter opens in
 * SimpleImageActivity, and its return refreshes the header and the highlighted chapter.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.biz.ISaveDatabaseBiz;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.base.utils.DateTimeHelper;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.NumberHelper;
import com.zalterel.base.utils.ToastUtils;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapterAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.GoToDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.InfoDialog;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.listener.EndlessScrollListener;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.AuthorDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.AuthorItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ReadingTrackingItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ComicListItemActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
	/**
	 * tvItemLikes is used as the author label: initGerne and updateAuthorView write the author
	 * into it, and a click opens AuthorActivity with its text.
	 */
	public TextView tvItemLikes, tvItemTitle, tvItemShortDesc,
			tvItemViews, tvStatus;
	TextView tvItemGerne, tvItemLastUpdate, tvItemLastReading;
	public ImageView imImageItem;
	ComicItem mComicItem;
	ListView my_recycler_view;
	EndlessScrollListener listViewEndless;
	private ChapterAdapter mAdapter;
	private SwipeRefreshLayout mSwipeRefresh;
	private LinearLayoutManager mLayoutManager;

	private DisplayImageOptions options;

	public ImageLoadingListener animateFirstListener;
	
	ReadingTrackingItem trackItem;
	AuthorItem mAuthorItem;
	
	Button btnRead, btnContinue,btnGoto;
	ImageView btnLove;

	/**
	 * Page size sent with each chapter request and used to decide when scrolling may fetch more.
	 * It is set to 50 in onCreate.
	 */
	int limit;
	/**
	 * Number of the next chapter page to request. The cache path in handerData sets it, a
	 * successful or empty network reply adds one, and onRefresh resets it to 1.
	 */
	int page;
	/**
	 * False after a page came back empty, which stops onLoadMore from fetching further pages until
	 * parserData receives a non-empty list again.
	 */
	boolean hastNextPage = true;
	/**
	 * Request code for SimpleImageActivity. onActivityResult only acts on this code and ignores
	 * the result code.
	 */
	public static final int REQUEST_FOR_NEW_CHAPTER = 1221;
	static public int COUNT_ADS = 1;
	/**
	 * Set by showIniAds once the delayed ad check finds that ads are permitted.
	 */
	boolean initerAdsAtLoad;
	
	/**
	 * False until the cached chapters have been shown once. After that, handerData sends every
	 * load to the network.
	 */
	boolean updateFirstTime; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Paging starts at page 1 with 50 chapters per page, before setData triggers the first
		// load.
		page = 1;
		limit = 50;

		// Shows a loading ring while the cover downloads, a grey image for an empty URI and a red
		// outline on failure, and caches the cover in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_ring)
				.showImageForEmptyUri(R.drawable.image_grey)
				.showImageOnFail(R.drawable.error_outline_red)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		animateFirstListener = new AnimateFirstDisplayListener();

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action",
						Snackbar.LENGTH_LONG).setAction("Action", null).show();
			}
		});

		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
		mSwipeRefresh.setOnRefreshListener(this);

		try {
			// Any exception here, for example from an intent without extras, is caught below and
			// skips the rest of the setup, including the ad timer.
			mComicItem = (ComicItem) getIntent().getExtras().get(AppData.INPUT_TRACKINGITEM);
			if (mComicItem!=null) {
				// Marks the comic as being read and stamps the last reading time in milliseconds,
				// so the saved row carries the moment the screen opened.
				mComicItem.reading = 1;
				mComicItem.last_time_reading = String.valueOf(System.currentTimeMillis());
				ComicItemDataSource.getInstance(this).save(mComicItem);
			}

			// The order matters: initLayout binds the views that setData fills, and
			// handlerReadingTrackingItem runs after setData so that its Resume label replaces the
			// Read label set there.
			initLayout(mComicItem);
			setData(mComicItem);
			handlerReadingTrackingItem(mComicItem);
			// When the tracking record points to a stored chapter, that chapter is highlighted and
			// the reader is opened at once, without a tap.
			handlerLastItem(trackItem, true);
			
			if (LipConst.getCurrentPackage()!=null) {
				// getDelaySecond() is in seconds and postDelayed takes milliseconds.
				// COUNT_ADS is static, so it counts across every instance of this screen.
				adsDelay.postDelayed(adsRunnAble, LipConst.getCurrentPackage().getDelaySecond() * 1000);
				COUNT_ADS ++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler adsDelay = new Handler();

	@Override
	protected void onDestroy() {
		// Removes the pending ad runnable so it does not run after the screen is destroyed.
		adsDelay.removeCallbacks(adsRunnAble);
		super.onDestroy();
	}

	Runnable adsRunnAble = new Runnable() {
		@Override
		public void run() {
			showIniAds();
		}
	};
	private void showIniAds (){
		// Only sets a flag, and only when an ads helper exists and permits showing ads.
		if (LipConst.getCurrentAdsUils()!=null && LipConst.getCurrentAdsUils().permitshowAds()) {
		  initerAdsAtLoad = true;
		}
	}

	/**
	 * Binds the views only when a comic was passed. A null comic leaves them all null, and setData
	 * skips them for the same reason. Clicks on btnContinue go to this class's onClick.
	 */
	private void initLayout(ComicItem mComicItem) {
		if (mComicItem != null) {
			tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
			tvStatus = (TextView) findViewById(R.id.tvStatus);
			tvItemShortDesc = (TextView) findViewById(R.id.tvItemShortDesc);
			imImageItem = (ImageView) findViewById(R.id.imImageItem);
			my_recycler_view = (ListView) findViewById(R.id.my_recycler_view);
			tvItemViews = (TextView) findViewById(R.id.tvItemViews);
			tvItemGerne = (TextView) findViewById(R.id.tvItemGerne);
			tvItemLastUpdate = (TextView) findViewById(R.id.tvItemLastUpdate);
			tvItemLastReading = (TextView) findViewById(R.id.tvItemLastReading);
			tvItemLikes = (TextView) findViewById(R.id.tvItemLikes);
			btnRead = (Button) findViewById(R.id.btnRead);
			btnContinue = (Button) findViewById(R.id.btnContinue);
			mLayoutManager = new WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
			btnContinue.setOnClickListener(this);
			btnLove = (ImageView) findViewById(R.id.btnLove);
			btnGoto = (Button) findViewById(R.id.btnGoto);
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// Needs mComicItem to be set. It returns the comic id under "comic_id" with RESULT_OK so
		// the caller knows which comic was viewed.
		i.putExtra("comic_id", mComicItem.id);
		setResult(RESULT_OK, i);
		finish();
	}

	private void setData(final ComicItem mComicItem) {
		if (mComicItem != null) {
			findViewById(R.id.imBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
			tvItemTitle.setText(mComicItem.name);
			tvItemShortDesc.setText(mComicItem.excerpt);
			tvStatus.setText(mComicItem.status);
			tvItemLikes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openAuthorActivity(tvItemLikes.getText().toString());
				}
			});

			// Both buttons start with tag 0, meaning start from the first chapter.
			// showContinueButton later switches btnContinue to tag 1.
			btnContinue.setText("Read");
            btnContinue.setTag(0);
            btnRead.setTag(0);
			btnRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // Tag 0 asks for the first chapter through the "begin" path, and tag 1 reopens
                    // the chapter held in the tracking record.
                    int action = (Integer) view.getTag();
                    if (action == 0) {
                        openComfirmNotification(null, "begin");
                    } else if (action ==1) {
                        handlerLastItem(trackItem, true);
                    }
				}
			});
            btnGoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				   openChapterDailog();
				}
			});
			// The heart reflects the stored favourite flag, 1 meaning favourite, and updateStatus
			// toggles it on click.
			if (mComicItem.favourite==1) {
				btnLove.setActivated(true);
			}else btnLove.setActivated(false);
			
			btnLove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateStatus(mComicItem,view);
				}
			});
			
			handlerImage(mComicItem.image);
			initGerne(mComicItem);
			// The adapter starts empty. handerData fills it from the cache or the network, and
			// later pages are appended to it.
			mAdapter = new ChapterAdapter(this, R.layout.chapter_row, new ArrayList<ChapterItem>());
			my_recycler_view.setAdapter(mAdapter);
			
			listViewEndless = new EndlessScrollListener(){
				@Override
				public boolean onLoadMore(int page, int totalItemsCount) {
					boolean loaded = false;
					try {
						// Fetches more only while pages remain and the list already holds at least
						// one full page. For example, with 30 chapters and a limit of 50 it never
						// asks. It returns true even if handerData skips the request because one
						// is already running.
						if (hastNextPage && (mAdapter == null || mAdapter.getCount() >= limit)) {
							handerData();
							loaded = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return loaded;
				}
			};
			
			my_recycler_view.setOnScrollListener(listViewEndless);
			handerData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void updateStatus (ComicItem item,View v){
		// Toggles between 0 and 1, keeps the heart's activated state in step, and writes the comic
		// row back at once.
		if (item.favourite==0) {
			item.favourite = 1;
			v.setActivated(true);
		}else {
			item.favourite = 0;
			v.setActivated(false);
		}
		ComicItemDataSource.getInstance(this).update(item);
	}

	private void handlerReadingTrackingItem(ComicItem mComicItem) {
		if (mComicItem != null) {
			// Looks up the tracking record by comic id. A record with a non-empty chapter_id turns
			// btnContinue into Resume. With no record, an empty one is created and inserted, so
			// later calls find it.
			trackItem = ReadingTrackingDataSource.getInstance(this).get_by_id(mComicItem.id);
			if (trackItem!=null) {
				if (trackItem.chapter_id!=null && !trackItem.chapter_id.equalsIgnoreCase("")) {
					showContinueButton();
				}
			}
			else {
				trackItem = new ReadingTrackingItem();
				trackItem.id = mComicItem.id;
				ReadingTrackingDataSource.getInstance(this).insert(trackItem);
			}
		}
	}
	
	private void showContinueButton (){
		 btnContinue.setText("Resume");
         btnContinue.setTag(1);
		 } 
		 
	private void handlerLastItem(ReadingTrackingItem trackItem, boolean open) {
		if (trackItem != null) {
			// Loads the tracked chapter by its id, highlights it in the list, and opens the reader
			// only when open is true. onActivityResult passes false so that returning from the
			// reader does not reopen it.
			ChapterItem lastItem = ChapterItemDataSource.getInstance(this).get_by_id(trackItem.chapter_id);
			if (lastItem!=null) {
				updateReadChapterInList(lastItem);
				if (open) {
					openSimpleImageActivity(lastItem);
				}
			}
		}
	}
	
	private void updateReadChapterInList (ChapterItem lastChapter){
		if (lastChapter!=null) {
			// The adapter marks the row whose id matches as the current one, and
			// notifyDataSetChanged redraws the list.
			mAdapter.setCurrentReadingId(lastChapter.id);
			mAdapter.notifyDataSetChanged();
		}
		 }
	
	public void initGerne(ComicItem mComicItem) {
		if (mComicItem != null && mComicItem.search!=null) {
			String gerne_data = "";
			String author = "";
			// The search field holds tokens separated by slashes. Each genre_ token except
			// genre_all adds a category, and the last licensor_ token becomes the author. For
			// example, "genre_all/genre_action/genre_drama/licensor_abc" gives "action, drama, "
			// and the author "abc".
			String[] searchData = TextUtils.split(mComicItem.search, "/");
			
			if (searchData!=null && searchData.length>0) {
				for (String s : searchData) {
							if (s.startsWith("genre_") && !s.equalsIgnoreCase("genre_all")) {
								gerne_data += s.replace("genre_", "")+", ";
							}
							if (s.startsWith("licensor_")) {
								author = s.replace("licensor_", "");
							}
						}
			
			if (!gerne_data.equalsIgnoreCase("")) {
				// Cuts at the last comma to drop the trailing ", ". For example, "action, drama, "
				// becomes "action, drama".
				int lastComma = gerne_data.lastIndexOf(",");
				if (lastComma>0) {
					gerne_data = gerne_data.substring(0, lastComma);
				}
				
			}
			
			tvItemGerne.setText("Category: "+ gerne_data);
			tvItemGerne.setVisibility(View.VISIBLE);
			// An author still holding its initial value is shown as N/A.
			if (author=="") {
				author = "N/A";
			}
			tvItemLikes.setText(author);
			}
			
			if (mComicItem.metadata!=null) {
				tvItemLastUpdate.setVisibility(View.VISIBLE);
				tvItemLastUpdate.setText("Last chapter: "+mComicItem.metadata);
			}
			
			try {
				// The view count is formatted by NumberHelper. If formatting throws, the fixed
				// text "505" is shown instead.
				tvItemViews.setText(NumberHelper.convertNumber(mComicItem.views));
			} catch (Exception e) {
				tvItemViews.setText("505");
			}
			
			// "0" means the comic has never been read. Otherwise the millisecond time is divided
			// by 1000 before formatting, for example 1500000 becomes 1500. A non-numeric value
			// throws NumberFormatException out of this method.
			if (!mComicItem.getLastTimeReading().equalsIgnoreCase("0")) {
				String displayTime = DateTimeHelper.calculateTimeLeft(Long.parseLong(mComicItem.getLastTimeReading())/1000);
				tvItemLastReading.setText("Last active: "+displayTime);
				tvItemLastReading.setVisibility(View.VISIBLE);
			}
		}
	}


	private void handlerImage(String display_thumb) {
		// The thumbnail path is relative to the app's base URL, and a slash is always inserted
		// between them.
		String url = AppData.APP_URL + "/" + display_thumb;
		ImageLoader.getInstance().displayImage(url, imImageItem, options,animateFirstListener);
	}

	public void handerData() {
		// Does nothing while a request is running. The first call shows cached chapters sorted by
		// sort descending if there are any, and otherwise requests the current page, passing
		// page==1 as the async flag.
		if (!isLoading) {
			if (mComicItem!=null) {
				if (updateFirstTime) {
					updateData(listener,page==1,page);
				}else
				{
					
				List<ChapterItem> list = ChapterItemDataSource
						.getInstance(this)
						.get_list_by_equal(-1, -1, "film_id",mComicItem.id, "sort", "DESC");
				
				if (list!=null && list.size()>0) {
					LogUtils.e("list",""+list.size());
				parserData(list);
				// The next page to fetch is the first one the cached count does not fill, for
				// example 120 cached chapters with a limit of 50 fill 3 pages, so page becomes 4.
				// From then on updateFirstTime sends every load to the network.
				page = (list.size() + limit - 1)/limit;
		    	page ++;
		    	updateFirstTime = true;
				}
				else 
				updateData(listener,page==1,page);
				}
			}

		}
	}

	private long lastRequest = 0;

	private void updateData(INetWorkListener listener,boolean async,int page) {
		// Stamps the request time that onRefresh uses for its throttle, then asks the server for
		// one page of this comic's chapters at the current limit. isLoading stays true until a
		// listener callback clears it.
		lastRequest = System.currentTimeMillis();
		String url = GlobalUtils.buildStringRequest(
				"item", mComicItem.id, String.valueOf(page), String.valueOf(limit));
		INetWorkBiz biz = new INetWorkBiz(this, listener);
		biz.setAsyn(async);
		biz.execute(url);
		isLoading = true;
	}
	boolean isLoading ;

	private INetWorkListener listener = new INetWorkListener() {

		@Override
		public void onSucces(BaseEntity data) {
			try {
				
				// Parses the raw JSON into the chapter wrapper. A non-empty list is shown and
				// saved in the background through ISaveDatabaseBiz. An empty or missing list stops
				// further paging.
				ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
				if (wrapper!=null && wrapper.data!=null && wrapper.data.size()>0) {
				parserData(wrapper.data);
				//Save to database
					ISaveDatabaseBiz biz = new ISaveDatabaseBiz(ComicListItemActivity.this, null);
					biz.setSaveList(wrapper.data);
					biz.execute(ChapterItemDataSource.getInstance(ComicListItemActivity.this));
				}
				else hastNextPage = false;
				
				// The page advances after an empty reply as well as after a full one. An exception
				// skips the increment but still clears isLoading.
				page++;
				isLoading = false;
			} catch (Exception e) {
				e.printStackTrace();
				isLoading = false;
				}
		}

		@Override
		public void onFail(int msgNo) {
			ToastUtils.show(ComicListItemActivity.this, msgNo);
			isLoading = false;
		} 
		};
	
	private void parserData(List<ChapterItem> wrapper){
		if (wrapper!=null) {
			// Also sets hastNextPage back to true for any non-empty list, so a refresh reopens
			// paging after an earlier empty page.
			if (wrapper.size()==0) hastNextPage = false;
			else hastNextPage = true;
			mAdapter.addAll(wrapper);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void onRequestFirstChapter (String film_id){
		// Tries the local table first. The network "first" request runs only when no first chapter
		// is stored, and its reply is inserted and opened through listenerFirstChapter.
		ChapterItem firstChapter = ChapterItemDataSource
				.getInstance(this)
				.getFirstChapter(mComicItem.id);
		if (firstChapter!=null) {
			openSimpleImageActivity(firstChapter);
		}else {
			String url = GlobalUtils.buildChapterStringRequest(
					"first", "", film_id);
			INetWorkBiz biz = new INetWorkBiz(this, listenerFirstChapter);
			biz.setAsyn(true);
			biz.execute(url);
			isLoading = true;
		}
		
	}
	
	private INetWorkListener listenerFirstChapter = new INetWorkListener() {
		@Override
		public void onSucces(BaseEntity data) {
			try {
				ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
				if (wrapper!=null && wrapper.data!=null && wrapper.data.size()>0) {
					// Stores every returned chapter and opens the first one in the reply. An empty
					// reply opens nothing.
					ChapterItemDataSource.getInstance(ComicListItemActivity.this).insertAll(wrapper.data);
					openSimpleImageActivity(wrapper.data.get(0));
				} 
				isLoading = false;
			} catch (Exception e) {
				e.printStackTrace();
				}
		}

		@Override
		public void onFail(int msgNo) {
			ToastUtils.show(ComicListItemActivity.this, msgNo);
			isLoading = false;
		} 
		};
		
		
		private INetWorkListener listenerChapter = new INetWorkListener() {
			@Override
			public void onSucces(BaseEntity data) {
				try {
					ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
					if (wrapper!=null && wrapper.data!=null && wrapper.data.size()>0) {
						// Stores the chapters returned for a typed chapter number and opens the
						// first one. An empty reply shows a toast saying the chapter is not
						// available.
						ChapterItemDataSource.getInstance(ComicListItemActivity.this).insertAll(wrapper.data);
						openSimpleImageActivity(wrapper.data.get(0));
					} else{
						ToastUtils.show(ComicListItemActivity.this, "The chappter is not avaiable");}
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
					}
			}

			@Override
			public void onFail(int msgNo) {
				ToastUtils.show(ComicListItemActivity.this, msgNo);
				isLoading = false;
			} 
			};

	@Override
	public void onRefresh() {
		mSwipeRefresh.setRefreshing(false);
		// Pull-to-refresh is skipped while a page is loading, and throttled to one request per
		// 5000 ms since lastRequest, which updateData and handlerAnyChaper both stamp. The
		// spinner is hidden at once either way.
		if (!isLoading && System.currentTimeMillis() - lastRequest >= 5000) {
			// A refresh empties the adapter and reloads from page 1, always with the async flag
			// set because page equals 1.
			page = 1;
			mAdapter.clear();
		    updateData(listener,page==1,page);
		}
	}

	public void openComfirmNotification(ChapterItem currentChapter, String type) {
		if (trackItem != null) {
			// Both branches behave the same: "begin" fetches or opens the first chapter, and any
			// other type opens currentChapter directly.
			if (type.equalsIgnoreCase("begin")) {
				onRequestFirstChapter(mComicItem.id);
				}
			else 
				openSimpleImageActivity(currentChapter);
			} 
		else {
			if (type.equalsIgnoreCase("begin")) {
				onRequestFirstChapter(mComicItem.id);
			}
			else openSimpleImageActivity(currentChapter);
		}
	}
	public void openComfirmNotification(ChapterItem currentChapter, String type,int fake) {
		if (trackItem != null) {
			// With a tracking record, a jump away from the tracked chapter first asks for
			// confirmation. "begin" skips the dialog only when the tracked chapter_no is "1",
			// "chapter" skips it only when the ids match, and "any" does nothing. type must not be
			// null, since a switch on a null String throws NullPointerException.
			switch (type) {
			case "begin":
				if (trackItem.chapter_no.equalsIgnoreCase("1")) {
					onRequestFirstChapter(mComicItem.id);
				}
				else 
					openInfoDialog(currentChapter, "from chapter 1", type);
				break;
			case "chapter":
				if (currentChapter.id.equalsIgnoreCase(trackItem.chapter_id)) {
					openSimpleImageActivity(currentChapter);
				}
				else 
					openInfoDialog(currentChapter, currentChapter.episode_name, type);
				break;
			case "any":

				break;
			default:
				break;
			}

		} else {
		  // Without a tracking record there is nothing to confirm, so "begin" and "chapter" go
		  // straight through.
		  switch (type) {
		  case "begin":
				onRequestFirstChapter(mComicItem.id);
				break;
		  case "chapter":
			  openSimpleImageActivity(currentChapter);
				break;
			default:
				break;
			}
		}
	}
	
	private void openSimpleImageActivity(ChapterItem item) {
		// Copies the comic's rotation onto the chapter before passing it, so the reader receives
		// it with the chapter extra.
		item.rotation = mComicItem.rotation;
		Intent i = new Intent(this,SimpleImageActivity.class);
		i.putExtra(AppData.INPUT_TRACKINGITEM, item);
		startActivityForResult(i, REQUEST_FOR_NEW_CHAPTER);
	}
	
	
	/**
	 * type: begin - send request for first chapter
	 * @param currentChapter
	 * @param chapter_no
	 * @param type
	 */
	private void openInfoDialog(final ChapterItem currentChapter,String chapter_no,final String type){
		if (trackItem != null) {
			// The chapter names are wrapped in b tags for the dialog to render as bold.
			String infoText = "You currently read <b>" + trackItem.chapter_name
					      + "</b>, are you sure to read <b>"+ chapter_no + "</b>?";
			//Show infor dialog
			InfoDialog dia = InfoDialog.newInstant(infoText);
			dia.setDialogListen(new DialogListener() {
				@Override
				public void onListen(String value, String key, int id) {
					
				}
				
				@Override
				public void onListen(String[] values, int[] ids) {
					
				}

				// Only this callback acts. Confirming repeats the original choice: "begin" fetches
				// the first chapter, and anything else opens currentChapter.
				@Override
				public void onListen(Object obj, int id) {
					if (type.equalsIgnoreCase("begin")) {
						onRequestFirstChapter(mComicItem.id);
					} 
					else openSimpleImageActivity(currentChapter);
				}
			});
			dia.show(getSupportFragmentManager(), "InfoDialog");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==REQUEST_FOR_NEW_CHAPTER) {

			// Reloads the comic from the database because the reader may have changed it, then
			// refreshes the header labels and the tracking record, and highlights the last chapter
			// without reopening it.
			mComicItem = ComicItemDataSource.getInstance(this).get_by_id(mComicItem.id);
			initGerne(mComicItem);
			handlerReadingTrackingItem(mComicItem);
			handlerLastItem(trackItem,false);
		}
	}
	
	private void handlerAuthor (){
		if (mComicItem!=null) {
			// Uses the locally stored author when there is one, and otherwise requests it by id
			// from the network.
			mAuthorItem = AuthorDataSource.getInstance(this).get_by_id(mComicItem.author);
			if (mAuthorItem!=null) {
				updateAuthorView(mAuthorItem);
			}
			else 
				requestForAuthor(mComicItem.author);
		}
	}
	
	private void requestForAuthor(String author_id) {
		String url = GlobalUtils.buildStringRequest("author", author_id);
		INetWorkBiz biz = new INetWorkBiz(this, new INetWorkListener() {
			
			@Override
			public void onSucces(BaseEntity data) {
				if (data!=null) {
					AuthorItem.AuthorWraper  mAuthorWraper = new Gson().fromJson(data.raw, AuthorItem.AuthorWraper.class);
					// A parsed author is stored locally before it is shown. A null data entity or
					// wrapper shows nothing.
					if (mAuthorWraper!=null && mAuthorWraper.data!=null) {
						AuthorDataSource.getInstance(ComicListItemActivity.this).insert(mAuthorWraper.data);
						updateAuthorView(mAuthorWraper.data);
					}
				}
			}
			
			@Override
			public void onFail(int msgNo) {
			   ToastUtils.show(ComicListItemActivity.this, msgNo);
			}
		});
		biz.setAsyn(true);
		biz.execute(url);
		isLoading = true;
	}
	private void updateAuthorView (AuthorItem mAuthorItem){
		// Keeps the first author assigned to the field and does not overwrite it. If reading the
		// name throws, the label shows N/A.
		if (this.mAuthorItem==null) {
			this.mAuthorItem = mAuthorItem;
		}
		try {
			tvItemLikes.setVisibility(View.VISIBLE);
			tvItemLikes.setText(mAuthorItem.name);
		} catch (Exception e) {
			tvItemLikes.setText("N/A");
		}
	}
	
	private void openAuthorActivity(String author){
		Intent i = new Intent(this, AuthorActivity.class);
		// Passes the label's text, that is the displayed author name, to AuthorActivity under the
		// same extra key used for comics.
		i.putExtra(AppData.INPUT_TRACKINGITEM, author);
		startActivity(i);
	}
	
	private void openChapterDailog(){
		GoToDialog recentDialogFragment = GoToDialog.newInstant("Chapter");
		recentDialogFragment.setDialogListen(new DialogListener() {

			@Override
			public void onListen(String value, String key, int id) {

			}

			@Override
			public void onListen(String[] values, int[] ids) {

			}

			@Override
			public void onListen(Object obj, int id) {
			    // The dialog's value is cast to String, so any other type throws
			    // ClassCastException here.
			    String chapter = (String) obj;
				handlerAnyChaper(chapter);
			}
		});
		
		recentDialogFragment.show(getSupportFragmentManager(), AppData.FRAGMENT_RECENT);
	}
	private void handlerAnyChaper(String chapter){
		// Looks for a stored chapter whose film_id is this comic and whose sort equals the typed
		// value. If none is found, it stamps lastRequest and asks the server for that episode
		// through listenerChapter.
		String[] key = { "film_id", "sort"};
		String[] values = { mComicItem.id, chapter };
		ChapterItem item = ChapterItemDataSource
				.getInstance(this)
				.find_by(key, values);
		if (item!=null) {
			openSimpleImageActivity(item);
		}
		else 
		{
			lastRequest = System.currentTimeMillis();
			String url = GlobalUtils.buildChapterStringRequest(
					"episode",
					chapter,
					mComicItem.id);
			INetWorkBiz biz = new INetWorkBiz(this, listenerChapter);
			biz.setAsyn(true);
			biz.execute(url);
			isLoading = true;
		}
	}
	
	@Override
	public void onClick(View view) {
        if (view.getId() == R.id.btnContinue)
        { 
        	// Resumes the tracked chapter when the record names one, and otherwise fetches or
        	// opens the first chapter.
        	if (trackItem!=null && trackItem.chapter_id!=null && !trackItem.chapter_id.equalsIgnoreCase("")) {
				handlerLastItem(trackItem, true);
			}
        	else 
        	{ 
        		onRequestFirstChapter(mComicItem.id);
        	}
		 }		
	} 

	/**
	 * A LinearLayoutManager with predictive item animations turned off and with layout passes that
	 * cannot crash.
	 */
	static class WrapContentLinearLayoutManager extends LinearLayoutManager {
		public WrapContentLinearLayoutManager(Context context) {
			super(context);
		}

		public WrapContentLinearLayoutManager(Context context, int orientation,
				boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			// Swallows the inconsistency crash of the layout pass and only logs it
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				LogUtils.e("x", e.toString());
			}
		}
	}
	
}
