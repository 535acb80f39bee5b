/*
 * Shows the documents of the Firestore collection CommunityCovers as an image grid, fetched twenty
 * at a time, and hands a tapped image's cover URL back to the caller. getImages loads the first
 * page behind the full-screen progress bar. Each later page starts after the last document
 * received, which is kept in lastVisible. The scroll listener asks for the next page when the list
 * reaches its bottom, guarded by isLoadingMore, isLastPage and isDocEmpty, which the query
 * listeners update. A click event posted on the EventBus ends the activity with the chosen URL.
 */
package lormerex.timibz.com.CommunityStories;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.GalleryAdapter;
import lormerex.timibz.com.Models.community.CommunityGallery;
import lormerex.timibz.com.Models.eventbus.EventBusGalleryImageClick;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.ItemDecorationAlbumColumns;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityGalleryActivity extends AppCompatActivity {

    private ImageView imageViewBack;

    /**
     * The adapter is built with this list, and pages are appended to it in arrival order, so click
     * positions index straight into it.
     */
    private List<CommunityGallery> galleryList = new ArrayList<>();

    private ProgressBar progressBar;

    private ConstraintLayout constraintLayoutLoadMoreStories;

    private FirebaseFirestore firebaseFirestore;

    /**
     * Cursor holding the last document of the latest non-empty page; while it is null, getImages
     * fetches the first page.
     */
    private DocumentSnapshot lastVisible;

    private RecyclerView recyclerView;

    private Task<QuerySnapshot> coversQuery;

    /**
     * Set when a page comes back empty, which stops further scroll requests.
     */
    private boolean isDocEmpty;
    /**
     * Set while a later page is in flight, so repeated onScrolled calls at the bottom send only
     * one request.
     */
    private boolean isLoadingMore;
    /**
     * Set once a page holds fewer than 20 documents, meaning the collection has nothing further to
     * give.
     */
    private boolean isLastPage;

    private GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_gallery);

        // Paired with the unregister in onDestroy, so click events reach this activity for its
        // whole life.
        EventBus.getDefault().register(this);

        imageViewBack = findViewById(R.id.back);
        progressBar = findViewById(R.id.progressBarCommunityGallery);
        recyclerView = findViewById(R.id.recyclerViewCommunityGallery);
        constraintLayoutLoadMoreStories = findViewById(R.id.constraintLayoutLoadMoreStories);

        firebaseFirestore = FirebaseFirestore.getInstance();

        galleryAdapter = new GalleryAdapter(CommunityGalleryActivity.this, galleryList);
        // GridLayoutManager extends LinearLayoutManager; the grid has three columns.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().
                getDimensionPixelSize(R.dimen.photos_list_spacing),
                getResources().getInteger(R.integer.photo_list_preview_columns)));
        recyclerView.setAdapter(galleryAdapter);

        getImages();

        imageViewBack.setOnClickListener(v -> onBackPressed());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list cannot move further down, so the
                // last row is on screen.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoadingMore) {
                        if (!isLastPage) {
                            if (!isDocEmpty) {
                                constraintLayoutLoadMoreStories.setVisibility(View.VISIBLE);
                                getImages();
                                // The result is delivered later on the main thread, so setting the
                                // flag after the call still happens before any listener can clear
                                // it.
                                isLoadingMore = true;
                            }
                        }
                    }
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusImageClick(EventBusGalleryImageClick event) {
        Intent returnIntent = new Intent();
        // Finishes with result code 1000 and the tapped item's cover URL under the extra
        // "image_url".
        returnIntent.putExtra("image_url", galleryList.get(event.getPosition()).getCoverUrl());
        setResult(1000, returnIntent);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A page request still in flight at stop lost its listener (see getImages), so ask again.
        if (isLoadingMore || progressBar.getVisibility() == View.VISIBLE) {
            getImages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getImages() {
        if (lastVisible != null) {
            // Later pages: the 20 documents after the cursor, shown behind the small load-more
            // layout rather than the main spinner.
            coversQuery = firebaseFirestore.collection("CommunityCovers")
                    .startAfter(lastVisible).limit(20).get();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            coversQuery = firebaseFirestore.collection("CommunityCovers")
                    .limit(20).get();
        }

        // The listeners are tied to this activity, so Play services drops them when the activity
        // stops and they never touch views after that; onRestart asks again for a page still due.
        coversQuery.addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                isDocEmpty = documentSnapshots.isEmpty();
                progressBar.setVisibility(View.GONE);
                constraintLayoutLoadMoreStories.setVisibility(View.GONE);

                if (!isDocEmpty) {
                    lastVisible = documentSnapshots.getDocuments().get(
                            documentSnapshots.getDocuments().size() - 1);
                    // With 45 documents, pages come back as 20, 20 and 5; only the third sets
                    // isLastPage, so scrolling stops asking.
                    isLastPage = documentSnapshots.size() < 20;
                }

                // Each document is mapped to CommunityGallery and appended, then the whole grid is
                // redrawn.
                if (documentSnapshots != null && documentSnapshots.size() > 0) {
                    for (DocumentSnapshot snapshot : documentSnapshots) {
                        CommunityGallery gallery = snapshot.toObject(CommunityGallery.class);
                        galleryList.add(gallery);
                    }
                    galleryAdapter.notifyDataSetChanged();
                }

                // The first load comes from onCreate and never sets isLoadingMore. If the first
                // page is empty, lastVisible stays null and the flag is left as it was.
                if (lastVisible != null) {
                    isLoadingMore = false;
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Clears the spinners and the guard, so the next scroll to the bottom asks again.
                progressBar.setVisibility(View.GONE);
                constraintLayoutLoadMoreStories.setVisibility(View.GONE);
                isLoadingMore = false;
                Toast.makeText(CommunityGalleryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
