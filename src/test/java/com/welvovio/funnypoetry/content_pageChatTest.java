/*
 * Drives the chat part of the player screen end to end: signing up, sending text and pictures,
 * blocking writers, the settings switch, and profile edits. Each test starts with the chat and
 * users trees emptied and opens the player through TestSupport.openPlayer. Writes, uploads and
 * reads finish asynchronously, so assertions wait on toasts, database reads or row counts.
 * StubServer is started once for the class so the screen's HTTP requests have a server to reach.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

// The group chat beside the player, on the database and storage stand-ins and the chat image server.
@RunWith(RobolectricTestRunner.class)
public class content_pageChatTest {
    /**
     * Root reference. Tests read and write under its chat and users children.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void emptyDatabase() {
        // Clearing both trees before each test keeps one test's messages and taken names out of
        // the next.
        db.child("chat").setValue(null);
        db.child("users").setValue(null);
    }

    /**
     * Writes one message under a push key with the fields a chat row is built from: type, writer
     * id, name, picture and text.
     */
    private static void post(DatabaseReference chat, String type, String uid, String name, String message) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", type);
        map.put("user_id", uid);
        map.put("user_name", name);
        map.put("user_img", "http://chat-host.example/android_application/chat/user_img/user_img.png");
        map.put("user_message", message);
        chat.push().updateChildren(map);
    }

    // What the database holds at that location once the read is delivered.
    private static Object valueAt(DatabaseReference ref) {
        // The "unread" marker lets waitFor tell a delivered null, as for an empty location, apart
        // from no answer yet.
        AtomicReference<Object> value = new AtomicReference<Object>("unread");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.waitFor(() -> !"unread".equals(value.get()));
        return value.get();
    }

    /**
     * The table the screen fills with one row per shown chat message.
     */
    private static TableLayout rows(content_page page) {
        return (TableLayout) page.findViewById(R.id.displayLinear);
    }

    /**
     * Goes through the same path as a user typing and tapping send. Before login this opens the
     * sign-up dialog instead of sending.
     */
    private static void send(content_page page, String text) {
        ((EditText) page.findViewById(R.id.msg_input)).setText(text);
        page.findViewById(R.id.btn_send).performClick();
    }

    private static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Answers the gallery chooser that the page opened with a picture.
    private static void pickPicture(Activity page) {
        // Registers real 4x4 PNG bytes under a content URI, so whatever decodes the picked image
        // reads a valid picture.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Takes the chooser the page started for a result and answers it with RESULT_OK and that
        // URI, as the gallery would.
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Returns a page whose user has signed up under the given name. The first send is what brings
     * up the sign-up dialog.
     */
    private static content_page signedUp(String name) {
        content_page page = TestSupport.openPlayer(0);
        send(page, "hello");
        Dialog signUp = ShadowDialog.getLatestDialog();
        ((EditText) signUp.findViewById(R.id.user_name)).setText(name);
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitForToast("User Login Successfully Please Continue...!");
        return page;
    }

    @Test
    public void firstSendAsksToSignUpThenMessagesShowAsSentRows() {
        content_page page = TestSupport.openPlayer(0);
        // The first open shows the Group Chat notice.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Group Chat", shadowOf(notice).getTitle());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default of 1 means the key is unset, so waiting for 0 confirms that accepting the
        // notice stored it.
        TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(page).getInt("msg", 1) == 0);

        send(page, "hello");
        Dialog signUp = ShadowDialog.getLatestDialog();
        // Signing up with an empty name is refused with a toast.
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Enter User Name!", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.user_name)).setText("alice");
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitForToast("User Login Successfully Please Continue...!");
        // Login reveals the profile menu icon, but the first hello was not sent, so there are
        // still no rows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.menu_icon).getVisibility());
        assertEquals(0, rows(page).getChildCount());

        send(page, "hello");
        TestSupport.waitFor(() -> rows(page).getChildCount() == 1);
        View row = rows(page).getChildAt(0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        // The user's own rows have no avatar click handler, unlike received rows, which open the
        // writer's profile.
        assertFalse(row.findViewById(R.id.imageButton).hasOnClickListeners());
    }

    @Test
    public void takenNameIsRefusedAndAPictureIsUploadedOnSignUp() {
        // another user, then a fresh start of the app on this phone
        PreferenceManager.getDefaultSharedPreferences(signedUp("bob")).edit().clear().commit();
        // With preferences cleared this page has no logged-in user, while bob stays in the users
        // tree.
        content_page page = TestSupport.openPlayer(0);
        send(page, "hi");
        Dialog signUp = ShadowDialog.getLatestDialog();
        ((EditText) signUp.findViewById(R.id.user_name)).setText("bob");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // New names are checked against existing users, so bob is refused.
        waitForToast("User Name Already Taken Please Enter another.!");

        // Tapping the dialog's picture opens the gallery chooser that pickPicture answers.
        signUp.findViewById(R.id.user_img).performClick();
        pickPicture(page);
        ((EditText) signUp.findViewById(R.id.user_name)).setText("carol");
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitForToast("User Login Successfully Please Continue...!");
        String picture = PreferenceManager.getDefaultSharedPreferences(page).getString("user_img", "");
        // The saved picture address lies under the chat image server's user_img folder, and
        // fetching it must return a body, which shows the upload stored a file.
        assertTrue(picture.startsWith("http://chat-host.example/android_application/chat/user_img/user"));
        assertNotNull(new HttpHandler().makeServiceCall(picture));
    }

    @Test
    public void othersMessagesShowAsReceivedUntilTheirWriterIsBlocked() {
        // Posted before the page opens, so the row must come from the initial load.
        post(db.child("chat"), "msg", "u-dave", "dave", "hi all");
        content_page page = TestSupport.openPlayer(0);
        TestSupport.waitFor(() -> rows(page).getChildCount() == 1);
        View row = rows(page).getChildAt(0);
        assertEquals("hi all", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        // A received row's avatar opens its writer's profile, where update offers blocking.
        row.findViewById(R.id.imageButton).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("dave", ((TextView) profile.findViewById(R.id.user_name_tv)).getText().toString());
        profile.findViewById(R.id.update).performClick();
        // Confirms the block in the alert that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("User Blocked Successfully....!");

        // A fresh page hides dave's existing message and shows only erin's new one.
        content_page again = TestSupport.openPlayer(0);
        post(db.child("chat"), "msg", "u-erin", "erin", "still here");
        TestSupport.waitFor(() -> rows(again).getChildCount() == 1);
        assertEquals("erin", ((TextView) rows(again).getChildAt(0).findViewById(R.id.textView1)).getText().toString());

        setting_activity settings = Robolectric.buildActivity(setting_activity.class).setup().get();
        // Clearing blocked users in settings makes both messages visible on the next open.
        settings.findViewById(R.id.clear_blocked_user).performClick();
        content_page cleared = TestSupport.openPlayer(0);
        TestSupport.waitFor(() -> rows(cleared).getChildCount() == 2);
    }

    @Test
    public void chatSwitchedOffInSettingsShowsTheLargeAdArea() {
        setting_activity settings = Robolectric.buildActivity(setting_activity.class).setup().get();
        // The toggle switches chat off. The player then shows the large ad area and hides the
        // small one, the chat button and the message list.
        settings.findViewById(R.id.toggleButton).performClick();
        content_page page = TestSupport.openPlayer(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ladds).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.adds).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.chat_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.scrollView).getVisibility());

        // Toggling again brings the chat button back on the next open.
        settings.findViewById(R.id.toggleButton).performClick();
        page = TestSupport.openPlayer(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_button).getVisibility());
    }

    @Test
    public void sharingAPictureNeedsLoginThenAddsAPictureRow() {
        content_page page = TestSupport.openPlayer(0);
        // This opens the picture-sharing dialog.
        page.findViewById(R.id.imageView2).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.sendimage).performClick();
        // Without a login, sending a picture only shows a toast.
        assertEquals("Please Login First to Continue....!", ShadowToast.getTextOfLatestToast());

        content_page member = signedUp("frank");
        member.findViewById(R.id.imageView2).performClick();
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.sendimage).performClick();
        // Logged in but with no picture chosen, a different toast asks for one.
        assertEquals("Please Select Image From Gallery.!", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.uploadimg).performClick();
        pickPicture(member);
        share.findViewById(R.id.sendimage).performClick();
        waitForToast("Image Share Successfully....!");
        TestSupport.waitFor(() -> rows(member).getChildCount() == 1);
        View row = rows(member).getChildAt(0);
        // A picture row carries the shared image view alongside the writer's name.
        assertNotNull(row.findViewById(R.id.user_share_img));
        assertEquals("frank", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void profileUploadsANewPictureAndLogsOut() {
        content_page page = signedUp("gina");
        page.findViewById(R.id.menu_icon).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        // The new picture is chosen first, and update then uploads it.
        profile.findViewById(R.id.update_user_img).performClick();
        pickPicture(page);
        profile.findViewById(R.id.update).performClick();
        waitForToast("Profile Image Updated Successfully.!");
        String picture = PreferenceManager.getDefaultSharedPreferences(page).getString("user_img", "");
        assertTrue(picture.startsWith("http://chat-host.example/"));
        String id = PreferenceManager.getDefaultSharedPreferences(page).getString("user_id", "");
        // The user's record under this id holds the same picture address as the preferences.
        assertEquals(picture, ((Map<?, ?>) valueAt(db.child("users").child(id))).get("user_img"));
        // A profile change writes no chat message.
        assertNull(valueAt(db.child("chat")));

        // After logout, the next send asks for sign-up again.
        profile.findViewById(R.id.logout).performClick();
        send(page, "bye");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnSignUp));
    }
}
