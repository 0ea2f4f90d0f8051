/*
 * Takes the result of an image pick for a BusinessProfile screen. It decodes the chosen image,
 * resolves a file path for it into profile.logoPath, then stretches the bitmap to 200x200 and
 * shows it in profile.logoView. The same class also acts as a Volley error listener, where
 * requestCode chooses what the held Activity is cast to: 1 means DownloadDataActivity and any
 * other value means SignUpActivity. An instance therefore works only for the callback whose
 * activity type matches how it was built.
 */
package app.handlers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.SignUpActivity;

import java.io.IOException;
import java.util.Objects;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.toast.ToastUtils;

public final class BusinessLogoPickHandler implements ActivityResultCallback<ActivityResult>, Response.ErrorListener {
    /**
     * Read only by onErrorResponse, where 1 picks the download-data branch and every other value
     * picks the sign-up branch.
     */
    public final int requestCode;
    public final Activity activity;

    public BusinessLogoPickHandler(Activity a, int requestCode) {
        this.requestCode = requestCode;
        activity = a;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The cast runs before the result code is checked, so the activity must be a
        // BusinessProfile even when the pick is cancelled.
        BusinessProfile profile = (BusinessProfile) activity;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // A cancelled pick or a result with no URI leaves logoPath, logoBitmap and the view
            // unchanged.
            if (data == null || data.getData() == null)
                return;
            Uri selectedImage = data.getData();
            Bitmap bitmap = null;
            try {
                // If decoding throws, bitmap stays null. The path is still resolved and stored
                // below, and only the image steps are skipped.
                bitmap = MediaStore.Images.Media.getBitmap(profile.getContentResolver(),
                        selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Context applicationContext = profile.getApplicationContext();
            boolean isDocumentExist = applicationContext != null && selectedImage != null && DocumentsContract
                    .isDocumentUri(applicationContext, selectedImage);
            String path = "";
            if (isDocumentExist) {
                // The first query takes column 0 of the document row and keeps the text after its
                // last colon as a media id, so "image:42" becomes "42".
                Cursor cursor = profile.getContentResolver().query(selectedImage, null, null, null,
                        null);
                String fileId = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    fileId = cursor.getString(0);
                    fileId = fileId.substring(fileId.lastIndexOf(":") + 1);
                    cursor.close();
                }
                // The second query looks up that id in the external images table. If the first
                // cursor was null, the selection argument is null.
                cursor = profile.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore
                                .Images.Media._ID + " = ? ", new String[]{fileId}, null);
                String documentPath = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    int pathindex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (pathindex != -1) {
                        // If no row matches, the path falls back to path, which is still the empty
                        // string here. If there is no DATA column, documentPath stays null and is
                        // stored that way.
                        documentPath = cursor.getCount() != 0 ? cursor.getString(pathindex) : path;
                    }
                    cursor.close();
                }
                profile.logoPath = documentPath;
            } else {
                if (applicationContext != null && selectedImage != null) {
                    // For content URIs, the photos content authority gives its last path segment
                    // as the path, and any other authority goes through profile.getImagePath with
                    // no selection.
                    if ("content".equalsIgnoreCase(selectedImage.getScheme())) {
                        if ("com.google.android.apps.photos.content".equals(selectedImage.getAuthority()))
                            path = selectedImage.getLastPathSegment();
                        else path = profile.getImagePath(profile.getContentResolver(), selectedImage, null);
                    }
                    //File
                    else if ("file".equalsIgnoreCase(selectedImage.getScheme())) {
                        // File URIs already carry their path.
                        path = selectedImage.getPath();
                    }
                    // Document provider
                    else if (DocumentsContract.isDocumentUri(applicationContext, selectedImage)) {

                        // The document id has the form "type:id" for media and external-storage
                        // documents, or a plain number for download documents.
                        final String docId = DocumentsContract.getDocumentId(selectedImage);
                        final String authority = selectedImage.getAuthority();
                        if ("com.android.providers.media.documents".equals(authority)) {
                            // Exactly one colon is required. Any other shape leaves path empty.
                            final String[] split = docId.split(":");
                            if (split.length == 2) {
                                final String selection = "_id = ";
                                final String type = split[0];
                                final String id = split[1];
                                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                // The images table is the default, so a type that is not image,
                                // video or audio still queries images.
                                if ("image".equals(type))
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                else if ("video".equals(type))
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                else if ("audio".equals(type))
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                                // The id is joined into the selection text instead of being passed
                                // as a selection argument.
                                path = profile.getImagePath(profile.getContentResolver(), contentUri, selection + id);
                            }
                        } else if ("com.android.providers.downloads.documents".equals(authority)) {
                            // Long.valueOf requires the download document id to be a decimal
                            // number.
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                                    , Long.valueOf(docId));
                            path = profile.getImagePath(profile.getContentResolver(), contentUri, null);
                        } else if ("com.android.externalstorage.documents".equals(authority)) {
                            final String[] split = docId.split(":");
                            if (split.length == 2) {
                                String type = split[0];
                                String id = split[1];
                                // Only the "primary" volume is resolved, as the storage root plus
                                // "/" plus the relative part. Any other volume leaves path empty.
                                if ("primary".equalsIgnoreCase(type))
                                    path = Environment.getExternalStorageDirectory() + "/" + id;
                            }
                        }
                    }
                }
                // The path is the empty string when no branch above set it.
                profile.logoPath = path;
            }

            // logoPath was already stored, so a failed decode still updates the path and skips
            // only the bitmap and the view.
            if (bitmap == null)
                return;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = 200;
            int newHeight = 200;

            // Separate x and y factors stretch the image to exactly 200x200 whatever its aspect
            // ratio. For an 800x400 image the factors are 0.25 and 0.5, so 800*0.25 = 200 and
            // 400*0.5 = 200.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, false);
            // createBitmap can return the source itself when the matrix changes nothing, as for a
            // 200x200 input. Recycling that would free the bitmap about to be shown, so only a
            // distinct copy lets the source be recycled.
            if (resizedBitmap != bitmap)
                bitmap.recycle();

            // The field and the view get the same scaled bitmap, so they stay in step.
            profile.logoBitmap = resizedBitmap;
            profile.logoView.setImageBitmap(resizedBitmap);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (requestCode) {
            case 1: {
                DownloadDataActivity a = (DownloadDataActivity) activity;
                // The dialog is dismissed and the controls re-enabled before the toast is built.
                a.dialog.dismiss();
                a.enableControlsLater();
                // The raw error message is passed on as it is, with none of the fallback the
                // sign-up branch applies.
                ToastUtils.error(a.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
                break;
            }
            default: {
                SignUpActivity a = (SignUpActivity) activity;
                // The sign-up screen's progress dialog is closed before the error toast.
                a.progressDialog.dismiss();
                Context applicationContext = a.getApplicationContext();
                String message = error.getMessage();
                // On the sign-up path, a null message falls back to the error's own text before the
                // toast shows.
                message = Objects.toString(message, error.toString());
                ToastUtils.error(applicationContext, message, Toast.LENGTH_SHORT, true).show();
                break;
            }
        }
    }
}
