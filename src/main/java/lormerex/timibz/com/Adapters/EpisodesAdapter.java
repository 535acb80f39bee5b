/*
 * Lists a story's episodes as numbered rows in one of two modes, chosen by the type string. In
 * "profile" mode (matched without regard to case), the last list slot becomes an "add episode" row
 * and the other rows show an edit icon. In any other mode, every slot is an episode row with a
 * report icon. Each tap posts an EventBus event with the row's adapter position, except the add
 * row, which posts an event with no position.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.Episode;
import lormerex.timibz.com.Models.eventbus.EventBusAddEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusReportClick;
import lormerex.timibz.com.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodesHolder> {
    private List<Episode> episodeList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Only compared against "profile"; every other value selects the reader mode with report
     * icons.
     */
    private String type;

    public EpisodesAdapter(Context context, String type, List<Episode> episodeList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.type = type;
        // The caller's list is kept by reference, so posted positions index into that same list.
        this.episodeList = episodeList;
    }

    @Override
    public EpisodesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodesHolder(layoutInflater.inflate(R.layout.row_episode,parent,false));
    }

    @Override
    public void onBindViewHolder(EpisodesHolder holder, int position) {
        // In profile mode the list's last element is never displayed as an episode. With four
        // items, the rows read "Episode No 1" to "Episode No 3" followed by the add row, and an
        // empty list shows no add row.
        if(type.equalsIgnoreCase("profile")){
            if(position == episodeList.size()-1){
                // Both containers are set in each branch, because a holder that showed the add row
                // may be reused for an episode row.
                holder.linearLayoutAddEpisode.setVisibility(View.VISIBLE);
                holder.linearLayoutEpisode.setVisibility(View.GONE);
            }else{
                holder.linearLayoutAddEpisode.setVisibility(View.GONE);
                holder.linearLayoutEpisode.setVisibility(View.VISIBLE);
                // Numbers come from the position, not from the Episode object, so they are 1-based
                // and follow list order.
                int no = position+1;
                holder.textViewEpisodeName.setText("Episode No "+no);
                holder.imageViewReport.setVisibility(View.GONE);
                holder.imageViewEditEpisode.setVisibility(View.VISIBLE);
            }
        }else{
            holder.linearLayoutAddEpisode.setVisibility(View.GONE);
            holder.linearLayoutEpisode.setVisibility(View.VISIBLE);
            int no = position+1;
            holder.textViewEpisodeName.setText("Episode No "+no);
            holder.imageViewReport.setVisibility(View.VISIBLE);
            holder.imageViewEditEpisode.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return episodeList.size();
    }

    class EpisodesHolder extends RecyclerView.ViewHolder{
        LinearLayout linearLayoutEpisode;
        LinearLayout linearLayoutAddEpisode;
        TextView textViewEpisodeName;
        ImageView imageViewReport;
        ImageView imageViewEditEpisode;
        public EpisodesHolder(View itemView) {
            super(itemView);
            linearLayoutEpisode = itemView.findViewById(R.id.linearLayoutEpisodeRowEpisode);
            linearLayoutAddEpisode = itemView.findViewById(R.id.linearLayoutAddEpisodeRowEpisode);
            textViewEpisodeName = itemView.findViewById(R.id.textViewEpisodeNoRowEpisode);
            imageViewReport = itemView.findViewById(R.id.imageViewCheckRowFilter);
            imageViewEditEpisode = itemView.findViewById(R.id.imageViewEditRowEpisode);

            imageViewReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; for a row being removed it is
                    // RecyclerView.NO_POSITION (-1), and that value is posted unchanged.
                    EventBus.getDefault().post(new EventBusReportClick(getAdapterPosition()));
                }
            });

            linearLayoutEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusEpisodeClick(getAdapterPosition()));
                }
            });

            linearLayoutAddEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This event carries no position, because the add row stands for no existing
                    // episode.
                    EventBus.getDefault().post(new EventBusAddEpisodeClick());
                }
            });

            imageViewEditEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusEditEpisodeClick(getAdapterPosition()));
                }
            });
        }
    }
}
