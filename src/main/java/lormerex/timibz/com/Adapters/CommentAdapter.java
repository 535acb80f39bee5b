package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.Comment;
import lormerex.timibz.com.Models.eventbus.EventBusCommentMoreClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the comments of a story. The list is kept by reference, so the activity changes it and
 * notifies. The "more" view posts an event with the row's position and the view as menu anchor.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private List<Comment> commentList = new ArrayList<>();

    private Context context;

    private LayoutInflater layoutInflater;

    public CommentAdapter(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(layoutInflater.inflate(R.layout.row_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        Comment comment = commentList.get(position);

        Glide.with(context).load(comment.getUserImage()).circleCrop().placeholder(R.drawable.ic_avatar).into(holder.imageViewProfile);
        holder.textViewName.setText(comment.getUserName());
        holder.textViewComment.setText(comment.getComment());
        holder.textViewPinned.setVisibility(comment.isPinned() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        ImageView imageViewProfile;
        TextView textViewName;
        TextView textViewComment;
        TextView textViewPinned;
        ImageView imageViewMore;

        public CommentHolder(@NonNull View itemView) {
            super(itemView);
            imageViewProfile = itemView.findViewById(R.id.imageViewProfileRowComment);
            textViewName = itemView.findViewById(R.id.textViewNameRowComment);
            textViewComment = itemView.findViewById(R.id.textViewCommentRowComment);
            textViewPinned = itemView.findViewById(R.id.textViewPinnedRowComment);
            imageViewMore = itemView.findViewById(R.id.imageViewMoreRowComment);

            imageViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventBusCommentMoreClick(getAdapterPosition(), view));
                }
            });
        }
    }
}
