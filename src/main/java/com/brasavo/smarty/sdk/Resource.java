/*
 * An image of the app's resources, or one at an address, that views and notifications load
 * through Picasso.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Resource {

    private int resId;
    private String uri;

    Resource(int resId) {
        this.resId = resId;
    }

    Resource(String uri) {
        this.uri = uri;
    }

    public RequestCreator load(Context context) {
        return uri != null ? Picasso.get().load(uri) : Picasso.get().load(resId);
    }
}
