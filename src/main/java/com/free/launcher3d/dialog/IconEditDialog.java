/*
 * Edits an app icon's label and picture. Tapping the picture opens an image chooser through
 * Launcher.startActivityForResult. A Runnable registered on the launcher copies the pick into a
 * cache file, decodes it at reduced size into bitmap and previews it. Both buttons only dismiss;
 * the dismiss listener does the work. If a bitmap and item exist, it saves the picture to the
 * item's database row and sets it on the widget with the typed name, then clears item, the pending
 * action and the bitmap. The item must be set before the first show for its name to be prefilled.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Pixmap;
import org.xutils.ex.DbException;
import com.free.launcher3d.AppDirs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.workspace.AppIconWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IconEditDialog extends Dialog {
    EditText nameEdit;
    ImageView iconImage;
    Button cancelButton;
    Button okButton;
    AppIconWidget item;
    Bitmap bitmap = null;
    /**
     * The path is fixed when the dialog object is built, so every pick during its life reuses one
     * file name.
     */
    String cachePath = AppDirs.imagesDir+System.currentTimeMillis()+"_cache.jpg";
    public IconEditDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_edit_dialog_layout);
        nameEdit = (EditText)findViewById(R.id.edt_rename);
        iconImage = (ImageView)findViewById(R.id.iv_icon);
        cancelButton   = (Button)findViewById(R.id.btn_cancel);
        okButton       = (Button)findViewById(R.id.btn_ok);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // OK and Cancel both dismiss, so a picked image is saved either way. Without a new
                // picture, the typed name is not applied.
                if (bitmap != null && item != null) {
                    AppInfo appInfo = item.getAppInfo();
                    // mBLOB is filled only for the database write and cleared after it succeeds;
                    // on DbException it stays set. The row is saved as loading its icon from the
                    // blob (2), so the picture is used again after a restart.
                    appInfo.mBLOB = AppInfo.flattenBitmap(bitmap);
                    appInfo.formWhereLoadIcon = 2;
                    {
                        try {
                            DbHelper.AppDatabase.saveOrUpdate(appInfo);
                            appInfo.mBLOB = null;
                        } catch (DbException e) {
                            e.printStackTrace();
                            Toast.makeText(Launcher.getInstance(), R.string.icon_edit_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs even when the database write failed, so the widget still shows the new
                    // picture this session.
                    Pixmap pixmap = IconCache.bitmapToPixmap(bitmap);
                    if(pixmap != null) {
                        item.setIconFromPixmap(pixmap, nameEdit.getText().toString());
                    }
                }
                // Cleared on every dismiss so the next use starts with no item, no pending action
                // and no bitmap.
                item = null;
                Launcher.getInstance().setPendingResultAction(null);
                // The isRecycled check keeps a bitmap from being recycled twice.
                if(bitmap != null && !bitmap.isRecycled())bitmap.recycle();
                bitmap = null;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Prefills from the item, so setting the item after onCreate has run leaves the field
        // empty.
        if(item != null){
            nameEdit.setText(item.getAppInfo().appName);
        }
        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageAndCrop(v);
            }
        });
    }

    public void selectImageAndCrop(View view) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.putExtra("crop", "false");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachePath)));
        i.putExtra("outputFormat", "JPEG");
        // Registered before the chooser starts. When run, it reads the chooser's result through
        // Launcher.getResultData.
        Launcher.getInstance().setPendingResultAction(new Runnable() {
            @Override
            public void run() {
                File f = new File(cachePath);
                // Most pickers ignore EXTRA_OUTPUT and return the image's content address; the
                // image is then copied to the cache file first.
                Intent result = Launcher.getInstance().getResultData();
                if (!f.exists() && result != null && result.getData() != null) {
                    try {
                        InputStream in = Launcher.getInstance().getContentResolver().openInputStream(result.getData());
                        // Creates the images directory if needed before the copy, which uses an
                        // 8192-byte buffer.
                        f.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(f);
                        ThemeManager.copyStream(in, out, new byte[8192], 8192);
                        out.close();
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If the stream could not be opened, the file never appears and the else branch
                // reports the failure.
                if(f.exists() && iconImage != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of the width and height. A 2000×2000
                    // image becomes 500×500, about 1/16 of the memory.
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(cachePath, options);
                    iconImage.setImageBitmap(bitmap);
                    // Deleting the file means the next pick finds no file and copies its fresh
                    // result.
                    f.delete();
                }else{
                    Toast.makeText(Launcher.getInstance(), "选择图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Launcher.getInstance().startActivityForResult(
                Intent.createChooser(i, "Choose Image"),
                10060);
    }
}
