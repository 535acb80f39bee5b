/*
 * Lists notifications in swipeable rows, where each row is a SwipeRevealLayout that slides open to
 * reveal a delete area. onBindViewHolder builds the row text from the notification type
 * ("reading", "new_story" or "new_episode") and decides whether the read button and the story
 * title are shown. Every tap inside a row becomes an EventBus event that carries only the adapter
 * position, so the receiver looks the notification up by that index. One ViewBinderHelper, shared
 * by all rows, tracks which row is open.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteNotificationClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationProfileClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationReadClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsHolder> {

    private List<NotificationModel> notificationModelList = new ArrayList<>();

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Keeps swipe state keyed by notification id rather than by view, so a row's open or closed
     * state follows its notification when views are recycled.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public NotificationsAdapter(Context context, List<NotificationModel> notificationModelList) {
        this.context = context;
        this.notificationModelList = notificationModelList;
        layoutInflater = LayoutInflater.from(context);

        // Opening one row closes any other row that is open.
        viewBinderHelper.setOpenOnlyOne(true);

    }

    @NonNull
    @Override
    public NotificationsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationsHolder(layoutInflater.inflate(R.layout.row_notification,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationsHolder holder, int position) {
        NotificationModel notificationModel = notificationModelList.get(position);

        // Restores this notification's saved open or closed state onto the recycled swipe layout.
        viewBinderHelper.bind(holder.swipeRevealLayout,notificationModel.getNotificationId());

        if (notificationModel != null){
            // circleCrop renders the profile image as a circle.
            Glide.with(context).load(notificationModel.getUserImage()).circleCrop().into(holder.imageViewProfile);
            // Type names are matched ignoring case, so "Reading" takes this branch too.
            if (notificationModel.getNotificationType().equalsIgnoreCase("reading")){
                // A profile name X gives the text "X started reading you."; the story title is
                // hidden because this type has none.
                holder.textViewName.setText(notificationModel.getUserProfileName() + " started reading you.");
                holder.textViewStoryTitle.setVisibility(View.GONE);
                // The read button shows only while the notification's reading status is false.
                if (!notificationModel.isReadingStatus()){
                    holder.buttonRead.setVisibility(View.VISIBLE);
                } else {
                    holder.buttonRead.setVisibility(View.GONE);
                }
            } else if (notificationModel.getNotificationType().equalsIgnoreCase("new_story")){
                // Story notifications hide the read button and show the title; both are set
                // explicitly because the recycled row may last have shown a reading notification.
                holder.buttonRead.setVisibility(View.GONE);
                holder.textViewStoryTitle.setVisibility(View.VISIBLE);
                holder.textViewName.setText(notificationModel.getUserProfileName() + " posted a new story.");
                holder.textViewStoryTitle.setText(notificationModel.getStoryTitle());
            } else if (notificationModel.getNotificationType().equalsIgnoreCase("new_episode")){
                holder.textViewName.setText(notificationModel.getUserProfileName() + " added a new episode.");
                holder.buttonRead.setVisibility(View.GONE);
                holder.textViewStoryTitle.setVisibility(View.VISIBLE);
                holder.textViewStoryTitle.setText(notificationModel.getStoryTitle());
            }
        }

    }

    @Override
    public int getItemCount() {
        return notificationModelList.size();
    }

    class NotificationsHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        TextView textViewStoryTitle;
        ConstraintLayout constraintLayoutRowNotification;
        Button buttonRead;
        ImageView imageViewProfile;
        SwipeRevealLayout swipeRevealLayout;
        FrameLayout deleteLayoutNotificationRow;

        /**
         * Listeners are attached once per holder here, not on each bind, so each one reads the
         * current adapter position when tapped.
         */
        public NotificationsHolder(@NonNull View itemView) {
            super(itemView);

            imageViewProfile = itemView.findViewById(R.id.imageViewProfileNotificationUser);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayoutNotification);
            textViewName = itemView.findViewById(R.id.textViewNotificationRowUser);
            textViewStoryTitle = itemView.findViewById(R.id.textViewUsernameRowUser);
            buttonRead = itemView.findViewById(R.id.buttonReadRowNotification);
            deleteLayoutNotificationRow = itemView.findViewById(R.id.deleteLayoutNotificationRow);
            constraintLayoutRowNotification = itemView.findViewById(R.id.constraintLayoutRowNotification);

            imageViewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar posts a profile event apart from the row tap.
                    EventBus.getDefault().post(new EventBusNotificationProfileClick(getAdapterPosition()));
                }
            });

            buttonRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusNotificationReadClick(getAdapterPosition()));
                }
            });

            // This is the area uncovered by swiping the row open; tapping it posts a delete event
            // for the row's position.
            deleteLayoutNotificationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusDeleteNotificationClick(getAdapterPosition()));
                }
            });

            constraintLayoutRowNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the row has no adapter position, such as during removal, is
                    // dropped before the list is indexed with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // A "new_episode" row at position 3 posts EventBusNotificationClick(3), while
                    // a "reading" row at position 3 posts nothing on a row tap and is handled only
                    // through its read button.
                    if (!notificationModelList.get(getAdapterPosition()).getNotificationType().equalsIgnoreCase("reading")) {
                        EventBus.getDefault().post(new EventBusNotificationClick(getAdapterPosition()));
                    }
                }
            });

        }
    }

}
