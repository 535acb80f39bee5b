/*
 * Displays community chat messages in a RecyclerView, choosing one of two bubble layouts for each
 * message from its author's position value. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in the name, the text and the colours;
 * narrator lines are shown without a name label. Both holders report long presses through the
 * default EventBus rather than a callback, carrying the adapter position and the pressed view. The
 * adapter keeps the list reference it is given, so the caller changes that list and then notifies
 * the adapter.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.CommunityMessage;
import lormerex.timibz.com.Models.eventbus.EventBusMessageLongClick;
import lormerex.timibz.com.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;

    /**
     * The constructor replaces this with the caller's list, and every position is read from it
     * directly, so any change to it needs a matching notify call.
     */
    private List<CommunityMessage> communityMessageList = new ArrayList<>();

    private Context context;

    public MessageAdapter(Context context, List<CommunityMessage> communityMessageList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.communityMessageList = communityMessageList;
    }

    @Override
    public int getItemViewType(int position) {
        // An author position of 0 gives type 0 and the left layout; any other value, such as 1 or
        // 5, gives type 1 and the right layout.
        if (communityMessageList.get(position).getAuthor().getPosition() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // RecyclerView passes the value returned by getItemViewType, so only 0 and 1 arrive here.
        if (viewType == 0) {
            return new MessageLeftHolder(layoutInflater.inflate(R.layout.custom_left_chat_layout, parent, false));
        } else {
            return new MessageRightHolder(layoutInflater.inflate(R.layout.custom_right_chat_layout, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CommunityMessage communityMessage = communityMessageList.get(position);

        // The holder's type matches the class created in onCreateViewHolder, so the casts below
        // hold.
        if (holder.getItemViewType() == 0) {
            MessageLeftHolder messageLeftHolder = (MessageLeftHolder) holder;
            // Visibility is reset on every bind because holders are recycled: a row that last
            // showed a narrator line would otherwise keep its name label hidden.
            messageLeftHolder.textViewMessage.setVisibility(View.VISIBLE);
            messageLeftHolder.textViewPersonName.setVisibility(View.VISIBLE);
            messageLeftHolder.textViewMessage.setText(communityMessage.getMessage());

            // The comparison ignores case, so "Narrator" and "NARRATOR" also hide the label.
            if (communityMessage.getAuthor().getAuthorName().equalsIgnoreCase("narrator")){
                messageLeftHolder.textViewPersonName.setText("");
                messageLeftHolder.textViewPersonName.setVisibility(View.GONE);
            } else {
                messageLeftHolder.textViewPersonName.setVisibility(View.VISIBLE);
                messageLeftHolder.textViewPersonName.setText(communityMessage.getAuthor().getAuthorName());
            }

            // Color.parseColor throws IllegalArgumentException when the colour string is not in a
            // format it accepts, and the colour is applied even when the label is hidden, so every
            // author needs a parseable colour.
            messageLeftHolder.textViewPersonName.setTextColor(Color.parseColor(communityMessage.getAuthor().getColor()));

            // Message text uses one fixed colour whatever the author.
            messageLeftHolder.textViewMessage.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        } else {
            MessageRightHolder messageRightHolder = (MessageRightHolder) holder;
            messageRightHolder.textViewMessage.setVisibility(View.VISIBLE);
            messageRightHolder.textViewPersonName.setVisibility(View.VISIBLE);
            messageRightHolder.textViewMessage.setText(communityMessage.getMessage());

            if (communityMessage.getAuthor().getAuthorName().equalsIgnoreCase("narrator")){
                messageRightHolder.textViewPersonName.setText("");
                messageRightHolder.textViewPersonName.setVisibility(View.GONE);
            } else {
                messageRightHolder.textViewPersonName.setVisibility(View.VISIBLE);
                messageRightHolder.textViewPersonName.setText(communityMessage.getAuthor().getAuthorName());
            }

            messageRightHolder.textViewPersonName.setTextColor(Color.parseColor(communityMessage.getAuthor().getColor()));

            messageRightHolder.textViewMessage.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        }

    }

    @Override
    public int getItemCount() {
        return communityMessageList.size();
    }


    /**
     * Both holder classes look up the same view ids, so the left and right layouts must each
     * define txt_person and txt_msg.
     */
    class MessageLeftHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView textViewPersonName;
        TextView textViewMessage;

        public MessageLeftHolder(@NonNull View itemView) {
            super(itemView);
            textViewPersonName = itemView.findViewById(R.id.txt_person);
            textViewMessage = itemView.findViewById(R.id.txt_msg);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The position is read at press time, so it reflects any moves since binding; it can
            // be RecyclerView.NO_POSITION while the row is being removed. Returning false reports
            // the press as not consumed.
            EventBus.getDefault().post(new EventBusMessageLongClick(getAdapterPosition(), v));
            return false;
        }
    }

    /**
     * Matches the left holder except for the layout it is inflated from.
     */
    class MessageRightHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView textViewPersonName;
        TextView textViewMessage;

        public MessageRightHolder(@NonNull View itemView) {
            super(itemView);
            textViewPersonName = itemView.findViewById(R.id.txt_person);
            textViewMessage = itemView.findViewById(R.id.txt_msg);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            EventBus.getDefault().post(new EventBusMessageLongClick(getAdapterPosition(), v));
            return false;
        }
    }
}
