/*
 * Shows a paged, pull-to-refresh list of comics for one licensor keyword, fetched from the network
 * and also stored locally. The first load, scrolling near the end and refresh all go through
 * handlerUpdateData, which builds a URL for the current page and starts an INetWorkBiz. The shared
 * listener clears isLoading, parses the JSON into the adapter and database, and then advances
 * page. The fields isLoading, page and lastRequest keep requests to one at a time and space out
 * refreshes.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.chip.apps.ereading.kissmanga.AppData;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.HomeRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.listener.EndlessRecyclerViewScrollListener;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.ArrayList;
import java.util.List;

public class AuthorFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_KEYWORD = "section_number";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager mLayoutManager;
    private boolean hasNextPage, isLoading = false;
    /**
     * Time of the last request start or response parse. Starting at 0 lets the very first refresh
     * pass the time check in onRefresh.
     */
    private long lastRequest = 0;
    private int currentDisplay = 0;
    public String keyword;
    private String tagName, endCursor;
    boolean  updateFirstTime;
    /**
     * Reload hook from BaseFragment. It goes through onRefresh, so it is skipped while a page is
     * loading or within 5 seconds of the last request.
     */
    @Override
    public void selfhandlerData() {
        onRefresh();
    }

    public AuthorFragment() {
        super();
        changeTitle(AppData.APP_NAME);
    }
    public static AuthorFragment newInstance(String keyword) {
        AuthorFragment fragment = new AuthorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new HomeRecyleAdapter(new ArrayList<ComicItem>(), getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // Near the end of the list, loads the next page unless one is already loading. The page
        // numbers passed in are ignored, and the fragment's own page counter is used instead.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!isLoading)
                    handlerData();
            }
        });
        mSwipeRefresh = rootView.findViewById(R.id.mSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);
        rootView.findViewById(R.id.imSearchIcon).setOnClickListener(this);
        // Example: an argument of "foo bar" gives "/licensor_foo bar/", which handlerUpdateData
        // later sends as "/licensor_foo%20bar/". Without arguments, keyword stays null until the
        // first request.
        if (getArguments() != null) {
            keyword = "/licensor_" +  getArguments().getString(ARG_KEYWORD) + "/";
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handlerData();
    }
    /**
     * Shared by every request this fragment starts. Both paths clear isLoading; if they did not,
     * every later load and refresh would be blocked.
     */
    private INetWorkListener listener = new INetWorkListener() {
        @Override
        public void onSucces(BaseEntity data) {
            isLoading = false;
            parserData(data.raw);
            // Advances only after success, so the next load asks for the following page. A failure
            // leaves page unchanged, and a retry requests the same page.
            page++;
        }
        @Override
        public void onFail(int msgNo) {
            isLoading = false;
        }
    };
    private void handlerData() {
        if (!isLoading) {
            boolean asyn= (page == 1);
            handlerUpdateData(listener, asyn, page);
        }
    }
    private void handlerUpdateData(INetWorkListener listener,boolean async, int page) {
        if (!isLoading) {
            lastRequest = System.currentTimeMillis();
            // Spaces become %20 for the URL and a null keyword becomes empty. Repeating this on
            // later pages changes nothing.
            keyword = (keyword == null) ? "" : keyword.replace(" ", "%20");
            String  url = GlobalUtils.buildStringRequest("list", "", String.valueOf(page), String.valueOf(limit), "", "", "", keyword);
            INetWorkBiz biz = new INetWorkBiz(getActivity(), listener);
            biz.setAsyn(async);
            biz.execute(url);
            isLoading = true;
        }
    }
    /**
     * Compares the page length with limit to decide whether more pages exist, then hands the items
     * to the adapter. With limit 100, 40 items or none set hasNextPage to false, and exactly 100
     * set it to true. A null list only clears the flag.
     */
    private void parserData(List<ComicItem> list) {
        if (list == null) {
            hasNextPage = false;
        } else {
            if (list.size() == 0 || list.size()< this.limit) {
                hasNextPage = false;
            } else if (list.size() == this.limit) {
                hasNextPage = true;
            }
            mAdapter.updateDataSet(list);
        }
    }
    private void parserData(String data) {
        try {
            ComicItem.ListItemWrapper listItemWrapepr = new Gson().fromJson(data, ComicItem.ListItemWrapper.class);
            // Null or empty results reach neither the adapter nor the database, and they leave
            // hasNextPage as it was.
            if(listItemWrapepr!=null&& listItemWrapepr.data!=null&& listItemWrapepr.data.size()>0) {
                parserData(listItemWrapepr.data);
                ComicItemDataSource.getInstance(getContext()).saveAllMassive(listItemWrapepr.data);
            }
        }catch (Exception e){
            hasNextPage= false;
            Log.e("x",e.toString());
        }
        // Also stamped after parsing, so the refresh spacing counts from the moment the response
        // was handled.
        lastRequest = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imSearchIcon) {
            SearchFragment searchFragment = SearchFragment.newInstance(1);
            searchFragment.show(getFragmentManager(), "Search");
        } else if (v.getId() == R.id.btnPopular) {

        } else if (v.getId() == R.id.btnRecent) {

        }
    }
    @Override
    public void onRefresh() {
        mSwipeRefresh.setRefreshing(false);
        // refreshes wait for a page in flight and are throttled to at most one every 5 seconds
        if (!isLoading && (System.currentTimeMillis() - lastRequest) >= 5000L) {
            // Empties the list and restarts from page 1. The listener's increment then makes the
            // next scroll load page 2.
            mAdapter.clearDataSet();
            page = 1;
            handlerUpdateData(listener, true, 1);

        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e("MainF onstop", "1");
    }
}
