/*
 * An image of the app's resources that views and notifications load through Picasso.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Resource {

    private int resId;

    Resource(int resId) {
        this.resId = resId;
    }

    public RequestCreator load(Context context) {
        return Picasso.get().load(resId);
    }
}
