/*
 * Runs the launch screen: it seeds the genre tag table on first use, then on each resume decides
 * whether to ask the server for package settings or go straight to HomeActivity. A successful
 * response updates the shared AppData domain and API values and the stored package data, then may
 * show a dialog offering an alternative app or a newer version. Each path ends in openMainActivity
 * or in finishing the splash. isEndProcess marks that the request has answered, and only then does
 * a tap on the logo move on.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.biz.JSONBiz;
import com.zalterel.base.db.TagDataSource;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.entity.MyDate;
import com.zalterel.base.entity.NetWorkItem;
import com.zalterel.base.entity.PackageItem;
import com.zalterel.base.pref.AppPref;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.UrlUtils;
import com.zalterel.chip.apps.ereading.kissmanga.ob.DataTag;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

public class SplashScene extends Activity implements View.OnClickListener  {
    /**
     * Last stored check value from AppPref, read on each resume and passed to initData; 0 means no
     * check has yet succeeded, since onSucces is the only place here that stores one.
     */
    long lastDate;
    /**
     * Install time in milliseconds as read from AppPref; openMainActivity uses it to unlock
     * AppData.allowHiddenPlace, and a value of 0 keeps the unlock off.
     */
    long firstDayInstall = 0;
    final String PER_PAR = "7";
    /**
     * Set only once the package request has answered, with success or failure; until then a tap on
     * the logo does nothing.
     */
    boolean isEndProcess;
    boolean firstInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        findViewById(R.id.imLogo).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        lastDate = AppPref.getInstance(getApplicationContext()).getLastday();
        firstDayInstall = AppPref.getInstance(this).getFirstDayInstall();

        // When either value is missing, the install time is rewritten to now, even if one was
        // stored before. The field keeps its old value, often 0, on this pass, so the unlock in
        // openMainActivity can only fire on a later resume that reads the new value back.
        if (lastDate == 0 || firstDayInstall == 0) AppPref.getInstance(this).putFirstDayInstall(System.currentTimeMillis());
        else firstDayInstall = AppPref.getInstance(this).getFirstDayInstall();

        AppPref.myPref.putBroadcast(System.currentTimeMillis());
        // Tags are seeded before the check runs, so the table is filled even when initData goes
        // straight on to HomeActivity.
        insertTag();
        initData(lastDate);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Lets the user leave the splash by tapping the logo after the request has ended, for
        // example after dismissing a prompt without choosing a button.
        if (v.getId() == R.id.imLogo && isEndProcess) openMainActivity();
    }

    private void initData(long lastDay) {
        // Worked case: if toDateIdenty returns 100, currentDay is 95, and that is the value
        // onSucces stores. The next request then runs only once the identity minus 5 exceeds 95,
        // that is from 101 on. Until the first success, lastDay stays 0 and every resume requests
        // again; otherwise HomeActivity opens at once.
        long currentDay = MyDate.getInstance().toDateIdenty() - 5L;
        if (lastDay == 0 || currentDay > lastDay) {
            // The cached package is applied first so the request below uses its domain and API
            // settings; null or blank values leave the AppData defaults in place.
            if (LipConst.getCurrentPackage() != null) {
                if (LipConst.getCurrentPackage().getDomain() != null && !LipConst.getCurrentPackage().getDomain().equalsIgnoreCase("")) {
                    AppData.BASE_DOMAIN = LipConst.getCurrentPackage().getDomain();
                }

                if (LipConst.getCurrentPackage().api_request != null && !LipConst.getCurrentPackage().api_request.equalsIgnoreCase("")) {
                    AppData.APP_REQUEST = LipConst.getCurrentPackage().api_request;
                }
            }

            // The query carries this app's package name and version code.
            String url = UrlUtils.getPackageRequest(getPackageName(), String.valueOf(AppData.versionCode));
            INetWorkBiz biz = new INetWorkBiz(this, new INetWorkListener() {
                @Override
                public void onSucces(BaseEntity data) {
                    // The day is stored before the data is handled, so a response that fails to
                    // parse still counts as today's check.
                    AppPref.getInstance(getApplicationContext()).putLastDay(currentDay);
                    handlerData((NetWorkItem) data);
                    isEndProcess = true;
                }

                @Override
                public void onFail(int msgNo) {
                    // On failure the splash moves on without saving the day, so the next resume
                    // requests again.
                    openMainActivity();
                    isEndProcess = true;
                }
            });
            biz.execute(url);
        } else openMainActivity();
    }

    private void handlerData(NetWorkItem data) {
        // A null parse result sends the user straight on. Otherwise the new package data is
        // applied, saved as raw text and time-stamped before any prompt is shown.
        PackageItem packageItem = JSONBiz.toPackageItem(data.getData());
        if (packageItem == null) openMainActivity();
        else {
            // The installed version is read before the package is updated, and a value of 0 below
            // skips the update prompt entirely.
            int current_version = LipConst.getVersionCode(this);
            LipConst.updatePackage(packageItem);
            AppPref.myPref.putPackageItem(data.getData());
            AppPref.myPref.putBroadcast(System.currentTimeMillis());

            /*update info from server*/
            LipConst.initHelper(getApplicationContext());
            if (packageItem.getDomain() != null && !packageItem.getDomain().equalsIgnoreCase("")) {
                AppData.BASE_DOMAIN = packageItem.getDomain();
            }
            if (packageItem.api_request != null && !packageItem.api_request.equalsIgnoreCase("")) {
                AppData.APP_REQUEST = packageItem.api_request;
            }

            // An alternative package that differs from this one takes precedence over the update
            // check. Example: with alt_package empty and current_version 10, a latest version of
            // 12 gives the update dialog, while 10 opens HomeActivity.
            if (packageItem.alt_package != null && !packageItem.alt_package.equalsIgnoreCase("") && !packageItem.alt_package.equalsIgnoreCase(getPackageName())) {
                showAtlApps(packageItem);
            } else {
                if (current_version != 0) {
                    if (packageItem.getLastest_version() > current_version) showUpdateApps(packageItem);
                    else openMainActivity();
                } else openMainActivity();
            }
        }
    }

    private void showUpdateApps(final PackageItem mPackageItem) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(AppData.APP_NAME + " has newer version with new feature, better performance, would you like to update ?");
        // Because the dialog is cancelable, back or an outside tap runs neither button and leaves
        // the splash open. The logo tap then moves on, since onSucces sets isEndProcess after
        // handlerData returns.
        builder1.setCancelable(true);
        builder1.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Update hands this app's own package name on and finishes without opening
                // HomeActivity.
                GlobalUtils.openAppRating(SplashScene.this, getPackageName());
                dialog.cancel();
                finish();
            }
        });
        builder1.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openMainActivity();
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void showAtlApps(final PackageItem mPackageItem) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // The message embeds expire_date exactly as the server sent it.
        builder1.setMessage("After " + mPackageItem.expire_date + ", we will no long support on " + AppData.APP_NAME + ", download new application for fully services");
        builder1.setCancelable(true);
        builder1.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Download passes the alternative package instead of this one, then closes the
                // splash.
                GlobalUtils.openAppRating(SplashScene.this, mPackageItem.alt_package);
                dialog.cancel();
                finish();
            }
        });
        builder1.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openMainActivity();
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void Sync() {
    }

    private void openMainActivity() {
        // Example: an install five hours ago gives a delta of 18,000,000 ms, above 14,400,000, so
        // the flag is set. The flag is only ever raised here, never cleared.
        long deltal = System.currentTimeMillis() - firstDayInstall;

        // unlock after four hours since first install
        if (firstDayInstall > 0 && deltal > 14400 * 1000) AppData.allowHiddenPlace = true;

        // initHelper runs here as well as in handlerData, so every path into HomeActivity,
        // including a failed request, passes through it.
        LipConst.initHelper(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from HomeActivity does not
        // return to it.
        finish();
    }

    private void insertTag() {
        // Seeding happens only on an empty table, so existing tags are never duplicated or
        // replaced.
        if (TagDataSource.getInstance(this).count() <= 0) {
            // Any exception is swallowed; if it comes after some inserts, the table is no longer
            // empty and the seed is not tried again.
            try {
                String tagData = "{\"msgNo\":1," +
                        "\"data\":[" +
                        "{\"id\":\"18\",\"name\":\"Action\",\"slug\":\"action\"}," +
                        "{\"id\":\"17\",\"name\":\"Adventure\",\"slug\":\"adventure\"}," +
                        "{\"id\":\"5\",\"name\":\"Comedy\",\"slug\":\"comedy\"}," +
                        "{\"id\":\"31\",\"name\":\"Cooking\",\"slug\":\"cooking\"}," +
                        "{\"id\":\"29\",\"name\":\"Doujinshi\",\"slug\":\"doujinshi\"}," +
                        "{\"id\":\"6\",\"name\":\"Drama\",\"slug\":\"drama\"}, " +
                        "{\"id\":\"16\",\"name\":\"Fantasy\",\"slug\":\"fantasy\"}," +
                        "{\"id\":\"32\",\"name\":\"Gender bender\",\"slug\":\"gender-bender\"}," +
                        "{\"id\":\"11\",\"name\":\"Harem\",\"slug\":\"harem\"}," +
                        "{\"id\":\"19\",\"name\":\"Historical\",\"slug\":\"historical\"}," +
                        "{\"id\":\"27\",\"name\":\"Horror\",\"slug\":\"horror\"}," +
                        "{\"id\":\"3\",\"name\":\"Josei\",\"slug\":\"josei\"}," +
                        "{\"id\":\"23\",\"name\":\"Manhua\",\"slug\":\"manhua\"}," +
                        "{\"id\":\"26\",\"name\":\"Manhwa\",\"slug\":\"manhwa\"}," +
                        "{\"id\":\"20\",\"name\":\"Martial arts\",\"slug\":\"martial-arts\"}," +
                        "{\"id\":\"21\",\"name\":\"Mature\",\"slug\":\"mature\"}," +
                        "{\"id\":\"38\",\"name\":\"Mecha\",\"slug\":\"mecha\"}," +
                        "{\"id\":\"39\",\"name\":\"Medical\",\"slug\":\"medical\"}," +
                        "{\"id\":\"14\",\"name\":\"Mystery\",\"slug\":\"mystery\"}," +
                        "{\"id\":\"35\",\"name\":\"One shot\",\"slug\":\"one-shot\"}," +
                        "{\"id\":\"30\",\"name\":\"Psychological\",\"slug\":\"psychological\"}," +
                        "{\"id\":\"1\",\"name\":\"Romance\",\"slug\":\"romance\"}," +
                        "{\"id\":\"7\",\"name\":\"School life\",\"slug\":\"school-life\"}," +
                        "{\"id\":\"8\",\"name\":\"Sci fi\",\"slug\":\"sci-fi\"}," +
                        "{\"id\":\"9\",\"name\":\"Seinen\",\"slug\":\"seinen\"}," +
                        "{\"id\":\"12\",\"name\":\"Shoujo\",\"slug\":\"shoujo\"}," +
                        "{\"id\":\"36\",\"name\":\"Shoujo ai\",\"slug\":\"shoujo-ai\"}," +
                        "{\"id\":\"13\",\"name\":\"Shounen\",\"slug\":\"shounen\"}," +
                        "{\"id\":\"33\",\"name\":\"Shounen ai\",\"slug\":\"shounen-ai\"}," +
                        "{\"id\":\"4\",\"name\":\"Slice of life\",\"slug\":\"slice-of-life\"}," +
                        "{\"id\":\"25\",\"name\":\"Sports\",\"slug\":\"sports\"}," +
                        "{\"id\":\"24\",\"name\":\"Supernatural\",\"slug\":\"supernatural\"}," +
                        "{\"id\":\"22\",\"name\":\"Tragedy\",\"slug\":\"tragedy\"}," +
                        "{\"id\":\"15\",\"name\":\"Webtoons\",\"slug\":\"webtoons\"}" +
                        "]}";
                Gson gson = new Gson();
                // The JSON maps onto DataTag, whose data list holds one TagItem per genre with id,
                // name and slug.
                DataTag dataTag = gson.fromJson(tagData, DataTag.class);
                if (dataTag != null) {
                    for (TagItem item : dataTag.data) {
                        TagDataSource.getInstance(this).insert(item);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void insertExtendTags() {
    }
}
