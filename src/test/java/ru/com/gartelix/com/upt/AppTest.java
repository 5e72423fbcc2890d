/*
 * Robolectric tests of MainActivity, PostActivity and Brs. Most go through start, which brings up
 * VkStub on localhost:8089 before setup so the activity's first requests find it listening, then
 * waits in Launch.settle until the loading dialog closes. stopStub frees the port after each test
 * so the next one can bind it.
 */
package ru.com.gartelix.com.upt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.VkStub;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Null whenever a test ran with no server, so stopStub has nothing to stop.
     */
    HttpServer stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop(0);
        }
    }

    /** Starts MainActivity, with the stand-in answering the switch value, or with no server at all. */
    MainActivity start(String switchValue) throws Exception {
        // Null leaves the port unbound, so every request fails as with a server that is down.
        if (switchValue != null) {
            stub = VkStub.start(switchValue);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle();
        return activity;
    }

    static Elements row(ListView list, int position) {
        return (Elements) list.getItemAtPosition(position);
    }

    @Test
    public void withoutNetworkOnlyTheDialogShows() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing the active network is how Robolectric reports no connection; the activity is
        // then expected to stop at the dialog, so boxAdapter is never made.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertNull(activity.boxAdapter);
    }

    @Test
    public void switchOnStartsBrs() throws Exception {
        // Switch value 1 is expected to open Brs in place of the list and finish MainActivity.
        MainActivity activity = start("1");
        assertEquals(Brs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchOffListsTheFirstPage() throws Exception {
        MainActivity activity = start("0");
        ListView list = activity.lvMain;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 20 posts, less those with http, club and public
        assertEquals(17, list.getCount());
        // The picture address carries the Host header the app sent, since VkStub builds src_big
        // from it.
        assertEquals("http://localhost:8089/photo/4caf50.png", row(list, 0).img);
        assertEquals("New prices for spring.\nCome and see.", row(list, 1).text);
        assertEquals("", row(list, 2).text);
        assertEquals("Weekend plans: a walk by the river.", row(list, 4).text);

        ImageView image = activity.boxAdapter.getView(1, null, list).findViewById(R.id.image);
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each round so a result
        // posted from a background load is applied.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getCreatedFromResId names the resource the bitmap was decoded from, so row 1 must show
        // pix, not a downloaded picture.
        assertEquals(R.drawable.pix, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void serverDownListsNothingAndClosesTheDialog() throws Exception {
        MainActivity activity = start(null);
        // Without a server the dialog must still close and no rows appear; a null switch result
        // must not start Brs.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.postArray.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAnswerThatIsNoWallListsNothingNew() throws Exception {
        MainActivity activity = start("0");
        // JsonPars gets an API error and an empty string; both must be ignored without throwing,
        // leaving the first page's 17 rows.
        activity.JsonPars("{\"error\":{\"error_code\":100,\"error_msg\":\"invalid\"}}");
        activity.JsonPars("");
        assertEquals(17, activity.postArray.size());
    }

    @Test
    public void lastRowLoadsTheNextPage() throws Exception {
        MainActivity activity = start("0");
        ListView list = activity.lvMain;
        // Selecting 16, the last index of 17 rows, scrolls the last row into view, which is
        // expected to load the next page.
        list.setSelection(16);
        Launch.settle();
        // 5 more posts, less the one with vk.cc
        assertEquals(21, list.getCount());
        assertEquals("Second page begins here.", row(list, 17).text);
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void pullToRefreshStartsOver() throws Exception {
        MainActivity activity = start("0");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        refresh(activity);
        assertFalse(swipe.isRefreshing());
        // 17, not 34, so a refresh replaces the rows of the first page rather than appending them
        // again.
        assertEquals(17, activity.lvMain.getCount());
    }

    static void refresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The gesture is not simulated: the private mListener field is read by reflection and its
        // onRefresh called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Advances the main looper by one second of its clock so delayed messages also run before
        // settle waits on the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launch.settle();
    }

    @Test
    public void aFailedRefreshStillOpensTheTappedPost() throws Exception {
        MainActivity activity = start("0");
        // With the server gone the reload fails; row 3 must still be there afterwards and open
        // with its own text.
        stub.stop(0);
        refresh(activity);
        activity.lvMain.performItemClick(null, 3, 3);
        assertEquals(row(activity.lvMain, 3).text, shadowOf(activity).getNextStartedActivity().getStringExtra("text"));
    }

    @Test
    public void tapOpensThePost() throws Exception {
        MainActivity activity = start("0");
        activity.lvMain.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Three tips for a quiet evening:\ntea\na book\nno phone", intent.getStringExtra("text"));
        assertEquals("http://localhost:8089/photo/2196f3.png", intent.getStringExtra("images"));
    }

    @Test
    public void postShowsItsTextAndBackClosesIt() {
        // An empty images extra is expected to leave the pix resource in postImage and no title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("text", "Hello").putExtra("images", "");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        assertEquals("Hello", post.postText.getText().toString());
        assertEquals(R.drawable.pix, shadowOf(post.postImage.getDrawable()).getCreatedFromResId());
        assertEquals("", post.getTitle().toString());
        // clickMenuItem is true only when the item was handled; the back item is expected to
        // finish PostActivity.
        assertTrue(shadowOf(post).clickMenuItem(R.id.back));
        assertTrue(post.isFinishing());
    }

    @Test
    public void brsShowsTheGroupPage() {
        Brs brs = Robolectric.buildActivity(Brs.class).setup().get();
        WebView web = (WebView) ((ViewGroup) brs.findViewById(android.R.id.content)).getChildAt(0);
        // So the load_content resource of the test build is expected to hold 12345.
        assertEquals("https://m.vk.com/club12345", shadowOf(web).getLastLoadedUrl());
    }
}
