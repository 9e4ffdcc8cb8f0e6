/*
 * Adds Mail from the drawer to the home screen, opens IconEditDialog on it, and feeds it two
 * picker results: first a file written to the dialog's cachePath, then a content URI. Each chosen
 * image is scaled down to a quarter of its width and becomes the icon. The first image is also
 * stored in the app's database row and is read back by IconRenderer after a second
 * LauncherHost.start. No picker is shown: the shadow activity records the chooser intent, and
 * receiveResult passes the result to the dialog.
 */
package com.free.launcher3d.dialog;

import static com.free.launcher3d.dialog.HideAndRenameDialogTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.AppIconWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * IconEditDialog: a gallery image becomes a home-screen icon's picture. Nothing in the program
 * opens the dialog, so the test opens it on a home-screen icon.
 */
@RunWith(RobolectricTestRunner.class)
public class IconEditDialogTest {

    /** A 16x16 green PNG. */
    static final String GREEN_PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGElEQVR4nGNgWMDwnyI8asCoAaMGDBcDAP7XnxBPai52AAAAAElFTkSuQmCC";

    @Test
    public void galleryImageBecomesTheIconAndSurvivesARestart() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);
        // After action 15 on Mail's drawer icon, Mail is expected on a home page, where find looks
        // next.
        host.launcher.getWorkspace().handleItemAction(find(host.launcher.getWorkspace().getDrawer(), "Mail"), 15);
        host.frames(5);
        AppIconWidget mail = find(host.workspace(), "Mail");
        assertNotNull(mail);

        IconEditDialog dialog = new IconEditDialog(host.launcher);
        // The dialog is given its target icon before it is shown.
        dialog.item = mail;
        dialog.show();
        dialog.findViewById(R.id.iv_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host.launcher).getNextStartedActivityForResult();
        // The icon view's click starts a chooser for a result under request code 10060.
        assertEquals(10060, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Plays the picker by writing the PNG to the path the dialog gave it, creating the parent
        // folders first.
        File image = new File(dialog.cachePath);
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), Base64.getDecoder().decode(GREEN_PNG));
        // RESULT_OK with an empty Intent carries no URI, so the image must come from cachePath.
        shadowOf(host.launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper finishes the work started by OK before the frames run.
        shadowOf(Looper.getMainLooper()).idle();
        host.frames(2);

        // The image, decoded at a quarter of its size, is the icon now and is stored in its row.
        assertEquals(4, mail.getIconDrawable().getRegion().getRegionWidth());
        // The row is looked up by package name; a non-null mBLOB shows the picture was saved with
        // it.
        AppInfo row = DbHelper.AppDatabase.selector(AppInfo.class).where("packageName", "=", "org.example.mail").findFirst();
        assertNotNull(row.mBLOB);
        host.stop();

        LauncherHost again = LauncherHost.start();
        again.runUntil(() -> !again.pages().isEmpty());
        AppIconWidget mailAgain = find(again.workspace(), "Mail");
        // Loading through IconRenderer after the relaunch must give the stored image, 16 / 4 = 4
        // pixels wide.
        Bitmap icon = new IconRenderer().loadIcon(again.launcher, mailAgain.getAppInfo());
        assertEquals(4, icon.getWidth());

        // A picker that ignores the output path and returns the image's content address.
        IconEditDialog second = new IconEditDialog(again.launcher);
        second.item = mailAgain;
        second.show();
        second.findViewById(R.id.iv_icon).performClick();
        pick = shadowOf(again.launcher).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 32x32 PNG, so the quarter-size result is 8 wide and stands apart from the earlier 4.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // The content resolver's shadow returns these bytes when the picked URI is opened.
        shadowOf(again.launcher.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // This time the result carries the URI as its data instead of relying on cachePath.
        shadowOf(again.launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        second.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.frames(2);
        assertEquals(8, mailAgain.getIconDrawable().getRegion().getRegionWidth());
        again.stop();
    }
}
