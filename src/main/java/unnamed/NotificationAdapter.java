/*
 * Feeds a RecyclerView list of notifications, picking a row layout from each item's view type and
 * filling it with title, time, read state, durations and Glide-loaded images. Clicks go out
 * through OnItemActionListener. Media rows call onItemClick with a sub-position and an optional
 * view to animate from. Survey rows log a telemetry event and then call onValueClick. An optional
 * header row at position 0 reads the state stored by setHeader when it is bound. Separately,
 * addToSelection collects the ids of unread media items, and getSelectedKeys joins them into one
 * colon-separated string.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppUtils;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list: the reference passed in or given to setItems, so changes the caller makes to
     * it appear at the next bind or notify.
     */
    private ArrayList<NotificationItem> items;
    /**
     * The survey, gallery and thumb click handlers skip the call when this is null.
     */
    private OnItemActionListener listener;
    /**
     * Card sizes are computed once in the constructor, so every multi_item row uses the same width
     * and height; screenWidth is kept for the large-picture height.
     */
    private int screenWidth, cardWidth, cardHeight;
    /**
     * Filled by addToSelection and read by getSelectedKeys; as a HashSet it keeps one entry per
     * repeated id, and its iteration order is not insertion order.
     */
    private Set<String> selectedKeys = new HashSet<>();
    /**
     * Starts false, so the header row stays hidden until setHeader turns it on.
     */
    private boolean showHeader;
    /**
     * Replaced only when setHeader shows the header, so hiding the header keeps the last texts.
     */
    private String headerTitle = "", headerSubtitle = "";

    /**
     * subPosition is 0 for the left gallery card, 1 for the right and -1 for a whole-row tap;
     * animationView is null when no image is shown.
     */
    public interface OnItemActionListener {
        void onItemClick(NotificationItem item, int position, int subPosition, View animationView);

        /**
         * Receives the item's value string from a tap on a survey row.
         */
        void onValueClick(String value);
    }

    /**
     * No setter changes the sizes afterwards, so a different screen width needs a new adapter.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationItem> items, int screenWidth, int topValue, OnItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.screenWidth = screenWidth;
        // Two gallery cards side by side, sized to 16:9
        this.cardWidth = (int) ((screenWidth - AppUtils.dpToPx(context, 42.0f)) / 2.0f);
        // Divides before multiplying in int arithmetic, so a width of 477 gives 477 / 16 = 29,
        // then 29 * 9 = 261.
        this.cardHeight = cardWidth / 16 * 9;
    }

    @Override
    public int getItemViewType(int position) {
        // The number chosen here selects the layout and holder class in onCreateViewHolder.
        return items.get(position).getViewType();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is the header, 1 the survey, 2 the gallery, 4 content and 5 the normal row; any other
        // value, 3 included, falls through to the thumb layout.
        if (viewType == 0) {
            // Header and survey rows inflate the same layout, and binding hides the section each
            // one does not use.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_demograhic_collection, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_demograhic_collection, parent, false);
            return new SurveyViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
            return new GalleryViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_content, parent, false);
            return new ContentViewHolder(itemView);
        } else if (viewType == 5) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_content_normal, parent, false);
            return new NormalNotificationViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_thumb, parent, false);
            return new ThumbViewHolder(itemView);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Branches on the holder's class rather than the view type, so binding always matches what
        // onCreateViewHolder built.
        if (holder instanceof SurveyViewHolder) {
            final NotificationItem item = items.get(position);
            SurveyViewHolder surveyViewHolder = (SurveyViewHolder) holder;
            // Survey rows hide the header part of the shared layout and show only the survey
            // section.
            surveyViewHolder.rootRow.setVisibility(View.GONE);
            surveyViewHolder.surveyLayout.setVisibility(View.VISIBLE);
            surveyViewHolder.title.setText(item.getSurveyTitle());
            surveyViewHolder.surveyButton.setText(item.getSurveyButtonText());
            // The survey layout and its container get the same handler: log an OUTBOUND_INAPP VIEW
            // event carrying the source and the item value, then hand the value to the listener.
            surveyViewHolder.surveyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject inApp = new JSONObject();
                    // If a put fails, only the stack trace is printed and the event is still
                    // logged with whatever fields were added.
                    try {
                        inApp.put("source", "NOTIFICATION_PAGE");
                        inApp.put("value", item.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Telemetry is sent before the listener check, so it is logged even when no
                    // listener is set.
                    Telemetry.logEventDelegate(context, "OUTBOUND_INAPP", "VIEW", "", "", 0L, "success", "", inApp);
                    if (listener != null) {
                        listener.onValueClick(item.getValue());
                    }
                }
            });

            surveyViewHolder.surveyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject inApp = new JSONObject();
                    try {
                        inApp.put("source", "NOTIFICATION_PAGE");
                        inApp.put("value", item.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Telemetry.logEventDelegate(context, "OUTBOUND_INAPP", "VIEW", "", "", 0L, "success", "", inApp);
                    if (listener != null) {
                        listener.onValueClick(item.getValue());
                    }
                }
            });
            return;
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header rows hide the survey section of the shared layout.
            headerViewHolder.surveyLayout.setVisibility(View.GONE);
            if (showHeader) {
                // The tap casts the context to ActionCallback3, so while the header is shown the
                // context must implement it or the cast throws ClassCastException.
                headerViewHolder.rootRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActionCallback3) context).onComplete();
                    }
                });
                headerViewHolder.headerView.setText(headerTitle);
                headerViewHolder.subHeaderView.setText(headerSubtitle);
                headerViewHolder.rootRow.setVisibility(View.VISIBLE);
            } else {
                // With the header off, the root row is GONE and the row shows nothing.
                headerViewHolder.rootRow.setVisibility(View.GONE);
            }
            return;
        } else if (holder instanceof GalleryViewHolder) {
            final GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
            final NotificationItem item = items.get(position);
            galleryViewHolder.title.setText(item.getTitle());
            galleryViewHolder.description.setText(item.getDescription());
            galleryViewHolder.time.setText(AppUtils.formatDayLabel(context, item.getTime()));

            // "0" means unread, shown with the unread dot and full white time text; any other
            // value gets the read dot and 50%-alpha text.
            if (item.getReadStatus().equals("0")) {
                galleryViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pn_unread_dot, 0, 0, 0);
                galleryViewHolder.time.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                galleryViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pn_read_dot, 0, 0, 0);
                galleryViewHolder.time.setTextColor(context.getResources().getColor(R.color.white_50_alpha));
            }
            // Compared ignoring case: multi_item shows two cards, single_item_large one wide
            // picture, and anything else hides both media areas and leaves a text-only row.
            String type = item.getLayoutType();

            if (type.equalsIgnoreCase("multi_item")) {
                galleryViewHolder.bigPicContainer.setVisibility(View.GONE);
                galleryViewHolder.galleryView.setVisibility(View.VISIBLE);
                // multi_item reads media items and image URLs at indexes 0 and 1 directly, so such
                // an item must carry at least two of each.
                if (TextUtils.isEmpty(item.getMediaItems().get(0).getDuration())) {
                    galleryViewHolder.leftDuration.setVisibility(View.GONE);
                } else {
                    galleryViewHolder.leftDuration.setVisibility(View.VISIBLE);
                    String leftDuration = item.getMediaItems().get(0).getDuration();
                    // Drops a leading zero hour: "00:04:10" shows as "04:10". replaceFirst removes
                    // only the first match, so "00:00:30" becomes "00:30".
                    if (leftDuration.startsWith("00:")) {
                        galleryViewHolder.leftDuration.setText(leftDuration.replaceFirst("00:", ""));
                    } else {
                        galleryViewHolder.leftDuration.setText(leftDuration);
                    }
                }
                if (TextUtils.isEmpty(item.getMediaItems().get(1).getDuration())) {
                    galleryViewHolder.rightDuration.setVisibility(View.GONE);
                } else {
                    galleryViewHolder.rightDuration.setVisibility(View.VISIBLE);
                    String rightDuration = item.getMediaItems().get(1).getDuration();
                    if (rightDuration.startsWith("00:")) {
                        galleryViewHolder.rightDuration.setText(rightDuration.replaceFirst("00:", ""));
                    } else {
                        galleryViewHolder.rightDuration.setText(rightDuration);
                    }
                }

                Glide.with(context).load(item.getImageUrls().get(0)).placeholder(R.drawable.image_placeholder).into(galleryViewHolder.leftImage);
                Glide.with(context).load(item.getImageUrls().get(1)).placeholder(R.drawable.image_placeholder).into(galleryViewHolder.rightImage);

                // The left image reports sub-position 0 and the right one 1, each passing itself
                // as the view to animate from.
                galleryViewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(item, position, 0, galleryViewHolder.leftImage);
                    }
                });
                galleryViewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(item, position, 1, galleryViewHolder.rightImage);
                    }
                });
                // Applies the precomputed card size; the cast requires both containers to sit in a
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) galleryViewHolder.leftContainer.getLayoutParams();
                layoutParams.width = cardWidth;
                layoutParams.height = cardHeight;
                galleryViewHolder.leftContainer.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) galleryViewHolder.rightContainer.getLayoutParams();
                layoutParams1.width = cardWidth;
                layoutParams1.height = cardHeight;
                galleryViewHolder.rightContainer.setLayoutParams(layoutParams1);
            } else if (type.equalsIgnoreCase("single_item_large")) {
                galleryViewHolder.bigPicContainer.setVisibility(View.VISIBLE);
                galleryViewHolder.galleryView.setVisibility(View.GONE);
                // Without a duration, both the duration label and the play icon are hidden.
                if (TextUtils.isEmpty(item.getDuration())) {
                    galleryViewHolder.bigPicDuration.setVisibility(View.GONE);
                    galleryViewHolder.bigPicPlay.setVisibility(View.GONE);
                } else {
                    galleryViewHolder.bigPicPlay.setVisibility(View.VISIBLE);
                    galleryViewHolder.bigPicDuration.setVisibility(View.VISIBLE);
                    String bigPicDuration = item.getDuration();
                    if (bigPicDuration.startsWith("00:")) {
                        galleryViewHolder.bigPicDuration.setText(bigPicDuration.replaceFirst("00:", ""));
                    } else {
                        galleryViewHolder.bigPicDuration.setText(bigPicDuration);
                    }
                }
                // Height is 16:9 of the screen width with the same int division: 1080 / 16 = 67,
                // times 9 = 603. The container is re-hidden when the item has no image URL.
                if (item.getImageUrls().size() > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) galleryViewHolder.bigPicContainer.getLayoutParams();
                    layoutParams.height = screenWidth / 16 * 9;
                    galleryViewHolder.bigPicContainer.setLayoutParams(layoutParams);
                    galleryViewHolder.bigPicContainer.setVisibility(View.VISIBLE);
                    Glide.with(context).load(item.getImageUrls().get(0)).placeholder(R.drawable.image_placeholder).into(galleryViewHolder.bigPic);
                } else {
                    galleryViewHolder.bigPicContainer.setVisibility(View.GONE);
                }
            } else {
                galleryViewHolder.bigPicContainer.setVisibility(View.GONE);
                galleryViewHolder.galleryView.setVisibility(View.GONE);
            }

            // A row tap uses sub-position -1 and passes the big-picture container only while it is
            // visible; multi_item and text-only rows therefore pass null.
            galleryViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (galleryViewHolder.bigPicContainer.getVisibility() == View.VISIBLE)
                            listener.onItemClick(item, position, -1, galleryViewHolder.bigPicContainer);
                        else
                            listener.onItemClick(item, position, -1, null);
                    }
                }
            });
            return;
        } else if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            final NotificationItem item = items.get(position);
            contentViewHolder.title.setText(item.getTitle());
            // One call yields both the label text and a recency flag; recent items get a yellow
            // dot before the time.
            AppUtils.TimeAgoResult timeAgoResult = AppUtils.getTimeAgo(item.getTime(), context);
            contentViewHolder.time.setText(timeAgoResult.getText());
            if(timeAgoResult.isRecent()){
                Drawable adminIcon = context.getResources().getDrawable(R.drawable.ic_circle_yellow);
                contentViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(adminIcon, null, null, null);
            }else {
                // Clears any dot left by a recent item bound earlier to this recycled view.
                contentViewHolder.time.setCompoundDrawables(null, null, null, null);
            }
            // The whole row is the tap target, with sub-position -1 and no animation view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, -1, null);
                }
            });
            // Without an image URL, Glide clears the view so a recycled holder does not keep the
            // previous row's image.
            if (item.getImageUrls().size() > 0) {
                Glide.with(context).load(item.getImageUrls().get(0)).into(contentViewHolder.image);
            } else {
                Glide.with(context).clear(contentViewHolder.image);
            }
        } else if (holder instanceof NormalNotificationViewHolder) {
            NormalNotificationViewHolder contentViewHolder = (NormalNotificationViewHolder) holder;
            final NotificationItem item = items.get(position);
            // Same time and recency handling as the content row, but with no image.
            AppUtils.TimeAgoResult timeAgoResult = AppUtils.getTimeAgo(item.getTime(), context);
            if(timeAgoResult.isRecent()){
                Drawable adminIcon = context.getResources().getDrawable(R.drawable.ic_circle_yellow);
                contentViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(adminIcon, null, null, null);
            }else {
                contentViewHolder.time.setCompoundDrawables(null, null, null, null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, -1, null);
                }
            });
            contentViewHolder.title.setText(item.getTitle());
            contentViewHolder.time.setText(timeAgoResult.getText());
        } else {
            // Reached for every view type not matched above, matching the default branch of
            // onCreateViewHolder.
            final ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
            final NotificationItem item = items.get(position);
            thumbViewHolder.title.setText(item.getTitle());
            thumbViewHolder.description.setText(item.getDescription());
            thumbViewHolder.time.setText(AppUtils.formatDayLabel(context, item.getTime()));

            if (item.getReadStatus().equals("0")) {
                thumbViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pn_unread_dot, 0, 0, 0);
                thumbViewHolder.time.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                thumbViewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pn_read_dot, 0, 0, 0);
                thumbViewHolder.time.setTextColor(context.getResources().getColor(R.color.white_50_alpha));
            }

            // The duration is shortened the same way as in gallery rows; it is hidden when empty.
            if (TextUtils.isEmpty(item.getDuration())) {
                thumbViewHolder.duration.setVisibility(View.GONE);
            } else {
                thumbViewHolder.duration.setVisibility(View.VISIBLE);
                String duration = item.getDuration();
                if (duration.startsWith("00:")) {
                    thumbViewHolder.duration.setText(duration.replaceFirst("00:", ""));
                } else {
                    thumbViewHolder.duration.setText(duration);
                }
            }

            // This visibility also decides, at tap time, whether the thumb is passed as the view
            // to animate from.
            if (item.getImageUrls().size() > 0) {
                thumbViewHolder.thumbContainer.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.getImageUrls().get(0)).placeholder(R.drawable.image_placeholder).into(thumbViewHolder.thumb);
            } else {
                thumbViewHolder.thumbContainer.setVisibility(View.GONE);
            }

            thumbViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (thumbViewHolder.thumbContainer.getVisibility() == View.VISIBLE)
                            listener.onItemClick(item, position, -1, thumbViewHolder.thumb);
                        else
                            listener.onItemClick(item, position, -1, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever it moves in the list.
        return position;
    }

    /**
     * Does nothing on an empty list; otherwise the position must be inside the list or
     * ArrayList.set throws, and only that row is re-bound.
     */
    public void updateItem(NotificationItem item, int position) {
        if (!items.isEmpty()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    // Collected keys joined with ':'
    public String getSelectedKeys() {
        // Each key gets a trailing ':', e.g. keys a and b build "a:b:" and trimming leaves "a:b";
        // an empty set returns "". Key order follows the HashSet and is not guaranteed.
        Iterator<String> iterator = selectedKeys.iterator();
        String keys = "";
        while (iterator.hasNext()) {
            keys += iterator.next() + ":";
        }
        // Removes only the last separator.
        if (keys.length() > 0)
            keys = keys.substring(0, keys.length() - 1);
        return keys;
    }

    public void setItems(ArrayList<NotificationItem> itemList) {
        // Swaps the list reference and redraws all rows; selectedKeys is left as it was.
        this.items = itemList;
        notifyDataSetChanged();
    }

    /**
     * Binds views from row_notification_thumb; its duration and image use the "left" ids.
     */
    private static class ThumbViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView, thumbContainer;
        TextView title, description, time, duration;
        ImageView thumb;

        ThumbViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
            title = (TextView) view.findViewById(R.id.txt_notification_title);
            description = (TextView) view.findViewById(R.id.txt_notification_desc);
            time = (TextView) view.findViewById(R.id.txt_notification_time);
            thumbContainer = (RelativeLayout) view.findViewById(R.id.rl_left_thumb);
            duration = (TextView) view.findViewById(R.id.txt_left_duration);
            thumb = (ImageView) view.findViewById(R.id.iv_left_thumb);
        }
    }

    /**
     * Covers both gallery modes, so the two-card views and the single big-picture views live in
     * one holder.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView, leftContainer, rightContainer, bigPicContainer;
        TextView title, description, time, leftDuration, rightDuration, bigPicDuration;
        ImageView leftImage, rightImage, bigPic, bigPicPlay;
        LinearLayout galleryView;

        GalleryViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
            leftContainer = (RelativeLayout) view.findViewById(R.id.gallery_left_container);
            rightContainer = (RelativeLayout) view.findViewById(R.id.gallery_right_container);
            title = (TextView) view.findViewById(R.id.txt_notification_title);
            description = (TextView) view.findViewById(R.id.txt_notification_desc);
            time = (TextView) view.findViewById(R.id.txt_notification_time);
            bigPicContainer = (RelativeLayout) view.findViewById(R.id.rl_big_pic_view);
            bigPicDuration = (TextView) view.findViewById(R.id.txt_big_pic_duration);
            bigPic = (ImageView) view.findViewById(R.id.iv_big_pic);
            bigPicPlay = (ImageView) view.findViewById(R.id.iv_big_pic_play);
            galleryView = (LinearLayout) view.findViewById(R.id.ll_gallery_view);
            leftImage = (ImageView) view.findViewById(R.id.iv_left_image);
            rightImage = (ImageView) view.findViewById(R.id.iv_right_image);
            leftDuration = (TextView) view.findViewById(R.id.txt_left_duration);
            rightDuration = (TextView) view.findViewById(R.id.txt_right_duration);
        }
    }

    /**
     * Looks up views in the layout shared with the header row; rootRow is looked up so binding can
     * hide it.
     */
    private static class SurveyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout surveyContainer;
        LinearLayout rootRow;
        LinearLayout surveyLayout;
        TextView surveyButton;

        SurveyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txtTitle);
            rootRow = (LinearLayout) view.findViewById(R.id.demographic_root_row);
            surveyLayout = (LinearLayout) view.findViewById(R.id.nielsen_survey_layout);
            surveyButton = (TextView) view.findViewById(R.id.btnTakeSurvey);
            surveyContainer = (LinearLayout) view.findViewById(R.id.llTakeSurvey);
        }

    }

    /**
     * Looks up views in the same layout as the survey holder; surveyLayout is looked up so binding
     * can hide it.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView, subHeaderView;
        LinearLayout rootRow, gettingStartedBtnLayout, surveyLayout;

        HeaderViewHolder(View view) {
            super(view);
            headerView = (TextView) view.findViewById(R.id.demographic_header);
            subHeaderView = (TextView) view.findViewById(R.id.demographic_sub_header);
            gettingStartedBtnLayout = (LinearLayout) view.findViewById(R.id.btn_getting_started);
            rootRow = (LinearLayout) view.findViewById(R.id.demographic_root_row);
            surveyLayout = (LinearLayout) view.findViewById(R.id.nielsen_survey_layout);
        }
    }

    /**
     * Adds the id only for view types above 1 (not header or survey) whose read status is "0";
     * e.g. an unread gallery item with id "n7" adds "n7", and adding it again leaves one entry.
     */
    public void addToSelection(int position) {
        if (items.get(position).getViewType() > 1 && items.get(position).getReadStatus().equals("0")) {
            selectedKeys.add(items.get(position).getNotificationId());
        }
    }

    /**
     * Stores the header state; the texts change only when showHeader is true.
     */
    public void setHeader(boolean showHeader, String header, String subHeader) {
        this.showHeader = showHeader;
        if (showHeader) {
            this.headerTitle = header;
            this.headerSubtitle = subHeader;
        }
        // Re-binds row 0 only when it is a header-type item; otherwise the new state is used the
        // next time a header row is bound.
        if (getItemCount() > 0 && items.get(0).getViewType() == 0)
            notifyItemChanged(0);
    }

    /**
     * Returns the held list itself, so changes to it affect the adapter without any notify.
     */
    public ArrayList<NotificationItem> getItems() {
        return items;
    }

    /**
     * Holds the image, title and time views of notification_content.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        TextView title;
        TextView time;

        ContentViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivPrimaryNotificationContent);
            title = (TextView) view.findViewById(R.id.tvTitleNotificationContent);
            time = (TextView) view.findViewById(R.id.tvTimeNotificationContent);
        }
    }
    /**
     * Holds only title and time, from notification_content_normal.
     */
    static class NormalNotificationViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;

        NormalNotificationViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.tvTimeNotificationContentNormal);
            title = (TextView) view.findViewById(R.id.tvTitleNotificationContentNormal);
        }
    }
}
