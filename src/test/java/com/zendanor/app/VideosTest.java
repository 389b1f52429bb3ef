/*
 * Exercises the video screens under Robolectric against the server held by ServerTest: the video
 * list grid, the swipeable player, likes, a user's own video page and uploads of picked videos.
 * Each test seeds or changes server.store, sometimes signs in, builds activities, and then polls
 * with waitFor until asynchronous loads reach the views. Only then does it assert on views,
 * toasts, dialogs, started intents and the store. Helpers find views by id, by type or by text,
 * lay the grid out at a fixed 720x1280 so holders get bound, and page the ViewPager one item at a
 * time. The helpers that build PlayActivity from getNextStartedActivity consume that intent, so
 * each started activity is read once.
 */
package com.zendanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.activity.VideoListActivity;
import com.zendanor.app.ui.mine.activity.MyVideoActivity;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.videolibrary.PlayActivity;
import com.zendanor.videolibrary.adapter.TiktokAdapter;
import com.zendanor.videolibrary.bean.TiktokBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VideosTest extends ServerTest {

    /** Adds reviewed videos of user uId to the server, as many as given. */
    private void addUserVideos(int uId, int count) {
        // Each seeded video has audit 1, so it counts as reviewed, and relationId uId, so it
        // belongs to that user. Its URL embeds uId and i, for example u2-3.mp4, which keeps every
        // address distinct, as playThrough's duplicate check needs.
        for (int i = 0; i < count; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("pid", 0);
            v.addProperty("relationType", 1);
            v.addProperty("relationId", uId);
            v.addProperty("videoInfoAddress", "http://127.0.0.1:8090/files/u" + uId + "-" + i + ".mp4");
            v.addProperty("coverPath", "");
            v.addProperty("audit", 1);
            v.add("likes", new JsonArray());
            server.store.add("videos", "videoId", v);
        }
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.video_list_recyclerView);
    }

    /** The grid's item at the position, scrolled into view and laid out. */
    private static View item(RecyclerView grid, int position) {
        // scrollToPosition only records the request. The explicit measure and layout passes apply
        // it and bind holders, so findViewHolderForAdapterPosition can find one without waiting
        // for a frame.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // An unbound position fails the test here instead of causing a NullPointerException one
        // line later.
        assertNotNull("item " + position + " shown", holder);
        return holder.itemView;
    }

    private static String distance(View item) {
        return ((TextView) item.findViewById(R.id.video_item_distance)).getText().toString();
    }

    /** Pulls the list up from its end, as a finger does. */
    private static void pullUp(RecyclerView grid) {
        // Laying out the last item puts the end of the list on screen before the gesture. The
        // gesture then goes to the grid's parent through the ViewGroup overload that ServerTest
        // provides.
        item(grid, grid.getAdapter().getItemCount() - 1);
        pullUp((ViewGroup) grid.getParent());
    }

    @Test
    public void videoListShowsDistanceAndOwnerDeletesAfterConfirming() {
        // The location is stored before the activity is set up, so the first load can compute
        // distances from it.
        SharedPreferencesUtils.setParam("location", "113.95,22.54");
        signIn(1);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        RecyclerView grid = grid(activity);
        // The default store holds two videos. The second belongs to user 1, who is signed in here.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // The message argument repeats the text, so a failure shows what was displayed. The
        // pattern demands "0.", two digits and "km", for example 0.37km.
        assertTrue(distance(item(grid, 0)), distance(item(grid, 0)).matches("0\\.\\d\\dkm"));
        View own = item(grid, 1);
        // For the owner's video, the distance slot carries the delete label instead of a distance.
        assertEquals("删除", distance(own));
        // A click only opens a confirmation. Deletion is sent only after "是" is clicked, and then
        // video 2 is gone from the store.
        own.findViewById(R.id.video_item_distance).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        findText(confirm.getWindow().getDecorView(), "是").performClick();
        waitForToast("删除成功");
        assertNull(server.store.byId("videos", "videoId", 2));
    }

    @Test
    public void videoListPagesTenAtATimeUntilAllAreShown() {
        // Twelve videos plus the two in the store make 14, which arrive as a page of 10 and then a
        // page of 4.
        addUserVideos(3, 12);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        RecyclerView grid = grid(activity);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);

        pullUp(grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 14);
        // The second pull finds nothing new. The footer text appears, the count stays at 14 and
        // the grid stays shown, so an empty page neither clears nor hides the list.
        pullUp(grid);
        View layout = (View) grid.getParent();
        waitFor(() -> findText(layout, "没有更多数据了") != null);
        assertEquals(14, grid.getAdapter().getItemCount());
        assertTrue(grid.isShown());
    }

    /** Opens the home tab's brand entry for videos (brand 16) and returns the player it starts. */
    private PlayActivity openVideosFromHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The brand grid fills asynchronously, so the test waits until its adapter has items
        // before searching it.
        waitFor(() -> {
            AdapterView<?> brands = main.findViewById(R.id.brand_grid);
            return brands != null && brands.getAdapter() != null && brands.getAdapter().getCount() > 0;
        });
        AdapterView<?> brands = main.findViewById(R.id.brand_grid);
        int position = 0;
        // Brands are matched by name rather than by a fixed position. The loop has no bound, so it
        // relies on that brand being present.
        while (!"短视频".equals(((com.zendanor.app.bean.Brand) brands.getAdapter().getItem(position)).getbName())) {
            position++;
        }
        // getView supplies a real item view for the click listener, and the position doubles as
        // the id.
        brands.performItemClick(brands.getAdapter().getView(position, null, brands), position, position);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent is consumed here and passed to a freshly built PlayActivity.
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ViewPager pager(PlayActivity play) {
        // The pager's id comes from the video library's R class, not the app's.
        return play.findViewById(com.zendanor.videolibrary.R.id.vvp);
    }

    /** The page of the video pager that shows the video at the position, or null before it is made. */
    private static TiktokAdapter.ViewHolder page(ViewPager pager, int position) {
        // A ViewPager keeps only pages near the current item as children, so a position that has
        // not been made or has been dropped returns null. Each child's tag is cast to
        // TiktokAdapter.ViewHolder, and mPosition identifies the page rather than the child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TiktokAdapter.ViewHolder holder = (TiktokAdapter.ViewHolder) pager.getChildAt(i).getTag();
            if (holder.mPosition == position) {
                return holder;
            }
        }
        return null;
    }

    /** The player, when it is in the page's container. */
    private static VideoView<?> player(TiktokAdapter.ViewHolder page) {
        // A container that does not hold a VideoView at the moment yields null, which screen turns
        // into an empty string.
        for (int i = 0; i < page.mPlayerContainer.getChildCount(); i++) {
            if (page.mPlayerContainer.getChildAt(i) instanceof VideoView) {
                return (VideoView<?>) page.mPlayerContainer.getChildAt(i);
            }
        }
        return null;
    }

    /** What the page's player shows: its state and the URL it plays. */
    private static String screen(TiktokAdapter.ViewHolder page) {
        VideoView<?> player = page == null ? null : player(page);
        if (player == null) {
            return "";
        }
        // The first TextView inside the player is read. Its text is a state line and then the URL,
        // for example "播放中\n…/v1.mp4", which playThrough splits apart.
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof TextView) {
                return ((TextView) player.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    /**
     * Pages on through the whole pager, as a finger does, and returns the URLs played, in order. The
     * pages near its end ask for more videos, which it waits for until it has the videos served.
     */
    private static List<String> playThrough(ViewPager pager, int served) {
        List<String> played = new ArrayList<>();
        // The bound is recomputed on every pass and takes the larger of served and the current
        // count. With served 14 the loop runs from 0 to 13 even while only 10 are loaded.
        for (int i = 0; i < Math.max(served, pager.getAdapter().getCount()); i++) {
            int position = i;
            // setCurrentItem clamps to the last existing item, so the test waits until the
            // position exists; otherwise it would replay an earlier page.
            waitFor(() -> pager.getAdapter().getCount() > position);
            pager.setCurrentItem(position);
            waitFor(() -> screen(page(pager, position)).startsWith("播放中"));
            // Element [1] of the split is the URL line of the player's text.
            played.add(screen(page(pager, position)).split("\n")[1]);
        }
        return played;
    }

    @Test
    public void playerPagesOnWithoutRepeatingTheOpenedVideoAndHomeEntryOpensGoodsAndMerchantVideos() {
        // Twelve seeded videos plus the two default ones give the 14 that are expected.
        addUserVideos(2, 12);
        signIn(1);
        ViewPager fromGrid = pager(playFromList(0));
        waitFor(() -> screen(page(fromGrid, 0)).startsWith("播放中"));
        List<String> played = playThrough(fromGrid, 14);
        assertEquals(14, played.size());
        // A set of 14 distinct URLs proves that no video repeats, including the opened one.
        assertEquals(14, new java.util.HashSet<>(played).size());
        // The video opened from list position 0 plays first.
        assertEquals("http://127.0.0.1:8090/files/v1.mp4", played.get(0));

        PlayActivity play = openVideosFromHome();
        ViewPager pager = pager(play);
        waitFor(() -> screen(page(pager, 0)).startsWith("播放中"));
        pager.setCurrentItem(0);
        TiktokAdapter.ViewHolder product = page(pager, 0);
        // The first video from the home entry is a goods video. Its info area opens
        // GoodsDetailActivity for product 1.
        assertEquals("星辰手机 X1", product.mTitle.getText().toString());
        product.tiktok_goods_info.performClick();
        Intent goods = shadowOf(play).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("pId", 0));

        ((ViewPager) play.findViewById(com.zendanor.videolibrary.R.id.view_pager)).setCurrentItem(1);
        // Switching the outer view_pager to its second tab stops playback on page 0, and then the
        // merchant's video list loads its single video.
        waitFor(() -> !screen(page(pager, 0)).startsWith("播放中"));
        RecyclerView merchantVideos = play.findViewById(com.zendanor.videolibrary.R.id.video_list_recyclerView);
        waitFor(() -> merchantVideos.getAdapter() != null && merchantVideos.getAdapter().getItemCount() == 1);
        assertTrue(distance(item(merchantVideos, 0)).endsWith("km"));
    }

    /** Opens the player from the video list's item at the position. */
    private static PlayActivity playFromList(int position) {
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        RecyclerView grid = grid(activity);
        // The test waits only until the requested position exists, not for the full list.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > position);
        item(grid, position).findViewById(R.id.video_item_img).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    private static TextView likes(PlayActivity play) {
        ViewPager pager = pager(play);
        // The test waits until the pager has made a page. Page 0 is the opened video.
        waitFor(() -> pager.getChildCount() > 0);
        return page(pager, 0).tiktok_like_text;
    }

    @Test
    public void likesCountOncePerUserAndNeedSignIn() {
        // User 2 already likes video 1, so its count starts at 1.
        server.store.byId("videos", "videoId", 1).getAsJsonArray("likes").add(2);
        PlayActivity signedOut = playFromList(0);
        assertEquals("1", likes(signedOut).getText().toString());
        page(pager(signedOut), 0).tiktok_like.performClick();
        // Signed out, a click only shows a toast and leaves the count at 1.
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());

        signIn(1);
        PlayActivity play = playFromList(0);
        TextView count = likes(play);
        page(pager(play), 0).tiktok_like.performClick();
        waitFor(() -> "2".contentEquals(count.getText()));
        // The new like is appended after user 2's, giving [2,1].
        assertEquals("[2,1]", server.store.byId("videos", "videoId", 1).get("likes").toString());

        PlayActivity again = playFromList(0); // the server tells this user's like apart
        TextView countAgain = likes(again);
        assertEquals("2", countAgain.getText().toString());
        page(pager(again), 0).tiktok_like.performClick();
        // A second click by the same user removes that user's like, so the count returns to 1 and
        // the store holds only [2]. A like toggles instead of accumulating.
        waitFor(() -> "1".contentEquals(countAgain.getText()));
        assertEquals("[2]", server.store.byId("videos", "videoId", 1).get("likes").toString());
    }

    @Test
    public void userVideoAvatarOpensThatUsersVideos() {
        // User 1 ends up with three videos, the two seeded here plus the default video 2, which is
        // why the grid below expects 3.
        addUserVideos(1, 2);
        addUserVideos(2, 3);
        signIn(2);
        PlayActivity play = playFromList(1);
        ViewPager pager = pager(play);
        waitFor(() -> pager.getChildCount() > 0);
        page(pager, 0).tiktok_header_img.performClick();
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The uId extra is passed as a String, not an int.
        assertEquals("1", intent.getStringExtra("uId"));

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
        RecyclerView grid = mine.findViewById(R.id.mine_video_list_recy);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pickedVideoIsUploadedWithProgressAndWaitsForReview() throws Exception {
        signIn(1);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.video_list_fragment);
        File clip = new File(activity.getCacheDir(), "clip.mp4");

        // The picker's result is delivered straight to the list fragment, as if the picker had
        // returned it.
        list.onActivityResult(188, Activity.RESULT_OK, picked(clip));
        waitForToast("上传成功,等待审核");

        // The progress dialog is still reachable after the upload ends. Its max and its final
        // progress both equal the 3000 bytes that picked writes.
        ProgressBar progress = findProgress(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(3000, progress.getMax());
        assertEquals(3000, progress.getProgress());
        // The new video gets id 3, after the two default videos. relationId is the signed-in user,
        // and audit 0 leaves it waiting for review.
        JsonObject added = server.store.byId("videos", "videoId", 3);
        assertEquals(1, added.get("relationId").getAsInt());
        assertEquals(0, added.get("audit").getAsInt());
        String url = added.get("videoInfoAddress").getAsString();
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/files/"));
        // The file name after the URL's last slash is the key under which server.files holds the
        // received bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), server.files.get(url.substring(url.lastIndexOf('/') + 1))));
    }

    private static ProgressBar findProgress(View parent) {
        // The search is depth-first in child order and returns the first ProgressBar found, or
        // null when there is none.
        if (parent instanceof ProgressBar) {
            return (ProgressBar) parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                ProgressBar found = findProgress(((ViewGroup) parent).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view below parent whose text is the given one. */
    private static View findText(View parent, String text) {
        // contentEquals compares the displayed CharSequence, so styled text matches as well. A
        // parent is checked before its children.
        if (parent instanceof TextView && text.contentEquals(((TextView) parent).getText())) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = findText(((ViewGroup) parent).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reusedItemOfTheOwnVideoNeitherShowsNorOffersItsDeletion() {
        addUserVideos(2, 1);
        signIn(1);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        RecyclerView grid = grid(activity);
        // With one video of user 2 added, the store holds three: a goods video at 0, user 1's own
        // video at 1 and user 2's video at 2.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder own = grid.getChildViewHolder(item(grid, 1));
        assertEquals("删除", distance(own.itemView));

        // Rebinding the same holder to user 2's video must clear the delete label and leave the
        // slot empty.
        grid.getAdapter().bindViewHolder(own, 2); // the holder reused for user 2's video
        assertEquals("", distance(own.itemView));
        grid.getAdapter().bindViewHolder(own, 0); // and for a goods video
        // After the holder is rebound to the goods video, a click opens no dialog, so the owner's
        // delete listener does not survive reuse.
        own.itemView.findViewById(R.id.video_item_distance).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The picker's result for the file, a video. */
    private static Intent picked(File clip) throws Exception {
        // The content only has to be fixed and known, so that the uploaded bytes can be compared
        // with the file.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(clip.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        media.setRealPath(clip.getPath());
        media.setMimeType("video/mp4");
        media.setWidth(720);
        media.setHeight(1280);
        // putIntentResult wraps the media list in an Intent shaped like the picker's result.
        return PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media)));
    }

    @Test
    public void cancelledUploadIsNotRegisteredAndAFailedRegistrationIsTold() throws Exception {
        signIn(1);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.video_list_fragment);
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        // The latch holds the upload route on the server until the test releases it, which keeps
        // the upload running while the dialog is cancelled.
        CountDownLatch held = new CountDownLatch(1);
        server.route("POST /webapp/upload/upImg", req -> { // the upload lasts until it is let go
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return "http://127.0.0.1:8090/files/clip.mp4";
        });

        list.onActivityResult(188, Activity.RESULT_OK, picked(clip));
        waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频上传") != null);
        // Cancelling is done through the "取消" button of the dialog that shows "视频上传".
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The upload is released only after the dialog has closed, so the cancelled upload
        // finishes late.
        held.countDown();
        // About a second of sleeping, with a waitFor pass after each sleep to run queued
        // callbacks, gives the late result time to arrive. Even so, no video 3 must be registered.
        for (int i = 0; i < 10; i++) { // the time the upload would take to end
            Thread.sleep(100);
            waitFor(() -> true);
        }
        assertNull(server.store.byId("videos", "videoId", 3));

        // The latch is already at zero, so the replaced upload route now returns at once, and only
        // the registration request fails.
        server.route("POST /webapp/video/addVideo", req -> { // the connection breaks off
            throw new IOException("broken off");
        });
        list.onActivityResult(188, Activity.RESULT_OK, picked(clip));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败："));
    }

    @Test
    public void playerAsksAgainForAPageThatFailedAndReusedPagesShowNoGoodsTitle() throws Exception {
        // Twelve seeded videos plus the two defaults make 14, and the first page holds 10 of them.
        addUserVideos(2, 12);
        ViewPager pager = pager(playFromList(0));
        waitFor(() -> pager.getAdapter().getCount() == 10);
        // With the server stopped, the next-page request made near the end fails, and the test
        // waits for the toast that reports it.
        server.stop();
        pager.setCurrentItem(7); // near the end, which asks for the next page
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.start();

        // Reaching all 14 after the restart shows that the failed page is requested again instead
        // of being skipped.
        assertEquals(14, playThrough(pager, 14).size());
        // The goods title must be empty on every one of these pages, even where a page view is
        // reused from the goods video.
        for (int i = 9; i < 14; i++) { // user 2's videos, one of them on the goods video's pooled page
            assertEquals("", page(pager, i).mTitle.getText().toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void restoredPlayerKeepsItsVideosAndUser() {
        signIn(1);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        RecyclerView grid = grid(activity);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        item(grid, 0).findViewById(R.id.video_item_img).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().recreate().get();
        ViewPager pager = pager(play);
        waitFor(() -> screen(page(pager, 0)).startsWith("播放中"));

        ((ViewPager) play.findViewById(com.zendanor.videolibrary.R.id.view_pager)).setCurrentItem(1);
        RecyclerView merchantVideos = play.findViewById(com.zendanor.videolibrary.R.id.video_list_recyclerView);
        waitFor(() -> merchantVideos.getAdapter() != null && merchantVideos.getAdapter().getItemCount() == 1);
        item(merchantVideos, 0).findViewById(R.id.video_item_img).performClick();
        Intent next = shadowOf(play).getNextStartedActivity();
        // The next player receives a videoList whose first video belongs to user 1, and the
        // current player finishes itself instead of staying in the stack.
        assertEquals(Integer.valueOf(1), ((List<TiktokBean>) next.getSerializableExtra("videoList")).get(0).uId);
        assertTrue(play.isFinishing());
    }
}
