package com.zalterel.base.db;

import java.io.Serializable;

/**
 * Identifies the item a dialog was opened for; handed back to the dialog's listener.
 */
public class TrackingIdItem implements Serializable {
    public String id;
}
