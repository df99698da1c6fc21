/*
 * Exposes one package-prefixed permission name as a string constant that other code can reference.
 */
package com.zalterel.dhc.manga.ent.freekissmanga;

public final class Manifest {
    public static final class permission {
        /**
         * The value is the package name followed by ".permission." and the permission's own name.
         */
        public static final java.lang.String C2D_MESSAGE="com.zalterel.dhc.manga.ent.freekissmanga.permission.C2D_MESSAGE";
    }
}
