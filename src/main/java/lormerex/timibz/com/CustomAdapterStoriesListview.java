package lormerex.timibz.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.StaticData;
import lormerex.timibz.com.Models.Story;

import java.util.ArrayList;
import java.util.List;

/**
 * Story rows: title, description, image, reading progress and like state. An Integer payload of
 * notifyItemChanged is the new read count and refreshes only the progress.
 */
public class CustomAdapterStoriesListview extends RecyclerView.Adapter<CustomAdapterStoriesListview.StoryViewHolder> {
    private ArrayList<Story> stories;
    private Context appContext;
    private OnStoryClickListener listener;
    private TinyDB tinyDB;

    public interface OnStoryClickListener {
        void onStoryClick(View v, int position);
    }

    public CustomAdapterStoriesListview(ArrayList<Story> stories, Context appContext, OnStoryClickListener listener) {
        this.stories = stories;
        this.appContext = appContext;
        this.listener = listener;
        tinyDB = new TinyDB(appContext);
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appContext).inflate(R.layout.offline_row_story, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        Story story = stories.get(position);
        holder.storyTitle.setText(story.getStoryTitle());
        holder.storyDescription.setText(story.getStoryDescription());
        holder.storyImage.setImageResource(StaticData.getChatImage(story.getStoryMainImage()));
        holder.storyLike.setVisibility("like".equals(story.getStoryLikeDislike()) ? View.VISIBLE : View.GONE);
        showProgress(holder, story);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Integer) {
            Story story = stories.get(position);
            story.setStoryProgress((Integer) payloads.get(payloads.size() - 1));
            showProgress(holder, story);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Same percentage as StoryListActivity.calculateProgress: the read count is the index of the
     * last message shown, so it is bumped by one, against "<id>_chatcount".
     */
    private void showProgress(StoryViewHolder holder, Story story) {
        int steps = story.getStoryProgress();
        if (steps > 0) {
            steps = steps + 1;
        }
        int totalPages = tinyDB.getInt(story.getStoryId() + "_chatcount");
        int percentage = (int) Math.round((steps / (double) totalPages) * 100);
        holder.storyProgress.setText(percentage + "%");
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        TextView storyTitle, storyDescription, storyProgress, storyLike;
        ImageView storyImage;

        StoryViewHolder(View itemView) {
            super(itemView);
            storyTitle = itemView.findViewById(R.id.storyTitle);
            storyDescription = itemView.findViewById(R.id.storyDescription);
            storyProgress = itemView.findViewById(R.id.storyProgress);
            storyLike = itemView.findViewById(R.id.storyLike);
            storyImage = itemView.findViewById(R.id.storyImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoryClick(v, getAdapterPosition());
                }
            });
        }
    }
}
