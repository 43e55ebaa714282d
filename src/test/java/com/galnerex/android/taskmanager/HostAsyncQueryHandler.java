package com.galnerex.android.taskmanager;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host runs AsyncQueryHandler's queries on a worker thread and reports each result later
 * on the main thread. Robolectric's own stand-in reports at once, inside startQuery, which a
 * CursorTreeAdapter that starts its child queries from onQueryComplete turns into endless
 * recursion. This one queries at once and reports through the main looper, as the host does.
 * Every test runs with it (src/test/resources/robolectric.properties).
 * A query started off the main thread comes from the finalizer closing an earlier test's cursor,
 * whose list refreshes itself; its answer would reach views whose resources are gone, so there is none.
 */
@Implements(AsyncQueryHandler.class)
public class HostAsyncQueryHandler
{
    @RealObject
    private AsyncQueryHandler handler;

    @Implementation
    public void startQuery( int token, Object cookie, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String orderBy )
    {
        if ( Looper.myLooper() != Looper.getMainLooper() )
        {
            return;
        }
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query( uri, projection, selection, selectionArgs, orderBy );
        new Handler( Looper.getMainLooper() ).post( () -> ReflectionHelpers.callInstanceMethod( handler,
                "onQueryComplete", ClassParameter.from( int.class, token ),
                ClassParameter.from( Object.class, cookie ), ClassParameter.from( Cursor.class, cursor ) ) );
    }
}
