package lormerex.timibz.com;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.TextMessage;
import lormerex.timibz.com.Models.choiceMessage;

import java.util.ArrayList;

/**
 * The bubbles of the two offline readers. Items are TextMessage (plain stories) or choiceMessage
 * (choice stories); a "right" position puts the bubble on the right, anything else on the left.
 */
public class ChatBubbleAdapter extends RecyclerView.Adapter<ChatBubbleAdapter.BubbleViewHolder> {
    private ArrayList<Object> messages;

    public ChatBubbleAdapter(ArrayList<Object> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_row_chat_message, parent, false);
        return new BubbleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BubbleViewHolder holder, int position) {
        Object item = messages.get(position);
        if (item instanceof TextMessage) {
            TextMessage message = (TextMessage) item;
            bind(holder, message.getCharacterName(), message.getMessage(), message.getMessagePosition(),
                    message.getCharacterColor(), message.getMessageColor());
        } else {
            choiceMessage message = (choiceMessage) item;
            bind(holder, message.getCharacterName(), message.getMessage(), message.getMessagePosition(),
                    message.getCharacterColor(), message.getMessageColor());
        }
    }

    private void bind(BubbleViewHolder holder, String name, String text, String position, String nameColor, String bubbleColor) {
        holder.chatName.setText(name);
        holder.chatName.setTextColor(Color.parseColor(nameColor));
        holder.chatText.setText(text);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(24);
        bubble.setColor(Color.parseColor(bubbleColor));
        holder.chatBubble.setBackground(bubble);
        holder.chatRow.setGravity("right".equals(position) ? Gravity.END : Gravity.START);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class BubbleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chatRow, chatBubble;
        TextView chatName, chatText;

        BubbleViewHolder(View itemView) {
            super(itemView);
            chatRow = itemView.findViewById(R.id.chatRow);
            chatBubble = itemView.findViewById(R.id.chatBubble);
            chatName = itemView.findViewById(R.id.chatName);
            chatText = itemView.findViewById(R.id.chatText);
        }
    }
}
