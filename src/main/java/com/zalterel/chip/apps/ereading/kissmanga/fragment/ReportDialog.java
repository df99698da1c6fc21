package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice of a reason for reporting a chapter. OK passes the reason's name and its numeric
 * id to the listener; with nothing chosen the dialog stays open.
 */
public class ReportDialog extends SettingsDialog {
    private static final String[] REASONS = {"Images are broken", "Wrong chapter", "Missing pages", "Other"};

    @Override
    List<TagItem> choices() {
        List<TagItem> list = new ArrayList<>();
        for (int i = 0; i < REASONS.length; i++) {
            list.add(choice(String.valueOf(i + 1), REASONS[i]));
        }
        return list;
    }

    @Override
    boolean choose(List<TagItem> selected, int viewId) {
        if (selected.isEmpty()) return false;
        if (listenner != null) {
            listenner.onListen(selected.get(0).name, Integer.parseInt(selected.get(0).id));
        }
        return true;
    }
}
