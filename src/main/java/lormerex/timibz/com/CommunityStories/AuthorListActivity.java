/*
 * Shows a list of authors passed in through the launching intent and lets the user rename, recolor
 * or delete each one through dialogs. Edit and delete requests arrive as EventBus events that
 * carry a list position. Each one opens a dialog. On confirm, the activity changes its lists,
 * refreshes that adapter row and posts an edited or deleted event with the affected author. The
 * activity registers with the default bus in onCreate and unregisters in onDestroy, so its
 * subscriber methods only run while it is alive.
 */
package lormerex.timibz.com.CommunityStories;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.AuthorsListAdapter;
import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorDeleted;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorEdited;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteAuthorClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditAuthorClick;
import lormerex.timibz.com.R;

import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog;
import com.github.dhaval2404.colorpicker.listener.ColorListener;
import com.github.dhaval2404.colorpicker.model.ColorShape;
import com.github.dhaval2404.colorpicker.model.ColorSwatch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorListActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private RecyclerView recyclerViewAuthors;
    /**
     * Backs the adapter, and every position received in an event is an index into this list.
     */
    private List<Author> authorList = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra; deletions remove the same index here and in
     * authorList, so the two lists stay aligned.
     */
    private List<Author> oldAuthorList = new ArrayList<>();
    private AuthorsListAdapter authorsListAdapter;
    /**
     * Hold the most recently created dialog of each kind; the button listeners dismiss through
     * these fields, read at click time, so they always close the latest dialog.
     */
    private AlertDialog dialog, confirmDialog;
    /**
     * Palette filled once by getColors in onCreate and handed to the color picker as its
     * predefined colors.
     */
    private List<String> colors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_list);
        // Registration must come before any edit or delete event can be delivered; onDestroy
        // undoes it.
        EventBus.getDefault().register(AuthorListActivity.this);
        getColors();

        // Precondition: the launching intent must carry a parcelable Author list under the key
        // "authors".
        oldAuthorList = getIntent().getParcelableArrayListExtra("authors");
        // addAll copies references only, so both lists hold the same Author objects, and the edits
        // in showEditAuthorDialog change entries in oldAuthorList too.
        authorList.addAll(oldAuthorList);

        imageViewBack = findViewById(R.id.back);
        recyclerViewAuthors = findViewById(R.id.recyclerViewAuthorList);
        recyclerViewAuthors.setLayoutManager(new LinearLayoutManager(AuthorListActivity.this));
        // The adapter receives authorList itself, so each change to that list is followed by a
        // matching notifyItem call.
        authorsListAdapter= new AuthorsListAdapter(AuthorListActivity.this,authorList);
        recyclerViewAuthors.setAdapter(authorsListAdapter);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });

    }

    /**
     * MAIN mode runs the handler on the main thread, which building and showing a dialog requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDeleteAuthor(EventBusDeleteAuthorClick eventBusDeleteAuthorClick) {
        showDeleteDialog(eventBusDeleteAuthorClick.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEditAuthor(EventBusEditAuthorClick eventBusEditAuthorClick) {
        showEditAuthorDialog(eventBusEditAuthorClick.getPosition());
    }



    /**
     * This only edits the author already at position; that index must be valid
     * in authorList.
     */
    private void showEditAuthorDialog(int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AuthorListActivity.this);
        final View dialogView = LayoutInflater.from(AuthorListActivity.this).inflate(R.layout.dialog_add_author, null);
        final EditText editText=dialogView.findViewById(R.id.editTextAddAuthorDialog);
        final EditText editTextColor=dialogView.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYes = dialogView.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = dialogView.findViewById(R.id.buttonNoDialogLogout);
        final View backgroundView=dialogView.findViewById(R.id.viewBackgroundAddAuthorDialog);

        buttonYes.setText("Update");

        editText.setText(authorList.get(position).getAuthorName());
        editTextColor.setText(authorList.get(position).getColor());
        backgroundView.setBackgroundColor(Color.parseColor(authorList.get(position).getColor()));

        // Not focusable, so a tap opens the picker instead of the keyboard and the color can only
        // be set through the picker.
        editTextColor.setFocusable(false);
        editTextColor.setClickable(true);

        editTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialColorPickerDialog.Builder colorDialog = new MaterialColorPickerDialog
                        .Builder(AuthorListActivity.this,
                        getString(R.string.material_dialog_title),
                        getString(R.string.material_dialog_positive_button),
                        getString(R.string.material_dialog_negative_button),
                        new ColorListener() {
                            @Override
                            public void onColorSelected(int colorCode, String color) {
                                // The picker's string form of the color is kept as the field text
                                // and also shown on the preview view.
                                editTextColor.setText(color);
                                backgroundView.setBackgroundColor(Color.parseColor(color));
                            }
                        },
                        "#f6e58d", // Pre-selected Color
                        ColorSwatch._300,    // Default Color Swatch
                        ColorShape.CIRCLE, // Color Shape
                        colors // Predefined Colors
                );

                // Show Color Picker Dialog
                colorDialog.build().show();
            }
        });

        alertDialogBuilder.setView(dialogView);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = editText.getText().toString();
                String color = editTextColor.getText().toString();

                // Name is checked first, so with both fields empty only the name toast appears.
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(color)) {

                        // Snapshot of the author before mutation, using the list position as the
                        // second constructor argument, so receivers of the edited event can see
                        // the previous name, color and selected state.
                        Author oldAuthor=new Author(authorList.get(position).getAuthorName(),position,
                                authorList.get(position).getColor(),authorList.get(position).isSelected());

                        // Mutates the existing object in place, so the event below carries the
                        // same instance the adapter displays.
                        authorList.get(position).setAuthorName(name);
                        authorList.get(position).setColor(color);
                        authorsListAdapter.notifyItemChanged(position);

                        EventBus.getDefault().post(
                                new EventBusAuthorEdited(
                                        authorList.get(position),position, oldAuthor));

                        // The dialog stays open when validation fails, letting the user correct
                        // the input.
                        dialog.dismiss();
                    } else
                        Toast.makeText(AuthorListActivity.this, "Please select color.", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(AuthorListActivity.this, "Please enter person name.", Toast.LENGTH_SHORT).show();

            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Assigned after the listeners are attached; this still works because the listeners read
        // the field only when clicked, after create has run.
        dialog = alertDialogBuilder.create();
        dialog.show();
        // Makes the window behind the custom layout transparent; if the window is unavailable the
        // exception is swallowed and the default background remains.
        try {
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
        }
    }

    /**
     * Appends 28 hex color strings each time it is called; it runs once in onCreate, so the list
     * is not repeated.
     */
    private void getColors() {
        colors.add("#B71C1C"); //red
        colors.add("#F44336"); //red

        colors.add("#D81B60"); //pink
        colors.add("#880E4F"); //pink

        colors.add("#6A1B9A"); //purple
        colors.add("#4A148C"); //purple


        colors.add("#512DA8"); //deep purple
        colors.add("#1565C0"); //blue


        colors.add("#0288D1"); //light blue
        colors.add("#00BCD4"); // cyan


        colors.add("#00897B"); //teal
        colors.add("#2E7D32"); //green



        colors.add("#76FF03"); //light green
        colors.add("#CDDC39"); //lime


        colors.add("#FFEB3B"); //yellow
        colors.add("#FF8F00"); //amber




        colors.add("#E65100"); //organce
        colors.add("#FF9800"); //organce


        colors.add("#BF360C"); //deep organce
        colors.add("#FF5722"); //deep organce


        colors.add("#4E342E"); //brown
        colors.add("#795548"); //brown


        colors.add("#9E9E9E"); //grey
        colors.add("#546E7A"); //blue grey


        colors.add("#B0BEC5"); //blue grey
        colors.add("#E65100"); //organce

        colors.add("#FFFFFF"); //white
        colors.add("#000000"); //black
    }
    private void showDeleteDialog(int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AuthorListActivity.this);
        // Reuses the logout dialog layout, with only its title text replaced.
        final View dialogView = LayoutInflater.from(AuthorListActivity.this).inflate(R.layout.dialog_log_out, null);
        Button buttonYes = dialogView.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = dialogView.findViewById(R.id.buttonNoDialogLogout);
        TextView textViewTitle=dialogView.findViewById(R.id.textViewTitleDialogLogout);

        textViewTitle.setText("Are you sure you want to delete this author ?");
        alertDialogBuilder.setView(dialogView);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posted before removal, because afterwards this index would refer to the next
                // author or be out of range.
                EventBus.getDefault().post(
                        new EventBusAuthorDeleted(authorList.get(position)));

                // remove(int) removes by index; both lists start with the same order and lose the
                // same index on each delete, so this removes the same author from each.
                oldAuthorList.remove(position);
                authorList.remove(position);
                // Later rows shift up by one; for example, deleting position 2 of 5 makes the
                // former position 3 become 2, which later events will report.
                authorsListAdapter.notifyItemRemoved(position);
                confirmDialog.dismiss();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = alertDialogBuilder.create();
        confirmDialog.show();
        try {
            confirmDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity, so no event reaches a
        // destroyed screen.
        EventBus.getDefault().unregister(AuthorListActivity.this);
    }
}
