/*
 * Exposes a single permission name as a compile-time string constant.
 */
package com.selterel.mthumbstreet;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.selterel.mthumbstreet.permission.JPUSH_MESSAGE"; 
    } 
}
