package com.jalmelio.SamajSetu;

import android.content.Context;

/**
 * The admin's session. Every screen constructs it with the application context; nothing more of
 * it is used yet.
 */
public class SessionHandler {

    private Context mContext;

    public SessionHandler(Context mContext) {
        this.mContext = mContext;
    }
}
