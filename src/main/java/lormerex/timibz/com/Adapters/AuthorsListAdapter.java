/*
 * Lists authors by name in a RecyclerView, with edit and delete icons on each row, and hides both
 * icons for the author named narrator. Taps on the icons are not handled here. Each tap posts an
 * EventBusEditAuthorClick or an EventBusDeleteAuthorClick with the row position to the default
 * EventBus. The list passed in is held by reference, so the adapter and the caller read the same
 * entries.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteAuthorClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditAuthorClick;
import lormerex.timibz.com.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuthorsListAdapter extends RecyclerView.Adapter<AuthorsListAdapter.AuthorsListHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Author> authorList = new ArrayList<>();

    public AuthorsListAdapter(Context context, List<Author> authorList) {
        this.context = context;
        // Replaces the empty initial list with the caller's own list, so changes the caller makes
        // show up once the adapter is notified.
        this.authorList = authorList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AuthorsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthorsListHolder(layoutInflater.inflate(R.layout.row_authors_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AuthorsListHolder holder, int position) {
        Author author = authorList.get(position);
        holder.textViewAuthorName.setText(author.getAuthorName());

        // The match ignores case, so Narrator or NARRATOR also loses its edit and delete icons.
        // Every other name shows them.
        if(author.getAuthorName().equalsIgnoreCase("narrator")){
            holder.imageViewEditAuthor.setVisibility(View.GONE);
            holder.imageViewDeleteAuthor.setVisibility(View.GONE);
        }else{
            // Visibility is reset to VISIBLE because a recycled holder may last have shown the
            // narrator with both icons hidden.
            holder.imageViewEditAuthor.setVisibility(View.VISIBLE);
            holder.imageViewDeleteAuthor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return authorList.size();
    }

    class AuthorsListHolder extends RecyclerView.ViewHolder {
        ImageView imageViewEditAuthor, imageViewDeleteAuthor;
        TextView textViewAuthorName;

        public AuthorsListHolder(View itemView) {
            super(itemView);

            textViewAuthorName = itemView.findViewById(R.id.textViewAuthorsRowAuthorList);
            imageViewDeleteAuthor = itemView.findViewById(R.id.imageViewDeleteRowAuthor);

            imageViewEditAuthor = itemView.findViewById(R.id.imageViewEditRowAuthor);
            // The listeners are attached once, when the holder is created, rather than on every
            // bind. That is why the position is looked up at click time.
            imageViewEditAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusEditAuthorClick(getAdapterPosition()));
                }
            });

            imageViewDeleteAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is posted. Nothing here removes the author, so the list
                    // and the rows stay unchanged until the event's handler edits them.
                    EventBus.getDefault().post(new EventBusDeleteAuthorClick(getAdapterPosition()));
                }
            });


        }
    }
}
