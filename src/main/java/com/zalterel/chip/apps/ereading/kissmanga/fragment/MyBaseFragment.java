package com.zalterel.chip.apps.ereading.kissmanga.fragment;

/** Common parent of the chapter page fragments. */
public class MyBaseFragment extends android.support.v4.app.Fragment {}
