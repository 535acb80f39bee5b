/*
 * Shows story filters in an ArrayAdapter list, each row holding the filter's label and a check
 * icon that is visible only when that filter is selected.
 */
package lormerex.timibz.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lormerex.timibz.com.Models.community.StoryFilter;
import lormerex.timibz.com.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends ArrayAdapter<StoryFilter> {
    private List<StoryFilter> filtersList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    public FilterAdapter(Context context, int resource, List<StoryFilter> filtersList) {
        super(context, resource, filtersList);
        layoutInflater = LayoutInflater.from(context);
        // Holds the same list passed to super, so toggling a filter's selected flag and notifying
        // the adapter redraws its check icon.
        this.filtersList = filtersList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so each row reflects
        // only the current filter's state.
        View view = layoutInflater.inflate(R.layout.row_filter, parent, false);
        TextView textViewFilter = view.findViewById(R.id.textViewFilterRowFilter);
        ImageView imageViewCheck = view.findViewById(R.id.imageViewCheckRowFilter);
        StoryFilter filter = filtersList.get(position);
        textViewFilter.setText(filter.getFilter());
        if(filter.isSelected()){
            imageViewCheck.setVisibility(View.VISIBLE);
        }else{
            imageViewCheck.setVisibility(View.GONE);
        }
        return view;
    }
}
