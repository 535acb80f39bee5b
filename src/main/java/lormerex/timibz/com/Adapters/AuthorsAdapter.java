/*
 * Shows each author as a button in a RecyclerView, styled by whether the author is marked
 * selected. Taps are reported through the default EventBus rather than a callback: each one posts
 * an EventBusAuthorClick carrying the row position. The adapter reads the caller's list directly,
 * so whoever changes the list or a selected flag must notify the adapter before the rows redraw.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorClick;
import lormerex.timibz.com.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuthorsAdapter extends RecyclerView.Adapter<AuthorsAdapter.AuthorsHolder> {

    private List<Author> authors = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public AuthorsAdapter(Context context, List<Author> authors) {
        this.context = context;
        // Holds the caller's list itself rather than a copy, which replaces the empty initial
        // list.
        this.authors = authors;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AuthorsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthorsHolder(layoutInflater.inflate(R.layout.row_author, parent, false));
    }

    @Override
    public void onBindViewHolder(AuthorsHolder holder, int position) {
        Author author = authors.get(position);

        holder.buttonAuthor.setText(author.getAuthorName());
        // Both branches set the colour and the background because holders are recycled. Without
        // the else branch, a row could keep the selected look of an author bound to it earlier.
        if (author.isSelected()) {
            holder.buttonAuthor.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            holder.buttonAuthor.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_author_selected));
        } else {
            holder.buttonAuthor.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
            holder.buttonAuthor.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_add_author));
        }
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    class AuthorsHolder extends RecyclerView.ViewHolder {
        Button buttonAuthor;

        public AuthorsHolder(View itemView) {
            super(itemView);
            buttonAuthor = itemView.findViewById(R.id.buttonAuthorRowAuthor);
            buttonAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it follows any row moves made since binding.
                    EventBus.getDefault().post(new EventBusAuthorClick(getAdapterPosition()));
                }
            });
        }
    }
}
