/*
 * Drives the app through Robolectric to check the question tools a practice test offers: a
 * question's statistics dialog, the image zoom screen and the video player. The static helpers
 * practiceAt and touch are shared with other tests. practiceAt goes from the home screen through
 * the category list to a given question. The single test first writes attempt counts straight into
 * the app's database, then checks question 1 (image, no video) and question 34 (video) in turn.
 * The video part also follows the player through a surface being destroyed and recreated, then
 * through the activity being destroyed.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Database;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 2: the question's statistics, image zoom and video, from a practice test. */
@RunWith(RobolectricTestRunner.class)
public class TestToolsTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Main, Practice, the category in row {@code row}, then Next up to question {@code id}. */
    static TestActivity practiceAt(main home, int row, int id) {
        home.findViewById(R.id.Bt_Practice).performClick();
        CategoriesActivity categories = AppTestSupport.startNext(home, CategoriesActivity.class);
        ListView list = categories.findViewById(R.id.categories_list);
        // The row is used as both the position and the id, and getChildAt only finds rows that
        // have been laid out, so row must be a visible row.
        list.performItemClick(list.getChildAt(row), row, row);
        // The following loop stops only when the current question's id matches, so id must belong
        // to the chosen category.
        TestActivity test = AppTestSupport.startNext(categories, TestActivity.class);
        while (test.questions.get(test.questionIndex).id != id) test.nextButton.performClick();
        return test;
    }

    static void touch(View view) {
        // Only an ACTION_DOWN at (1,1) is sent, with no ACTION_UP, so the views under test must
        // react to the down event alone; idling then runs whatever that touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppTestSupport.idle();
    }

    @Test
    public void infoImageZoomAndVideo() {
        main home = AppTestSupport.startHome();
        // Flags 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so the database file must already
        // exist once the home screen has started.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Database.directory + Database.name, null, 0);
        // 4 attempts and 3 correct give 4 - 3 = 1 wrong and 3 / 4 = 75%, the numbers the info
        // dialog must show below.
        db.execSQL("UPDATE Questions SET N_Intentos = 4, N_Aciertos = 3 WHERE ID_Pregunta = 1");
        db.close();

        TestActivity test = practiceAt(home, 0, 1);
        assertEquals(View.GONE, test.findViewById(R.id.bt_play_video).getVisibility());
        assertEquals(View.GONE, test.flagButton.getVisibility());    // flags belong to the mock test
        test.findViewById(R.id.bt_info).performClick();
        assertEquals("Times answered: 4\nCorrect: 3\nWrong: 1\nSuccess rate: 75%",
                ((TextView) MockTestTest.dialog().findViewById(android.R.id.message)).getText().toString());
        AppTestSupport.dismissDialogs();

        ImageView image = test.findViewById(R.id.imageQuestion);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        touch(image);
        ImageZoomActivity zoom = AppTestSupport.startNext(test, ImageZoomActivity.class);
        assertEquals("sign_stop.png", zoom.imageName);
        ImageView zoomed = zoom.findViewById(R.id.IMG_ZOOM);
        assertNotNull(zoomed.getDrawable());
        touch(zoomed);
        assertTrue(zoom.isFinishing());

        // Every data source is given a 1000 ms duration and no preparation delay, so the shadow
        // player knows any video file the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        test = practiceAt(home, 3, 34);
        assertEquals(View.VISIBLE, test.findViewById(R.id.bt_play_video).getVisibility());
        test.findViewById(R.id.bt_play_video).performClick();
        ActivityController<VideoPlayerActivity> played =
                Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(test).getNextStartedActivity()).setup();
        VideoPlayerActivity video = played.get();
        shadowOf(video.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertEquals("braking_distance.mp4", video.videoName);
        // As Android does once the surface exists, and again when the user comes back from home:
        SurfaceHolder holder = ((SurfaceView) video.findViewById(R.id.video_view)).getHolder();
        // Creating, destroying and recreating the surface must leave the player STARTED, which
        // checks that a lost surface does not leave playback stopped.
        video.surfaceCreated(holder);
        video.surfaceDestroyed(holder);
        video.surfaceCreated(holder);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(video.mediaPlayer).getState());
        video.findViewById(R.id.root_view).performClick();
        assertTrue(video.isFinishing());
        played.pause().stop().destroy();
        // END is reached only through release(), so the pause, stop and destroy sequence must
        // release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(video.mediaPlayer).getState());
    }
}
