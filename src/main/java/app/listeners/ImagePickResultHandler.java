/*
 * Turns the result of an image pick into a bitmap and a file path for SendEmailActivity. When the
 * result is OK and carries a URI, the bitmap is read through the activity's content resolver, and
 * a path is worked out by one of several strategies chosen from the URI's kind, scheme and
 * authority. Both are then written onto the activity together. Document URIs take two queries: one
 * reads the document id, the next looks that id up in the external images table. Other URIs are
 * resolved by scheme, some of them through the activity's getPathFromUri.
 */
package app.listeners;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.IOException;

/**
 * Handles the image picked for SendEmailActivity: loads the bitmap, resolves the
 * file path of the picked image and shows the bitmap on the activity.
 */
public final class ImagePickResultHandler implements ActivityResultCallback<ActivityResult> {

    /**
     * Activity that receives imagePath and the bitmap; its content resolver serves every query
     * made here.
     */
    public final com.lannoren.lannoren.SendEmailActivity activity;

    public ImagePickResultHandler(com.lannoren.lannoren.SendEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        com.lannoren.lannoren.SendEmailActivity activity = this.activity;
        Intent data;
        Bitmap bitmap = null;

        // A cancelled pick, or an OK result with no intent or no URI, leaves imagePath and the
        // image view untouched.
        if (result.getResultCode() == Activity.RESULT_OK) {
            data = result.getData();
            if (data != null && data.getData() != null) {
                Uri imageUri = data.getData();

                try {
                    // If decoding fails, the IOException is only printed, so bitmap stays null and
                    // the image view is later given null.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // filePath starts empty, so a URI that matches none of the branches below stores
                // an empty path.
                String filePath = "", docId;
                Context context = activity.getApplicationContext();

                if (context != null && imageUri != null && DocumentsContract.isDocumentUri(context, imageUri)) {
                    // For document URIs the default becomes null, and null is what gets stored if
                    // the second cursor is missing or has no data column.
                    filePath = null;
                    // the first column of the document row holds its id
                    Cursor idCursor = activity.getContentResolver().query(imageUri, null, null, null, null);
                    if (idCursor != null) {
                        idCursor.moveToFirst();
                        String wholeID = idCursor.getString(0);
                        // Keeps only the text after the last colon, so "image:42" gives "42"; an
                        // id with no colon is kept whole, because lastIndexOf returns -1 and
                        // substring starts at 0.
                        docId = wholeID.substring(wholeID.lastIndexOf(":") + 1);
                        idCursor.close();
                    } else {
                        docId = null;
                    }

                    Cursor cursor = activity.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{docId}, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex != -1) {
                            // An empty result stores "" rather than reading a column from a cursor
                            // that has no row.
                            filePath  = cursor.getCount() == 0 ? "" : cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                } else if (context != null && imageUri != null) {
                    // Content URIs from the photos content authority use their last path segment
                    // as the path; every other content URI goes to getPathFromUri with no
                    // selection.
                    if ("content".equalsIgnoreCase(imageUri.getScheme())) {
                        if ("com.google.android.apps.photos.content".equals(imageUri.getAuthority())) {
                            filePath = imageUri.getLastPathSegment();
                        } else {
                            filePath = activity.getPathFromUri(activity.getContentResolver(), imageUri, null);
                        }
                    } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                        filePath = imageUri.getPath();
                    } else if (DocumentsContract.isDocumentUri(context, imageUri)) {
                        String documentId = DocumentsContract.getDocumentId(imageUri);
                        String uriAuthority = imageUri.getAuthority();
                        if ("com.android.providers.media.documents".equals(uriAuthority)) {
                            // Media document ids have the form "type:id", so "video:7" picks the
                            // video table and builds the selection "_id = 7". An id that does not
                            // split into exactly two parts leaves filePath unchanged, and an
                            // unknown type falls back to the images table.
                            String[] idParts = documentId.split(":");
                            if (idParts.length == 2) {
                                String docType = idParts[0];
                                String realDocId = idParts[1];

                                Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                if ("image".equals(docType)) {
                                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                } else if ("video".equals(docType)) {
                                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                } else if ("audio".equals(docType)) {
                                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                }
                                String selection = "_id = " + realDocId;
                                filePath = activity.getPathFromUri(activity.getContentResolver(), mediaUri, selection);
                            }
                        } else if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
                            // The document id must parse as a long, otherwise Long.valueOf throws
                            // NumberFormatException.
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                            filePath = activity.getPathFromUri(activity.getContentResolver(), contentUri, null);
                        } else if ("com.android.externalstorage.documents".equals(uriAuthority)) {
                            String[] split = documentId.split(":");
                            if (split.length == 2) {
                                String type = split[0];
                                // Only the primary volume is mapped: "primary:Pictures/a.jpg"
                                // becomes the external storage directory plus "/Pictures/a.jpg".
                                // Ids for other volumes leave filePath unchanged.
                                if ("primary".equalsIgnoreCase(type)) {
                                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                }
                            }
                        }
                    }
                }
                // Path and bitmap are stored independently, so a loaded bitmap can come with a
                // null or empty path, and a path can come with a null bitmap.
                activity.imagePath = filePath;
                activity.selectedImageView.setImageBitmap(bitmap);
            }
        }
    }
}
