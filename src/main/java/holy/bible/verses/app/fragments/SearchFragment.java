/*
 * Shows the verses whose text contains a typed query as a scrolling list, with the matching part
 * coloured. The host activity calls search(), which starts a background Search task against the
 * local database. When the task finishes, it replaces searchedVerses and refreshes the adapter,
 * whose rows read from that list and from searchQuery. Favourite toggles are written to the
 * database at once and also recorded in the public changedIds and changedIdsData lists, which are
 * cleared each time the view is created. Scrolling or touching the list hides the keyboard through
 * MainActivity, so the fragment must be hosted by that activity.
 */
package holy.bible.verses.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.VerseDetailsActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.SpeakService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {

    ProgressBar pBar;
    ImageView ivScrollUp;
    RecyclerView rvSearch;
    MyAdapter searchAdapter;
    /**
     * Rows the adapter shows, each a column-to-value map from the search query plus "bookName". A
     * finished search replaces the list as a whole, and an empty query clears it.
     */
    List<HashMap<String, String>> searchedVerses = new ArrayList<>();
    /**
     * Last non-empty query with apostrophes removed. onBindViewHolder uses it to find the span to
     * colour, so it is set before a search can fill any rows.
     */
    String searchQuery;
    View v;
    DBHandler db;
    Prefs prefs;
    /**
     * The current background search, kept so that a newer query can cancel it while it is still
     * running.
     */
    Search search;

    /**
     * Holds the ids of verses whose favourite flag was toggled here, each id added once.
     * changedIdsData holds one matching map per id with "id" and the latest "fav" value.
     */
    public ArrayList<String> changedIds = new ArrayList<>();
    public ArrayList<HashMap<String, String>> changedIdsData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_search, container, false);
        // Cleared on each view creation, so the toggle record covers only the current view's
        // lifetime.
        changedIds.clear();
        changedIdsData.clear();
        db = new DBHandler(getActivity(), Config.DB_NAME, Config.DB_VERSION);
        prefs = new Prefs(getActivity());

        pBar = v.findViewById(R.id.pBar);
        ivScrollUp = v.findViewById(R.id.ivScrollUp);

        rvSearch = v.findViewById(R.id.rvSearch);
        rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchAdapter = new MyAdapter();
        rvSearch.setAdapter(searchAdapter);

        rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true when the list is not at its top, so the
                // scroll-up button shows only when there is something above to go back to.
                if (rvSearch.canScrollVertically(-1)) {
                    ivScrollUp.setVisibility(View.VISIBLE);
                } else {
                    ivScrollUp.setVisibility(View.INVISIBLE);
                }
                // dy is zero when RecyclerView reports a scroll after layout, so only actual
                // vertical movement hides the keyboard.
                if (dy != 0)
                    ((MainActivity) getActivity()).hideKeyboard();
            }
        });

        rvSearch.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((MainActivity) getActivity()).hideKeyboard();
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and its rows
            // still receive clicks.
            return false;
        });

        ivScrollUp.setOnClickListener(this);
        return v;
    }

    public void search(String query)
    {
        // The query ends up inside a single-quoted LIKE pattern in Search, so apostrophes are
        // stripped. For example, "god's" is searched as "gods".
        if(query.contains("'")){
            query = query.replace("'","");
        }

        // For an empty query, any running search is stopped and the list is emptied instead of
        // starting a new search.
        if(query.equals(""))
        {
            if(search!=null && search.getStatus()== AsyncTask.Status.RUNNING)
                search.cancel(true);
            if(pBar!=null) pBar.setVisibility(View.GONE);
            searchedVerses.clear();
            if(searchAdapter!=null) searchAdapter.notifyDataSetChanged();
        }
        else
        {
            this.searchQuery = query;
            // A still-running older search is cancelled so that its result cannot overwrite the
            // newer one. A cancelled AsyncTask does not reach onPostExecute.
            if(search!=null && search.getStatus()== AsyncTask.Status.RUNNING)
                search.cancel(true);
            search = new Search();
            search.execute(query);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivScrollUp)
            rvSearch.smoothScrollToPosition(0);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * One span instance serves every row. Each bind attaches it to a fresh SpannableString.
         */
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.blue));

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_verse, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.ViewHolder holder, int position) {
            holder.layoutVerse.setVisibility(View.VISIBLE);

            // The display text is "verseNum. verse", so match offsets include the number prefix.
            // For example, verseNum 12 adds "12. " before the verse.
            String verseText = searchedVerses.get(position).get(K.DB.verses.verseNum) + ". " + searchedVerses.get(position).get(K.DB.verses.verse);
            Spannable spannable = new SpannableString(verseText);
            // Finds the first case-insensitive occurrence. For example, query "Love" in "12. A
            // loved" gives start 6 and end 10.
            int start = verseText.toLowerCase().indexOf(searchQuery.toLowerCase());
            int end = start+searchQuery.length();
            // With no match the first query-length characters are coloured instead, at most the
            // whole text when the query is longer than it.
            if(start<0) {end = searchQuery.length();start=0;}
            if(end<0) end=0;
            if(end>verseText.length()) end=verseText.length();
            spannable.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvVerse.setText(spannable);
            holder.tvBook.setText(searchedVerses.get(position).get("bookName"));
            holder.tvChapter.setText(getString(R.string.chapter) + " " + searchedVerses.get(position).get(K.DB.verses.chapter));

            // The favourite flag is stored as the string "1" or "0". Any value other than "1"
            // shows the empty icon.
            if (searchedVerses.get(position).get(K.DB.verses.favorite).equals("1"))
                holder.ivFavorite.setImageResource(R.drawable.favorites_filled);
            else
                holder.ivFavorite.setImageResource(R.drawable.favorites);

            // Each listener captures the position at bind time. favorite() refreshes the whole
            // list, which rebinds these listeners.
            holder.ivSpeaker.setOnClickListener(view -> speak(position));
            holder.ivFavorite.setOnClickListener(view -> favorite(position));
            holder.ivShare.setOnClickListener(view -> K.shareVerse(getContext(), searchedVerses.get(position).get(K.DB.verses.verse), searchedVerses.get(position).get("bookName"), searchedVerses.get(position).get(K.DB.verses.chapter), searchedVerses.get(position).get(K.DB.verses.verseNum)));
            holder.rlVerse.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), VerseDetailsActivity.class);
                // HashMap is Serializable, so the whole row map travels in the "verse" extra.
                intent.putExtra("verse",searchedVerses.get(position));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return  searchedVerses.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View layoutVerse;
            RelativeLayout rlVerse;
            ImageView ivSpeaker, ivFavorite, ivShare;
            TextView tvVerse, tvBook, tvChapter;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                layoutVerse = itemView.findViewById(R.id.layoutVerse);
                rlVerse = layoutVerse.findViewById(R.id.rlVerse);
                ivSpeaker = layoutVerse.findViewById(R.id.ivSpeak);
                ivFavorite = layoutVerse.findViewById(R.id.ivFavorite);
                ivShare = layoutVerse.findViewById(R.id.ivShare);
                tvBook = layoutVerse.findViewById(R.id.tvBook);
                tvChapter = layoutVerse.findViewById(R.id.tvChapter);
                tvVerse = layoutVerse.findViewById(R.id.tvVerse);

                // Book and chapter are made visible here because search results can come from any
                // book and chapter.
                tvChapter.setVisibility(View.VISIBLE);
                tvBook.setVisibility(View.VISIBLE);
                // Inter-word justification exists only from API 26 (O), so older devices keep the
                // default alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tvVerse.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }
            }
        }

        /**
         * Flips the row's flag: "1" becomes "0", and anything else becomes "1". The new value is
         * recorded in changedIds and changedIdsData, written to the verses table and copied into
         * the row map, so the rebind shows the new icon. Toggling the same verse twice updates its
         * existing entry, leaving "fav" back at its first value.
         */
        void favorite(int position){
            String value = "1"; //fav value
            if (searchedVerses.get(position).get(K.DB.verses.favorite).equals("1"))
                value = "0";

            if (changedIds.contains(searchedVerses.get(position).get(K.DB.verses.id)))
            {
                // This is a linear scan, and only the first entry whose "id" matches is updated.
                for (int i = 0; i < changedIdsData.size(); i++) {
                    HashMap<String, String> cData = changedIdsData.get(i);
                    if (cData.get("id").equals(searchedVerses.get(position).get(K.DB.verses.id))) {
                        cData.put("fav", value);
                        changedIdsData.set(i, cData);
                        break;
                    }
                }
            } else {
                changedIds.add(searchedVerses.get(position).get(K.DB.verses.id));
                HashMap<String, String> cData = new HashMap<>();
                cData.put("id", searchedVerses.get(position).get(K.DB.verses.id));
                cData.put("fav", value);
                changedIdsData.add(cData);
            }

            db.executeQuery("UPDATE " + K.DB.verses_name + " SET favorite = " + value + " WHERE id = " + searchedVerses.get(position).get(K.DB.verses.id));
            searchedVerses.get(position).put(K.DB.verses.favorite, value);
            searchAdapter.notifyDataSetChanged();
        }

        /**
         * Stops any running SpeakService instance first, then starts the service with this row's
         * verse text as the "text" extra.
         */
        void speak(int position){

            if(SpeakService.instance != null)
            {
                SpeakService.die();
            }

            Intent serviceIntent = new Intent(getActivity(), SpeakService.class);
            serviceIntent.putExtra("text", searchedVerses.get(position).get(K.DB.verses.verse));
            getActivity().startService(serviceIntent);
        }
    }


    /**
     * Loads all verses whose text contains the query, joined with their book name; results replace
     * searchedVerses wholesale on the main thread, unless the task was cancelled.
     */
    class Search extends AsyncTask<String, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute. AsyncTask orders these
         * calls, so the main thread sees the finished list.
         */
        List<HashMap<String, String>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the query starts, so the progress bar is
            // visible while searching.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // Joins verses to books on bookId and matches the verse column with LIKE
                // '%query%'. In SQLite, LIKE ignores case for ASCII letters.
                result = db.runQueryGetResult("SELECT " + K.DB.books_name + ".name as bookName, " + K.DB.verses_name + ".id, " + K.DB.verses_name + ".chapter, " + K.DB.verses_name + ".verseNum, " + K.DB.verses_name + "." + K.DB.verses.verse + ", " + K.DB.verses_name + ".favorite FROM " + K.DB.verses_name + " INNER JOIN " + K.DB.books_name + " ON " + K.DB.verses_name+ ".bookId = " + K.DB.books_name+ ".id WHERE " + K.DB.verses.verse + " LIKE '%" + strings[0] + "%'", 6);
            }
            catch (Exception e){ e.printStackTrace(); }
            // A failed query leaves result null. An empty list is used instead, so the screen
            // shows no rows.
            if (result == null) {
                result = new ArrayList<>();
            }

            Log.i("TAG", "len: " +  result.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The task's list replaces the field outright, and the adapter then reads this new
            // list.
            searchedVerses = result;
            pBar.setVisibility(View.GONE);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
