/*
 * Shows one wallpaper at full size with its view count and six keywords, and lets the user
 * download it or set it as the wallpaper. setImagePath supplies the Wallpaper before the view is
 * built, or saved state restores it. onCreateView then loads the image, fills the keyword grid and
 * reports the view through APIs.UpdateWallPaperCount. Both buttons pass through requestPermission
 * and download, and clickid carries the choice across the permission callback. A set-wallpaper
 * download shows its progress in a dialog. On success, a receiver stores the file in mFileTemp and
 * opens CropImageActivity.
 */
package com.elrelin.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrelin.R;
import com.elrelin.ServerCall.APIs;
import com.elrelin.adapters.KeywordsAdapter;
import com.elrelin.classes.Wallpaper;
import com.elrelin.cropimage.CropImageActivity;
import com.elrelin.utills.OnResult;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ImageDetailFragment extends Fragment implements View.OnClickListener, OnResult {
    /**
     * URL of the image shown and downloaded. It is set by setImagePath or restored from saved
     * state.
     */
    private String imagePath;
    private static final String BUNDLE_ASSET = "asset";
    private static final String BUNDLE_WALLPAPER = "wallpaper";
    ImageView imageView;
    FloatingActionButton fab_download;
    /**
     * Local file of the finished set-wallpaper download. The completion receiver fills it in, and
     * startCropImage reads it.
     */
    File mFileTemp;
    Wallpaper wallpaper;
    Button mButton_setWallpaper;
    ProgressDialog progressBarDialog;
    /**
     * Becomes true only after a set-wallpaper download reports success. onClick then crops
     * mFileTemp without downloading again.
     */
    boolean isDownloaded = false;

    TextView mTv_count;
    RecyclerView mRv_keywords;
    /**
     * Records which button asked for permission: 1 for download, 2 for set wallpaper.
     * onRequestPermissionsResult turns any value other than 1 into a cropping download.
     */
    int clickid = 1;

    ArrayList<String> listKeywords = new ArrayList<>();

    /**
     * Must be called before the view is created, because onCreateView reads both fields.
     */
    public void setImagePath(Wallpaper wallpaper) {
        this.imagePath = wallpaper.getUrl();
        this.wallpaper = wallpaper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_image_detail, container, false);
            bindViews(view);
            // A saved path and Wallpaper are used only when setImagePath supplied none.
            if (savedInstanceState != null && imagePath == null && savedInstanceState.containsKey(BUNDLE_ASSET)) {
                imagePath = savedInstanceState.getString(BUNDLE_ASSET);
                wallpaper = (Wallpaper) savedInstanceState.getSerializable(BUNDLE_WALLPAPER);
            }
            if (imagePath != null) {
                imageView = view.findViewById(R.id.imageView);
                fab_download = view.findViewById(R.id.fab_download);
                fab_download.setOnClickListener(this);

                setImage(imageView, "" + imagePath);
            }
            // If no Wallpaper was set or restored, this line throws. The catch then skips the
            // view-count request, and the view is returned as built.
            mTv_count.setText("" + wallpaper.getVcount());
            //set image count
            APIs.UpdateWallPaperCount(null, this, wallpaper.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds the views and gives the keyword grid 3 columns in portrait and 5 in landscape. It runs
     * before setImage, which attaches the adapter to this grid.
     */
    private void bindViews(View view) {
        mTv_count = view.findViewById(R.id.tv_count);
        mButton_setWallpaper = view.findViewById(R.id.btn_set_wallpaper);
        mButton_setWallpaper.setOnClickListener(this);
        mRv_keywords = view.findViewById(R.id.rv_keywords);
        int count = 3;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 5;
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), count);
        mRv_keywords.setLayoutManager(mLayoutManager);

    }

    /**
     * Glide shows loader_big while loading and no_image_big on error. The keyword list is cleared
     * and refilled from the six keys on each call, so a repeat call does not duplicate entries.
     * The list is filled even when the URL is empty.
     */
    private void setImage(final ImageView view, String imageUrl) {
        try {
            if (imageUrl != null && !imageUrl.equals("")) {
                //set your normal loader here
                Glide.with(getActivity()).load(imageUrl).asBitmap().placeholder(R.drawable.loader_big).error(R.drawable.no_image_big).into(view);
            }
            //Keywords set
            listKeywords.clear();
            listKeywords.add(wallpaper.getKey1());
            listKeywords.add(wallpaper.getKey2());
            listKeywords.add(wallpaper.getKey3());
            listKeywords.add(wallpaper.getKey4());
            listKeywords.add(wallpaper.getKey5());
            listKeywords.add(wallpaper.getKey6());
            KeywordsAdapter mAdapter = new KeywordsAdapter((AppCompatActivity) getActivity(), listKeywords);
            mRv_keywords.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path and Wallpaper are saved only once a view exists.
        if (getView() != null) {
            outState.putString(BUNDLE_ASSET, imagePath);
            outState.putSerializable(BUNDLE_WALLPAPER, wallpaper);
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume the download.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            //check if user accept download access or not
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download(clickid != 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The download button always leads to a plain download, without the progress dialog or
            // crop.
            if (v == fab_download) {
                clickid = 1;
                requestPermission(false);
            } else if (v == mButton_setWallpaper) {
                // Once the download has succeeded, set-wallpaper skips downloading and crops
                // mFileTemp directly.
                if (isDownloaded) {
                    startCropImage();
                } else {
                    clickid = 2;
                    requestPermission(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen on mFileTemp, which must already be set. onClick calls this only when
     * isDownloaded is true, and the receiver calls it right after setting mFileTemp.
     */
    private void startCropImage() {
        try {
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("image-path", mFileTemp.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android 6.0 the storage permission is asked at run time. The download resumes in
     * onRequestPermissionsResult, where clickid, not isCropImage, selects the mode. On older
     * versions the permission is granted at install, so the download starts at once.
     */
    private void requestPermission(boolean isCropImage) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_PERMISSION);
            } else {
                download(isCropImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues the image with DownloadManager. A plain download ends there, and the system
     * notifies on completion. A set-wallpaper download also registers a completion receiver, shows
     * a progress dialog with a Cancel button and starts a polling thread, all keyed by downloadId.
     */
    private void download(boolean isCropImage) {
        try {
            String fileUrl = imagePath;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.allowScanningByMediaScanner();
            // The file name is the text after the last slash, so ".../walls/sea.jpg" becomes
            // "sea.jpg". It is saved under a public external directory named after app_name.
            String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(fileName);
            request.setDestinationInExternalPublicDir(getString(R.string.app_name), fileName);
            // The receiver unregisters from this same Activity, which registered it. The polling
            // thread also uses it to reach DownloadManager and post progress.
            final Activity activity = getActivity();
            final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            final long downloadId = dm.enqueue(request);

            if (isCropImage) {
                //set call receiver to get downloaded or not
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        try {
                            Bundle extras = i.getExtras();
                            // The receiver hears every download-complete broadcast. Only this
                            // download's is handled, once, and then the receiver is unregistered.
                            if (extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID) != downloadId) {
                                return;
                            }
                            activity.unregisterReceiver(this);
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                            Cursor c1 = dm.query(q);

                            // Crop opens only when the row reports STATUS_SUCCESSFUL. The local
                            // URI is turned into a file path for CropImageActivity. A failed
                            // download closes the dialog.
                            if (c1.moveToFirst()) {
                                int status = c1.getInt(c1.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    isDownloaded = true;
                                    if (progressBarDialog != null) {
                                        progressBarDialog.dismiss();
                                    }
                                    String uriString = c1.getString(c1.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    mFileTemp = new File(Uri.parse(uriString).getPath());
                                    //open the downloaded image for cropping
                                    startCropImage();
                                } else if (progressBarDialog != null) {
                                    progressBarDialog.dismiss();
                                }
                            }
                            c1.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                //register receiver for when the download is complete
                getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


                // The dialog shows the percentage from 0 to 100 as a horizontal bar.
                progressBarDialog = new ProgressDialog(getActivity());
                progressBarDialog.setTitle("Downloading Wallpaper, Please Wait");
                progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBarDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the download also ends the polling thread, whose next query
                        // finds no row.
                        dm.remove(downloadId);
                        progressBarDialog.dismiss();
                    }
                });
                progressBarDialog.setProgress(0);

                // Polls DownloadManager on a worker thread, twice a second, until the download
                // succeeds, fails or is removed. Each percentage is posted to the UI thread,
                // because dialog updates must run there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        boolean isDownloadFinished = false;
                        while (!isDownloadFinished) {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);
                            Cursor cursor = dm.query(q);
                            // Cancel removes the download, and then there is no row left to read.
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                isDownloadFinished = true;
                            }
                            // Multiplying by 100L before dividing keeps the integer percentage
                            // from truncating to 0. For example, 512 of 2048 bytes gives 51200 /
                            // 2048 = 25. The total is -1 until the size is known, and that shows 0.
                            final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarDialog.setProgress(dl_progress);

                                }
                            });
                            cursor.close();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }).start();
                // The dialog is shown after the polling thread starts. Its updates reach it only
                // through runOnUiThread.
                progressBarDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The UpdateWallPaperCount response is ignored, so the shown count stays the value held in the
     * Wallpaper.
     */
    @Override
    public void onResult(JSONObject object) {

    }
}
