/*
 * Binds a list of FeedItem downloads to RecyclerView rows. Each row shows the title, a shortened
 * duration, the size, a description, a status overlay chosen by the download status code, and a
 * thumbnail that prefers a local image file. A chevron toggles an animated detail panel, and the
 * chosen state is written back into the item so that a rebind restores it. Tapping a completed row
 * runs DecryptTask, which decrypts the stored file into temp.mp4 under a progress dialog and then
 * opens LocalPlayerEpisodeActivity. The host can update or drop rows through updateStatus and
 * removeItem, and EmptyListener hears when the list runs out.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.LocalPlayerEpisodeActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.offline.OfflineSavedVideosActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class SavedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so expand-state changes and removals made here also show in the caller's
     * list. Its indexes are the adapter positions.
     */
    private ArrayList<FeedItem> videos;
    private Context context;
    private EmptyListener emptyListener;
    /**
     * Set to true when a DecryptTask shows its dialog. It returns to false when the task finishes,
     * fails or is cancelled.
     */
    private boolean downloading;

    /**
     * The context must be an OfflineSavedVideosActivity, because binding, removal and DecryptTask
     * cast it to Activity and to that class.
     */
    public SavedVideosAdapter(Context context, AnalyticsTracker tracker, ArrayList<FeedItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setSelectable(boolean selectable) {
    }

    /**
     * Linear scan for the first item whose id, after Integer.valueOf, equals the given id. It
     * returns {position, item}, for example {2, item} when the match sits at index 2, or null when
     * nothing matches.
     */
    private Object[] findItemById(int id) {
        FeedItem item;
        Object[] idAndItem;
        int i = 0;
        while (i < this.videos.size()) {
            item = (FeedItem) this.videos.get(i);
            if (Integer.valueOf(item.getId()).intValue() == id) {
                idAndItem = new Object[2];
                idAndItem[0] = Integer.valueOf(i);
                idAndItem[1] = item;
                return idAndItem;
            }
            i++;

        }
        return null;

    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SavedVideoHolder viewHolder = (SavedVideoHolder) holder;
        final FeedItem item = this.videos.get(position);
        viewHolder.titleText.setText(item.getTitle());

        // INVISIBLE rather than GONE keeps the duration's space in the layout when the value is
        // null, empty or the string "0".
        if (item.getDuration() == null || TextUtils.isEmpty(item.getDuration()) || TextUtils.equals(item.getDuration(), "0")) {
            viewHolder.durationText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.durationText.setVisibility(View.VISIBLE);
            // Drops a zero hour part, so "00:12:34" shows as "12:34". "01:00:05" does not start
            // with "00:" and stays unchanged.
            if (item.getDuration().startsWith("00:")) {
                viewHolder.durationText.setText(item.getDuration().replaceFirst("00:", ""));
            } else {
                viewHolder.durationText.setText(item.getDuration());
            }
        }
        // The button's tag mirrors the item's expand state, and onRowClicked reads the tag. Any
        // value other than "collapsed" counts as expanded.
        viewHolder.moreButton.setTag(item.getExpandState());
        if (viewHolder.moreButton.getTag().equals("collapsed")) {
            viewHolder.moreButton.setImageResource(R.drawable.expand);
            viewHolder.moreView.setVisibility(View.GONE);
        } else {
            viewHolder.moreButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
            viewHolder.moreView.setVisibility(View.VISIBLE);
        }
        // Captured once per bind. The click handlers see a newer status only after
        // notifyItemChanged causes a rebind.
        final int status = item.getDownloadStatus();
        // Uses the bind-time position, which expandRow and collapseRow use to index the list.
        viewHolder.moreButton.setOnClickListener(v -> {
            onRowClicked(viewHolder, item, status, position);
        });

        // The click listener takes the item back from this tag instead of using the bound
        // variable.
        viewHolder.rootLayout.setTag(item);
        if (item.isAvailable()) {
            if (TextUtils.isEmpty(item.getSize())) {
                viewHolder.sizeText.setVisibility(View.GONE);
            } else {
                viewHolder.sizeText.setVisibility(View.VISIBLE);
                // Strips all whitespace, so "12.5 MB" is shown as "12.5MB".
                viewHolder.sizeText.setText(item.getSize().replaceAll("\\s", ""));
            }
            // The episode description is the episode_description column, which FeedItem keeps in
            // shareUrl (getDescription holds the file name).
            if (TextUtils.isEmpty(item.getShareUrl())) {
                viewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
                viewHolder.descriptionText.setText(item.getShareUrl());
            }
            // Codes 900 and -900 show the queued text, 901 downloading, 902 paused and 904 the
            // error text in the accent colour. Code 903 (complete) and any unknown code hide the
            // overlay.
            switch (status) {
                case -900:
                    viewHolder.noFileLayout.setVisibility(View.VISIBLE);
                    setStatusText(viewHolder.statusText, context.getString(R.string
                            .download_queued_for_download_nl), R.color.white);
                    break;
                case 900:
                    // Queued for Download
                    viewHolder.noFileLayout.setVisibility(View.VISIBLE);
                    setStatusText(viewHolder.statusText, context.getString(R.string
                            .download_queued_for_download_nl), R.color.white);
                    break;
                case 904:
                    // Failed
                    viewHolder.noFileLayout.setVisibility(View.VISIBLE);
                    setStatusText(viewHolder.statusText, context.getString(R.string
                            .global_error), R.color.maccent);
                    break;
                case 901:
                    // Download in Progress
                    viewHolder.noFileLayout.setVisibility(View.VISIBLE);
                    setStatusText(viewHolder.statusText, context.getString(R.string
                            .download_downloading_with_dot), R.color.white);
                    break;
                case 902:
                    // Download Paused
                    viewHolder.noFileLayout.setVisibility(View.VISIBLE);
                    setStatusText(viewHolder.statusText, context.getString(R.string
                            .download_paused_nl), R.color.white);
                    break;
                case 903:
                    // Download Completed
                    viewHolder.noFileLayout.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.noFileLayout.setVisibility(View.GONE);
            }
            // Only status 903 with an existing file starts decryption. Every other status only
            // shows the partial-download toast.
            viewHolder.rootLayout.setOnClickListener(v -> {
                FeedItem downloadItem = (FeedItem) v.getTag();
                if (status == 903) {
                    if (downloadItem.getFilePath() != null && new File(downloadItem.getFilePath()).exists()) {
                        // The live adapter position is passed on to the player, not the captured
                        // bind-time position.
                        new DecryptTask(downloadItem, viewHolder.getAdapterPosition()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(context, R.string.download_file_not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.partial_downloaded, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Unavailable items always show the overlay and an error description, and this branch
            // attaches no root click listener.
            viewHolder.noFileLayout.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(context.getText(R.string.download_err_str_changed));
        }

        // Puts the thumbnail next to the video by removing the file name from the path and
        // appending "a" plus the name. For example, "/d/ep1.enc" with name "ep1.enc" becomes
        // "/d/aep1.enc". A null path gives "", which never exists.
        String fileLocation = (item.getFilePath() != null) ? item.getFilePath().replace(item.getFileName(), "") + "a" + item.getFileName() : "";
        // Prefer the local thumbnail stored next to the video file
        File smallSize = new File(fileLocation);
        if (smallSize.exists()) {
            // Glide is tied to the Activity's lifecycle, so context must be an Activity.
            com.bumptech.glide.Glide.with((Activity) context).load(fileLocation).into(viewHolder.thumbnail);
        } else {
            // The image URL is the episode_image_url column, kept in publishedDate.
            com.bumptech.glide.Glide.with((Activity) context).load(item.getPublishedDate()).into(viewHolder.thumbnail);
        }
        // Opens the DownloadStateTracker dialog for this item at its current adapter position,
        // through the host activity's fragment manager.
        viewHolder.removeButton.setOnClickListener(v -> {
            DownloadStateTracker
                    .newInstance(item, viewHolder.getAdapterPosition())
                    .show(((OfflineSavedVideosActivity) context).getSupportFragmentManager(), DownloadStateTracker.class
                            .getName());

        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_row_saved_video_v2, parent, false);
        return new SavedVideoHolder(view);
    }

    /**
     * Status 905 removes the row. Any other status stores the new bytes and status and rebinds the
     * row. For an unknown id, findItemById returns null, indexing it throws, and the empty catch
     * leaves everything unchanged.
     */
    public void updateStatus(int videoId, int bytesDownloaded, int downloadStatus) {
        // Find the item with the given id and update its download state
        try {
            Object[] objects = findItemById(videoId);
            int position = (int) objects[0];
            FeedItem item = (FeedItem) objects[1];
            if (item != null) {
                if (downloadStatus == 905) {
                    // Removed
                    removeItem(position);
                } else {
                    item.setBytesDownloaded(bytesDownloaded);
                    item.setDownloadStatus(downloadStatus);
                    // update status
                    notifyItemChanged(position);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * The tag set at bind time or by the last toggle decides whether this click expands or
     * collapses the row.
     */
    private void onRowClicked(SavedVideoHolder viewHolder, FeedItem item, int status, int position) {
        if (viewHolder.moreButton.getTag().equals("collapsed")) {
            expandRow(viewHolder, item, status, position);
        } else {
            collapseRow(viewHolder, item, status, position);
        }
    }
    /**
     * Unavailable items get a bordered overlay background while expanded. The "expanded" state is
     * saved into the list before the animation runs, so a rebind keeps the panel open.
     */
    private void expandRow(SavedVideoHolder viewHolder, FeedItem item, int status, int position) {
        viewHolder.moreButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
        viewHolder.moreButton.setTag("expanded");
        if (!item.isAvailable()) {
            viewHolder.noFileLayout.setVisibility(View.VISIBLE);
            viewHolder.noFileLayout.setBackground(context.getResources().getDrawable(R.drawable.white_border_rectangle));
        } else if (status == 903) {
            viewHolder.noFileLayout.setVisibility(View.GONE);
        } else {
            viewHolder.noFileLayout.setVisibility(View.VISIBLE);
        }
        FeedItem updatedItem = this.videos.get(position);
        updatedItem.setExpandState("expanded");
        this.videos.set(position, updatedItem);
        slideDown(viewHolder.moreView);

    }

    /**
     * notifyItemRangeChanged rebinds the rows that moved up, so their listeners capture the new
     * positions. Removing the last row notifies emptyListener, if one is set.
     */
    public void removeItem(int position) {
        this.videos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        if (this.videos.size() == 0) {
            if (this.emptyListener != null) this.emptyListener.onListEmpty();
        }
    }

    /**
     * Grows the view from 1 px to its measured natural height and then switches to WRAP_CONTENT,
     * so later content changes can still resize it.
     */
    private void slideDown(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Frames before the end use a linear share of the target. For example, with a 300
                // px target, time 0.5 gives 150.
                v.getLayoutParams().height = interpolatedTime == 1 ?
                        ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setInterpolator(new SlideInterpolator());
        // The duration in ms equals the height in dp. For example, 300 px at density 3 animates
        // for 100 ms.
        anim.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }
    /**
     * Mirrors expandRow: unavailable items return to the plain overlay colour, and "collapsed" is
     * saved before sliding up.
     */
    private void collapseRow(SavedVideoHolder viewHolder, FeedItem item, int status, int position) {
        viewHolder.moreButton.setImageResource(R.drawable.expand);
        viewHolder.moreButton.setTag("collapsed");
        if (!item.isAvailable()) {
            viewHolder.noFileLayout.setVisibility(View.VISIBLE);
            viewHolder.noFileLayout.setBackground(context.getResources().getDrawable(R.color.onyx_100_alpha));
        } else if (status == 903) {
            viewHolder.noFileLayout.setVisibility(View.GONE);
        } else {
            viewHolder.noFileLayout.setVisibility(View.VISIBLE);
        }
        FeedItem updatedItem = this.videos.get(position);
        updatedItem.setExpandState("collapsed");
        this.videos.set(position, updatedItem);
        slideUp(viewHolder.moreView);

    }

    /**
     * Shrinks the view from its last measured height toward zero and hides it on the final frame.
     * slideDown resets the height before the next expand.
     */
    private void slideUp(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // With a 300 px start and time 0.25, the height becomes 300 - 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight
                            * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setInterpolator(new SlideInterpolator());
        anim.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }

    /**
     * Removes any compound drawables from an earlier bind and resolves the colour from its
     * resource id.
     */
    private void setStatusText(TextView statusText, String text, int textColorId) {
        statusText.setText(text);
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        statusText.setTextColor(context.getResources().getColor(textColorId));
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Replaces the item at a position the caller already knows. ArrayList.set throws if the
     * position is out of range.
     */
    public void updateStatus(int position, FeedItem video) {
        this.videos.set(position, video);
        notifyItemChanged(position);
    }

    @SuppressLint("StaticFieldLeak")
    private class DecryptTask extends AsyncTask<String, Integer, String> {
        FeedItem video;
        ProgressDialog progressDialog;
        private int position;

        DecryptTask(FeedItem video, int position) {
            this.video = video;
            this.position = position;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute once cancel has been called, and tells the activity
            // that decryption stopped.
            downloading = false;
            ((OfflineSavedVideosActivity) context).onDecryptCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The themed dialog constructor is only used on Lollipop and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(context, R.style.AlertStyledDialog);
            } else {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setMessage(context.getString(R.string.download_processing_download));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back and outside taps cannot close the dialog, so the Cancel button is the only way
            // to stop the task.
            progressDialog.setCancelable(false);
            // cancel(true) may interrupt the worker. The read loop also checks isCancelled for
            // every 1 MB chunk.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                cancel(true);
                dialog.dismiss();
            });
            progressDialog.show();
            downloading = true;
        }


        @Override
        protected String doInBackground(String... arg0) {

            // Reads the stored file and writes decrypted bytes to temp.mp4 in the app's files
            // directory, overwriting any earlier copy. It returns null on success, and any
            // exception returns "error".
            try (FileInputStream fin = new FileInputStream(this.video.getFilePath());
                 FileOutputStream fout = new FileOutputStream(new File(context.getFilesDir() + "/temp.mp4"))) {
                Cipher cipher = Cipher.getInstance("ARC4");
                // This key used for decryption
                if (TextUtils.equals(this.video
                        .getFileName().trim(), "")) {
                    SecretKeySpec keySpecRateView = new SecretKeySpec("DECRYPTION_KEY_PLACEHOLDER_1".getBytes(), "ARC4");
                    cipher.init(Cipher.DECRYPT_MODE, keySpecRateView);
                } else {
                    SecretKeySpec keySpec = new SecretKeySpec("DECRYPTION_KEY_PLACEHOLDER_2".getBytes(), "ARC4");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec);
                }
                // Bytes are decrypted as they are written, and ARC4 keeps the output the same
                // length as the input.
                CipherOutputStream fd = new CipherOutputStream(fout, cipher);
                byte[] buffer = new byte[1048576]; // 1 Mb buffer
                long total = 0;
                int len = -1;
                // available() is used as the total size for the percentage. For example, 50 MB
                // read of 200 MB publishes 25. total is a long, so total * 100 does not overflow
                // for large files.
                int lenght = fin.available();
                while ((len = fin.read(buffer)) >= 0) {
                    // The check comes after a read and before a write, so a chunk read after
                    // cancellation is not written. The streams still close on the way out.
                    if (isCancelled()) break;
                    total += len;
                    publishProgress((int) ((total * 100) / lenght));
                    fd.write(buffer, 0, len);
                }
                // Closing the cipher stream finishes the cipher and closes fout. The
                // try-with-resources block closes both streams again on exit.
                fd.flush();
                fd.close();
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the percentage from publishProgress, which fits the
            // dialog's maximum of 100.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // If the activity is finishing, nothing happens, not even dismissing the dialog.
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (s != null) {
                    downloading = false;
                    Toast.makeText(context, R.string.global_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the item, its position and the source to the player. Request code 1213
                // lets the activity match the result.
                Intent intent = new Intent(context, LocalPlayerEpisodeActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("saved_video", this.video);
                args.putBoolean("is_already_offline", true);
                args.putInt("position", position);
                args.putString("source", "DOWNLOADS_PAGE");
                intent.putExtras(args);
                ((OfflineSavedVideosActivity) context).startActivityForResult(intent, 1213);
                downloading = false;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever rows above it are removed.
        return (long) position;
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them without searching
     * again.
     */
    private static class SavedVideoHolder extends RecyclerView.ViewHolder {
        private TextView durationText, sizeText, titleText, descriptionText, removeButton, statusText;
        private ImageView thumbnail;

        private ImageView moreButton;

        private LinearLayout moreView;

        private RelativeLayout rootLayout, noFileLayout;

        SavedVideoHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root_saved_video);
            thumbnail = itemView.findViewById(R.id.iv_episode_thumb);
            durationText = itemView.findViewById(R.id.txt_episode_duration);
            titleText = itemView.findViewById(R.id.txt_episode_title);
            moreButton = itemView.findViewById(R.id.iv_episode_more);
            sizeText = itemView.findViewById(R.id.txt_video_size);
            moreView = itemView.findViewById(R.id.ll_more_view);
            descriptionText = itemView.findViewById(R.id.txt_description);
            removeButton = itemView.findViewById(R.id.txt_remove_btn);
            noFileLayout = itemView.findViewById(R.id.rl_no_file_found);
            statusText = itemView.findViewById(R.id.txt_status);
        }



    }

    /**
     * Invoked by removeItem once the last row is gone, so the host can show an empty state.
     */
    public interface EmptyListener {
        void onListEmpty();
    }
}
