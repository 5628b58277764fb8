/*
 * Lets the user pick an image from the gallery or take one with the camera, shows it in a crop
 * view, and returns the cropped result to the caller. onCreate inflates the layout into the base
 * activity's content area and reads the "ACTION" extra to launch the matching picker.
 * onActivityResult loads the picked or captured bitmap into the crop view, or finishes with
 * RESULT_CANCELED when the picker does not return RESULT_OK. The save menu item writes the crop to
 * a JPEG file and finishes with its content URI string under "imagePath".
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.ImageCrop.ImageCropView;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseActivity {

    /**
     * Set in bindViews during onCreate; onOptionsItemSelected and onActivityResult use it without
     * a null check.
     */
    ImageCropView cropView;
    MenuItem saveMenuItem;

    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        // Inflated into mainContent and kept so bindViews can find the crop view inside it.
        rootView = inflater.inflate(R.layout.activity_image_crop, mainContent);
        setCustomRegularFont(rootView);
        setupCropScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            // While the crop view reports busy, the tap is ignored but still consumed by returning
            // true, so nothing is saved or returned.
            if(!cropView.isBusy()){
                Bitmap bitmap = cropView.getCroppedImage();
                if(bitmap !=null){
                    // A failed save gives null, which becomes an empty path and takes the "File
                    // Path wrong" branch.
                    Uri savedUri = saveBitmapToTempUri(bitmap);
                    String path = savedUri != null ? savedUri.toString() : "";
                    if(!path.equalsIgnoreCase("")){
                        // The bitmap is recycled only after it has been written to the file; on
                        // failure it is kept.
                        bitmap.recycle();
                        Intent returnIntent = new Intent();
                        // The value is a FileProvider content URI in string form rather than a
                        // file system path.
                        returnIntent.putExtra("imagePath",path);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                    else{
                        Toast.makeText(this,"File Path wrong",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(this,"Fail to crop",Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupCropScreen() {
        setupActionBar(getString(R.string.crop), true);
        bindViews();

    }

    public void bindViews() {
        cropView = (ImageCropView) rootView.findViewById(R.id.cropImageView);
        handleActionExtra();
    }

    private void handleActionExtra() {
        // The extra is removed before launching so that a later pass over this same intent finds
        // no ACTION and does not open the picker again. A missing or unknown value does nothing
        // and leaves the crop view empty.
        if (getIntent().getStringExtra("ACTION") != null) {
            switch (getIntent().getStringExtra("ACTION")) {
                case "action-camera":
                    getIntent().removeExtra("ACTION");
                    openCamera();
                    break;
                case "action-gallery":
                    getIntent().removeExtra("ACTION");
                    openGallery();
                    break;
                default:
                    break;
            }
        }
    }

    private void openCamera() {
        Intent intent = null;
        final PackageManager packageManager = this.getPackageManager();
        // Either a rear or a front camera is enough to build the capture intent; with neither, a
        // toast is shown and no activity is started.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }else {
            Toast.makeText(this,getString(R.string.camera_not_support), Toast.LENGTH_LONG).show();
            return;
        }
        // The capture app writes the photo to the URI from createTempImageUri; request code 2
        // sends the result to the camera branch of onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createTempImageUri(this));
        startActivityForResult(intent, 2);
    }

    private void openGallery() {
        // CATEGORY_OPENABLE limits the choice to images that can be opened as a stream; request
        // code 1 selects the gallery branch.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result, from either picker, cancels and finishes the whole crop screen.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case 1:
                    if (intent == null) {
                        return;
                    } else {
                        uri = intent.getData();
                        // A null bitmap, such as from an unreadable URI, returns without setting
                        // an image or finishing, so the screen stays open and empty.
                        Bitmap storeB = NetworkUtils.getBitmapFromUri(uri,this);
                        if(storeB == null){
                            return ;
                        }
                        else {
                            Bitmap bitmap;
                            bitmap = NetworkUtils.prepareBitmap(storeB, uri,this);
                            cropView.setImageBitmap(bitmap);
                        }

                    }
                    break;
                case 2:
                    // The result intent is not read here; the photo is loaded from a fixed
                    // temp.jpg under the app's DCIM external files directory, exposed as a content
                    // URI through the same FileProvider authority used for saving.
                    File dir = new File(String.valueOf(this.getExternalFilesDir(Environment.DIRECTORY_DCIM)));
                    File file = new File(dir, "temp.jpg");
                    uri = FileProvider.getUriForFile(ImageCropActivity.this, "com.ch.myfreelap.provider", file);
                    Bitmap storeB = NetworkUtils.getBitmapFromUri(uri, this);
                    if (storeB == null) {
                        return;
                    } else {
                        Bitmap bitmap = NetworkUtils.prepareBitmap(storeB, uri, this);
                        cropView.setImageBitmap(bitmap);
                    }
                    break;
            }
        } else {
            // Result was a failure
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    public Uri saveBitmapToTempUri(Bitmap bitmap) {
        try {
            // Output always goes to temp.jpg in the app's Downloads external files directory; an
            // existing file is deleted first, so each save replaces the previous one.
            File dir = new File(String.valueOf(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));
            dir.mkdirs();
            File file = new File(dir, "temp.jpg");
            if (file.exists()){
                file.delete();
            }
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The image is compressed to JPEG at quality 100 in memory, then written in one call;
            // the finally block closes the stream even when the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
            return FileProvider.getUriForFile(ImageCropActivity.this, "com.ch.myfreelap.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
