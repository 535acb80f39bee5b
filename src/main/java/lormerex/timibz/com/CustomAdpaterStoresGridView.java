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
import lormerex.timibz.com.Models.StoryCategory;

import java.util.ArrayList;

/**
 * Category rows: the name and the image picked by the category's line index. Taps are handled by
 * the screen's RecyclerTouchListener. The rows look the same in every language, so selectedLang is
 * not needed.
 */
public class CustomAdpaterStoresGridView extends RecyclerView.Adapter<CustomAdpaterStoresGridView.CategoryViewHolder> {
    private Context appContext;
    private ArrayList<StoryCategory> categories;

    public CustomAdpaterStoresGridView(Context appContext, ArrayList<StoryCategory> categories, String selectedLang) {
        this.appContext = appContext;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appContext).inflate(R.layout.offline_row_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        StoryCategory category = categories.get(position);
        holder.categoryName.setText(category.getCategoryName());
        holder.categoryImage.setImageResource(StaticData.getButtonImage(category.getCategoryImageIndex()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView categoryImage;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            categoryImage = itemView.findViewById(R.id.categoryImage);
        }
    }
}
