package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;

/**
 * Reading direction of one comic: rotation 0 is left to right, 180 right to left.
 */
public class ViewDirectionItem implements Serializable {
    public String id;
    public int rotation;
}
