/*
 * Lists the people stored under one user's Readers or Readings subcollection, newest readTime
 * first, lets the viewer filter that list by typed text, and opens a tapped person's profile.
 * onCreate reads the type and userId extras, builds the adapter on the shared readerList and calls
 * getUsers once. Typing feeds a debounce that hands the text to the adapter's filter, and row taps
 * arrive as EventBus events handled on the main thread between onCreate and onDestroy.
 */
package lormerex.timibz.com.CommunityStories;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.ReadersAdapter;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.eventbus.EventBusReaderClick;
import lormerex.timibz.com.Profile.ProfileActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.ValidUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadersActivity extends AppCompatActivity implements TextWatcher {

    private ImageView imageViewBack;
    private TextView textViewTitle;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Passed to the adapter, which reads it directly, so getUsers only appends and notifies.
     */
    private List<Reader> readerList = new ArrayList<>();
    private ReadersAdapter readersAdapter;
    /**
     * type is both the title text and the subcollection switch; userId names the Users document
     * whose subcollection is read.
     */
    private String type, userId;
    private FirebaseFirestore firebaseFirestore;
    private EditText editTextSearch;

    long delay = 1000; // 1 seconds after user stops typing
    /**
     * Time of the latest afterTextChanged call in epoch milliseconds, read by
     * input_finish_checker.
     */
    long last_text_edit = 0;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readers);

        EventBus.getDefault().register(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            userId = getIntent().getStringExtra("userId");
        }

        imageViewBack = findViewById(R.id.back);
        textViewTitle = findViewById(R.id.textViewReaders);
        recyclerView = findViewById(R.id.recyclerViewReaders);
        progressBar = findViewById(R.id.progressBarReaders);
        editTextSearch = findViewById(R.id.editTextSearchReader);

        textViewTitle.setText(type);

        firebaseFirestore = FirebaseFirestore.getInstance();

        readersAdapter = new ReadersAdapter(this, ReadersActivity.this, readerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(ReadersActivity.this));
        recyclerView.setAdapter(readersAdapter);

        getUsers();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editTextSearch.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getUsers() {
        progressBar.setVisibility(View.VISIBLE);
        // Exactly Readers, matched case-sensitively, selects the Readers subcollection; any other
        // type, including a different casing, reads Readings.
        firebaseFirestore.collection("Users")
                .document(userId)
                .collection(type.equals("Readers") ? "Readers" : "Readings")
                .orderBy("readTime", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(ReadersActivity.this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressBar.setVisibility(View.GONE);
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                if (documentSnapshot != null) {
                                    Reader reader = documentSnapshot.toObject(Reader.class);
                                    readerList.add(reader);
                                    // The adapter is notified once per added document, so 20
                                    // results refresh it 20 times.
                                    readersAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(ReadersActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On a failed read the bar is hidden and the error message is shown; the
                        // list stays as it was.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ReadersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusReaderClick(EventBusReaderClick eventBusReaderClick) {
        Intent i = new Intent(this, ProfileActivity.class);
        // The position indexes the adapter's filtered list, the rows it shows.
        i.putExtra("user_id", readersAdapter.getFilterReaderList().get(eventBusReaderClick.getPosition()).getUserId());
        startActivity(i);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Cancels the check posted by the previous edit, so only the latest edit's check can run.
        handler.removeCallbacks(input_finish_checker);

    }

    @Override
    public void afterTextChanged(Editable s) {

        last_text_edit = System.currentTimeMillis();

        // Each edit posts a fresh check for delay ms later; removed copies never run, so filtering
        // happens once typing pauses.
        handler.postDelayed(input_finish_checker, delay);
    }

    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // The check passes when at least 500 ms have passed since the last edit: for an edit
            // at 10000 ms the post runs near 11000, which exceeds 10500, so the query is filtered.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                String query = editTextSearch.getText().toString();
                // The keyboard is hidden before filtering, and the text goes to the adapter's
                // filter, which keeps its own filtered list for row taps.
                ValidUtils.hideKeyboardFromActivity(ReadersActivity.this);
                readersAdapter.getFilter().filter(query);
            }
        }
    };
}
