/*
 * Launches the app's MAIN/LAUNCHER activity under Robolectric, prints the visible texts of its
 * window and saves a picture of it. The test resolves the launch intent through the package
 * manager and builds the activity by reflection from the resolved class name. It then drains the
 * main looper and measures, lays out and draws the decor view, in that order, because drawing
 * needs a finished layout.
 */
package com.galnerex.android.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the program the way a launcher does: the MAIN/LAUNCHER activity of the manifest, under
 * Robolectric. Prints the texts the screen shows and saves a picture of it to target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // setPackage limits resolution to this app's own manifest, so get(0) takes its first
        // launcher entry; if there is none, get(0) throws IndexOutOfBoundsException.
        Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
                .setPackage( RuntimeEnvironment.getApplication().getPackageName() );
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities( launch, 0 ).get( 0 );
        // An explicit component means getIntent() inside the activity names the resolved class.
        launch.setClassName( info.activityInfo.packageName, info.activityInfo.name );

        Activity activity = Robolectric.buildActivity( Class.forName( info.activityInfo.name ).asSubclass( Activity.class ), launch )
                .setup().get();
        // Runs messages posted during create, start and resume before the view tree is read.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs followed by layout give the decor view the full 1080 by 1920 size; without
        // them the views have no size and draw nothing.
        root.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
                View.MeasureSpec.makeMeasureSpec( 1920, View.MeasureSpec.EXACTLY ) );
        root.layout( 0, 0, 1080, 1920 );
        printTexts( root );

        Bitmap bitmap = Bitmap.createBitmap( 1080, 1920, Bitmap.Config.ARGB_8888 );
        root.draw( new Canvas( bitmap ) );
        try ( FileOutputStream out = new FileOutputStream( "target/screen.png" ) )
        {
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Screen saved to target/screen.png" );
    }

    private static void printTexts( View view )
    {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops here and none of
        // its texts print.
        if ( view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels and contents print too;
        // empty texts are skipped.
        if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
        {
            System.out.println( ( (TextView) view ).getText() );
        }
        if ( view instanceof ViewGroup )
        {
            // The walk is depth-first in child order, so texts print in tree order.
            for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                printTexts( ( (ViewGroup) view ).getChildAt( i ) );
            }
        }
    }
}
