/*
 * Shows a searchable list of readers, each row with an avatar, a name and a username. readerList
 * holds every reader and filterReaderList the ones on screen; both start as the same list, and
 * only the filter's publishResults points the second elsewhere. A reader with no name is looked up
 * in the Firestore Users collection when bound, and the fetched fields are written back onto that
 * reader so later binds and searches use them. Row taps post the row's position in the shown list
 * through the default EventBus.
 */
package lormerex.timibz.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.eventbus.EventBusReaderClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadersAdapter extends RecyclerView.Adapter<ReadersAdapter.ReadersHolder> implements Filterable {

    /**
     * The full list every search starts from.
     */
    private List<Reader> readerList = new ArrayList<>();
    /**
     * Rows are bound and counted from this list, not from readerList.
     */
    private List<Reader> filterReaderList = new ArrayList<>();

    private Context context;
    private Activity activity;
    private LayoutInflater layoutInflater;

    private FirebaseFirestore firebaseFirestore;

    public ReadersAdapter(Context context, Activity activity,List<Reader> readerList) {
        this.context = context;
        this.activity = activity;
        this.readerList = readerList;
        filterReaderList = readerList;
        layoutInflater = LayoutInflater.from(context);
        firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @NonNull
    @Override
    public ReadersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReadersHolder(layoutInflater.inflate(R.layout.row_user,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ReadersHolder holder, int position) {
        // After a search, this position indexes the matches, which differ from readerList.
        final Reader reader = filterReaderList.get(position);

        if (reader != null){
            // A non-empty name is taken to mean the name, username and image are already filled
            // in, so no lookup is made.
            if (reader.getName() != null && !reader.getName().isEmpty()){
                Glide.with(context).load(reader.getImage()).circleCrop().placeholder(R.drawable.ic_avatar).into(holder.imageViewProfile);
                holder.textViewName.setText(reader.getName());
                holder.textViewUsername.setText(reader.getUserName());
            } else {
                // Name not cached yet: load the user document and fill in the reader
                firebaseFirestore.collection("Users")
                        .document(reader.getUserId()).get()
                        .addOnSuccessListener(activity, new OnSuccessListener<DocumentSnapshot>() {
                            // The listener is registered with the activity, so the Tasks API
                            // removes it when the activity stops; a failed lookup has no listener
                            // and leaves the row as bound.
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // A missing user document leaves the reader without a name, so it
                                // is fetched again on its next bind and stays out of search
                                // results.
                                if (documentSnapshot != null && documentSnapshot.exists()){
                                    User user = documentSnapshot.toObject(User.class);
                                    // Writing the fields onto the reader caches the lookup: the
                                    // next bind of this reader takes the first branch instead of
                                    // querying again.
                                    reader.setName(user.getName());
                                    reader.setUserName(user.getUserName());
                                    reader.setImage(user.getProfileImage());
                                    // The row is painted only if it still shows this reader; it may
                                    // have been recycled for another while the lookup ran.
                                    if (user != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                                            && filterReaderList.indexOf(reader) == holder.getAdapterPosition()){
                                        Glide.with(context).load(user.getProfileImage()).circleCrop().placeholder(R.drawable.ic_avatar).into(holder.imageViewProfile);
                                        holder.textViewName.setText(user.getName());
                                        holder.textViewUsername.setText(user.getUserName());
                                    }
                                }
                            }
                        });
            }
        }

    }

    @Override
    public int getItemCount() {
        // After a search this counts only the matches.
        return filterReaderList.size();
    }

    /**
     * Returns the shown list itself, so the positions posted by row taps index this list rather
     * than readerList.
     */
    public List<Reader> getFilterReaderList() {
        return filterReaderList;
    }

    class ReadersHolder extends RecyclerView.ViewHolder{

        ImageView imageViewProfile;
        TextView textViewName;
        TextView textViewUsername;

        public ReadersHolder(@NonNull View itemView) {
            super(itemView);
            imageViewProfile = itemView.findViewById(R.id.imageViewProfileRowUser);
            textViewName = itemView.findViewById(R.id.textViewNameRowUser);
            textViewUsername = itemView.findViewById(R.id.textViewUsernameRowUser);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusReaderClick(getAdapterPosition()));
                }
            });
        }

    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; the results it publishes replace filterReaderList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<Reader> result;
                // An empty query restores the full list itself, not a copy, so both fields again
                // refer to one list.
                if (charString.isEmpty()) {
                    result = readerList;
                } else {
                    List<Reader> filteredList = new ArrayList<>();
                    for (Reader reader : readerList) {
                        // Readers whose name has not been loaded never match a non-empty query.
                        if (reader.getName() != null){
                            // The match is a case-insensitive substring test: the query "an" keeps
                            // "Dana" and "Ann" but drops "Bob".
                            if (reader.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(reader);
                            }
                        }
                    }
                    result = filteredList;
                }
                // Filter runs performFiltering on a worker thread and publishResults on the main
                // thread, so only publishResults replaces the list the rows are bound from.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterReaderList = (ArrayList<Reader>) results.values;
                // The whole list is redrawn because a filter result gives no per-item change
                // information.
                notifyDataSetChanged();
            }
        };
    }
}
