package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;

/** A track-info lookup the screens keep and cancel: a stream's status or a track's tags. */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
