/*
 * Shows one chapter of a book as a scrolling list. It loads that chapter's verse rows from the
 * local database, may insert a remove-ads prompt row, and always appends a completion row at the
 * end. The nested adapter chooses one of three row kinds by which marker key a row map holds. It
 * then binds verse actions (speak, favorite, share, open details), the purchase prompt, or the
 * complete and next-chapter controls. The scroll position lives in Config.VerseScrollPos, is saved
 * to Prefs when scrolling stops, and is restored only for the chapter matching selected_chapter +
 * 1. Favorite changes are written to the database here and also arrive from the host activity's
 * book fragment, and both update the shared verses list in place.
 */
package holy.bible.verses.app.fragments;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.VerseDetailsActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.ICallback;
import holy.bible.verses.app.services.SpeakService;

import java.util.HashMap;
import java.util.List;

public class ChapterFragment extends Fragment implements View.OnClickListener {

    String TAG = "TAG::" + getClass().getName();
    View rootView;
    /**
     * verses is read directly by the adapter, so an index into it is an adapter position, and the
     * marker rows count as positions. progressData is only tested for emptiness.
     */
    List<HashMap<String, String>> verses, progressData;
    DBHandler db;
    Prefs prefs;
    RecyclerView rvVerse;
    LinearLayoutManager llmVerse;
    MyAdapter verseAdapter;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, both on the list itself and on each verse row.
     */
    boolean rvVersePressed;

    String bookId = "";
    /**
     * selectedChapter is compared as a zero-based index against the one-based chapterNum parsed
     * from the "chapter" argument. For example, selectedChapter 2 matches chapter "3".
     */
    int selectedChapter, chapterNum;
    ImageView ivScrollUp;
    /**
     * True when a progress row existed at creation or once completeChapter has run. The delayed
     * step in completeChapter reads it to show the chapter-complete interstitial at most once per
     * fragment.
     */
    boolean chapterCompleted;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: verses must be loaded and both marker rows added before the adapter
        // is created, because the adapter reads the list directly.
        rootView = inflater.inflate(R.layout.fragment_chapter, container, false);
        db = new DBHandler(getActivity(), Config.DB_NAME, Config.DB_VERSION);
        prefs = new Prefs(getActivity());
        // Arguments come from newInstance. Integer.parseInt throws NumberFormatException if
        // "chapter" is not a plain integer string.
        bookId = getArguments().getString("bookId");
        String chapter = getArguments().getString("chapter");
        selectedChapter = getArguments().getInt("selected_chapter");
        chapterNum = Integer.parseInt(chapter);

        //Get verses
        HashMap<String, String> versesWhere = new HashMap<>();
        versesWhere.put(K.DB.verses.bookId, bookId);
        versesWhere.put(K.DB.verses.chapter, chapter);
        // The five requested columns become the keys that the adapter, favorite() and the refresh
        // listener later read from each row map.
        verses = db.getRowsWhereWithAnd(K.DB.verses_name, new String[]{K.DB.verses.id, K.DB.verses.chapter, K.DB.verses.verseNum, K.DB.verses.verse, K.DB.verses.favorite}, versesWhere);

        //If user has not bought the remove ads products, then add the remove ads prompt inside the recycler view
        if (!Config.AdsRemoved) {
            HashMap<String, String> hmRemoveAds = new HashMap<>();
            hmRemoveAds.put("remove_ads", "true");
            // By default the prompt becomes the fourth row. For the restored chapter it is offset
            // by the saved scroll position, so it still lands three rows below the first visible
            // row. For example, VerseScrollPos 10 gives pos 13. With 8 verses the clamp below
            // turns 13 into 7, just before the last verse.
            int pos = 3;
            if (selectedChapter + 1 == chapterNum)
                pos += Config.VerseScrollPos;

            //If the specified position is greater than the size of the array,
            //Then put it before the last verse
            // Make sure this order is not broken
            if (pos >= verses.size())
                pos = verses.size() - 1;
            // The clamp and this insert run before the completion row is appended, which keeps the
            // completion row last. The billing-price callback redraws all rows because the prompt
            // reads IAP's static price fields only at bind time.
            verses.add(pos, hmRemoveAds);
            ((MainActivity) getActivity()).addOnBillingPrice(() -> verseAdapter.notifyDataSetChanged());
        }


        //Get progress data
        versesWhere = new HashMap<>();
        versesWhere.put(K.DB.progress.bookId, bookId);
        versesWhere.put(K.DB.progress.chapterId, chapter);

        //Add the chapter completion prompt
        progressData = db.getRowsWhereWithAnd(K.DB.progress_name, new String[]{K.DB.progress.bookId, K.DB.progress.chapterId, K.DB.progress.versesDone}, versesWhere);
        // The completion marker row's "completed" value is "true" when any progress row exists for
        // this book and chapter.
        HashMap<String, String> hmCompleteStatus = new HashMap<>();
        if (progressData.size() > 0) {
            chapterCompleted = true;
            hmCompleteStatus.put("completed", "true");
        } else {
            chapterCompleted = false;
            hmCompleteStatus.put("completed", "false");
        }
        // Appended after the optional prompt, so it is always the final adapter position.
        verses.add(hmCompleteStatus);

        ivScrollUp = rootView.findViewById(R.id.ivScrollUp);
        rvVerse = rootView.findViewById(R.id.rvVerse);
        llmVerse = new LinearLayoutManager(getActivity());
        rvVerse.setLayoutManager(llmVerse);
        verseAdapter = new MyAdapter();
        rvVerse.setAdapter(verseAdapter);
        // Turns off nested scrolling so the list does not pass its scroll to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(rvVerse, false);

        // The saved index is an adapter position that counts marker rows, and it is applied only
        // to the chapter the user was last reading.
        if (selectedChapter + 1 == chapterNum)
            llmVerse.scrollToPosition(Config.VerseScrollPos);

        rvVerse.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs when scrolling settles. It updates the shared in-memory value and
                    // persists it, and that value then feeds both the prompt offset and the
                    // restore step above.
                    Config.VerseScrollPos = llmVerse.findFirstVisibleItemPosition();
                    prefs.setInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
                }
            }
        });

        // Returning false leaves the event unconsumed, so RecyclerView still scrolls normally.
        rvVerse.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rvVersePressed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                rvVersePressed = false;
            }
            return false;
        });

        ivScrollUp.setOnClickListener(this);


        ((MainActivity) getActivity()).bookFragment.addOnRefreshDataListener((verseId, favorite) -> {
            // verseId and favorite are parallel lists. Each row whose id appears in verseId takes
            // the "fav" value at the same index. Marker rows have no id key, so their lookup
            // yields null.
            for (int i = 0; i < verses.size(); i++) {
                if (verseId.contains(verses.get(i).get(K.DB.verses.id))) {
                    int id = verseId.indexOf(verses.get(i).get(K.DB.verses.id));
                    verses.get(i).put(K.DB.verses.favorite, favorite.get(id).get("fav"));
                }
            }
            verseAdapter.notifyDataSetChanged();
        });


        return rootView;
    }

    /**
     * Returns 0 before the view exists. Otherwise it returns the first visible adapter position,
     * which RecyclerView reports as -1 when nothing is laid out.
     */
    public int getCurrentScrollPos() {
        if (llmVerse == null)
            return 0;

        return llmVerse.findFirstVisibleItemPosition();
    }

    @Override
    public void onClick(View v) {
        if (v == ivScrollUp)
            rvVerse.smoothScrollToPosition(0);
    }


    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Row kinds returned by getItemViewType and compared in onBindViewHolder.
         */
        int NORMAL = 0, REMOVE_ADS = 1, COMPLETE_STATUS = 2;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row kind inflates the same layout and binding switches three sub-layouts.
            // Recycled holders can come from any kind, so each branch sets the visibility of all
            // three.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_verse, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // "completed" is checked first. A row map carries only one of the two marker keys.
            if (verses.get(position).containsKey("completed"))
                return COMPLETE_STATUS;
            if (verses.get(position).containsKey("remove_ads"))
                return REMOVE_ADS;

            return NORMAL;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {


            if (getItemViewType(i) == COMPLETE_STATUS) {
                holder.layoutVerse.setVisibility(View.GONE);
                holder.layoutRemoveAds.setVisibility(View.GONE);
                holder.layoutCompleteChapter.setVisibility(View.VISIBLE);
                // For an already completed chapter, setProgress(1) shows the check animation at
                // its last frame instead of playing it.
                if (Boolean.parseBoolean(verses.get(i).get("completed"))) {
                    holder.tvComplete.setText(getContext().getString(R.string.completed));
                    holder.ivNoCheck.setVisibility(View.GONE);
                    holder.ivCheck.setVisibility(View.VISIBLE);
                    holder.ivCheck.setProgress(1);
                }


                // Listeners capture the bound position but read the flag at click time. A second
                // tap after completion therefore does not insert another progress row.
                holder.rlComplete.setOnClickListener(v -> {
                    if (!Boolean.parseBoolean(verses.get(i).get("completed")))
                        completeChapter(i, null);
                });
                // If the chapter is not yet completed, it is completed first and the advance runs
                // in the callback after completeChapter's 100 ms delay. Otherwise the advance
                // happens at once. On the last chapter the book-completed dialog is shown instead.
                holder.rlNextChapter.setOnClickListener(v -> {
                    if (!Boolean.parseBoolean(verses.get(i).get("completed")))
                        completeChapter(i, args -> {
                            if (((MainActivity) getActivity()).bookFragment.isLastChapter("" + chapterNum))
                                ((MainActivity) getActivity()).bookFragment.showBookCompletedDialog();
                            else
                                ((MainActivity) getActivity()).bookFragment.nextChapter();
                        });
                    else {
                        if (((MainActivity) getActivity()).bookFragment.isLastChapter("" + chapterNum))
                            ((MainActivity) getActivity()).bookFragment.showBookCompletedDialog();
                        else
                            ((MainActivity) getActivity()).bookFragment.nextChapter();
                    }
                });

            } else if (getItemViewType(i) == REMOVE_ADS) {
                String originalPrice = IAP.removeAdsOriginalPrice;
                String discountedPrice = IAP.removeAdsPrice;


                holder.layoutVerse.setVisibility(View.GONE);
                holder.layoutCompleteChapter.setVisibility(View.GONE);
                holder.layoutRemoveAds.setVisibility(View.VISIBLE);
                holder.tvRemoveAdsSubtitle.setText(IAP.desc);

                // A discount of 0 hides the regular price. Otherwise the original price is struck
                // through across its full length.
                if (IAP.discount == 0)
                    holder.tvRegularPrice.setVisibility(View.GONE);
                else {
                    StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                    Spannable spannable = new SpannableString(originalPrice);
                    spannable.setSpan(STRIKE_THROUGH_SPAN, 0, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvRegularPrice.setText(spannable);
                }

                // Duration text appears for any product type other than iap when it is non-empty.
                // The trial text below appears only for the sub type.
                if (IAP.productType != IAP.IAPType.iap && !IAP.subDuration.equals("")) {
                    holder.tvSubDuration.setVisibility(View.VISIBLE);
                    holder.tvSubDuration.setText(IAP.subDuration);
                } else {
                    holder.tvSubDuration.setVisibility(View.GONE);
                }

                if (IAP.productType == IAP.IAPType.sub && !IAP.trialInfo.equals("")) {
                    holder.tvTrialInfo.setVisibility(View.VISIBLE);
                    holder.tvTrialInfo.setText(IAP.trialInfo);
                } else {
                    holder.tvTrialInfo.setVisibility(View.GONE);
                }

                holder.tvOfferPrice.setText(discountedPrice);

                // Both the whole card and its button start the purchase, with "chapter_list" as
                // the source.
                holder.layoutRemoveAds.setOnClickListener(view -> ((MainActivity) getActivity()).removeAds("chapter_list"));
                holder.bRemoveAds.setOnClickListener(view -> ((MainActivity) getActivity()).removeAds("chapter_list"));
            } else {
                holder.layoutVerse.setVisibility(View.VISIBLE);
                holder.layoutRemoveAds.setVisibility(View.GONE);
                holder.layoutCompleteChapter.setVisibility(View.GONE);
                // Shows the verse number before the text, for example "3. In the beginning…".
                holder.tvVerse.setText(verses.get(i).get(K.DB.verses.verseNum) + ". " + verses.get(i).get(K.DB.verses.verse));
                // Rows without a favorite key hide the icon. A value of "1" shows the filled icon
                // and any other value shows the outline.
                if (!verses.get(i).containsKey(K.DB.verses.favorite))
                    holder.ivFavorite.setVisibility(View.GONE);
                else {
                    if (verses.get(i).get(K.DB.verses.favorite).equals("1"))
                        holder.ivFavorite.setImageResource(R.drawable.favorites_filled);
                    else
                        holder.ivFavorite.setImageResource(R.drawable.favorites);
                }
                holder.ivSpeaker.setOnClickListener(view -> speak(i));
                holder.ivFavorite.setOnClickListener(view -> favorite(i));
                holder.ivShare.setOnClickListener(view -> {
                    K.shareVerse(getContext(), verses.get(i).get(K.DB.verses.verse), Config.SelectedBookName, verses.get(i).get(K.DB.verses.chapter), verses.get(i).get(K.DB.verses.verseNum));
                });

                // The whole row map is passed as the extra, which works because HashMap is
                // Serializable.
                holder.rlVerse.setOnClickListener(v1 -> {
                    Intent intent = new Intent(getActivity(), VerseDetailsActivity.class);
                    intent.putExtra("verse", verses.get(i));
                    startActivity(intent);
                });

                holder.rlVerse.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rvVersePressed = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        rvVersePressed = false;
                    }
                    return false;
                });
            }

        }

        @Override
        public int getItemCount() {
            return verses.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            //Verses
            View layoutVerse;
            RelativeLayout rlVerse;
            TextView tvVerse;
            ImageView ivSpeaker, ivFavorite, ivShare;

            //Remove Ads
            View layoutRemoveAds;
            TextView tvRemoveAdsSubtitle, tvOfferPrice, tvRegularPrice, tvSubDuration, tvTrialInfo;
            Button bRemoveAds;

            //Complete chapter
            RelativeLayout layoutCompleteChapter, rlComplete, rlNextChapter;
            TextView tvComplete;
            ImageView ivNoCheck;

            LottieAnimationView ivCheck;

            public ViewHolder(View v) {
                super(v);
                layoutVerse = v.findViewById(R.id.layoutVerse);
                rlVerse = layoutVerse.findViewById(R.id.rlVerse);
                tvVerse = layoutVerse.findViewById(R.id.tvVerse);
                ivSpeaker = layoutVerse.findViewById(R.id.ivSpeak);
                ivFavorite = layoutVerse.findViewById(R.id.ivFavorite);
                ivShare = layoutVerse.findViewById(R.id.ivShare);

                layoutRemoveAds = v.findViewById(R.id.layoutRemoveAds);
                tvRemoveAdsSubtitle = layoutRemoveAds.findViewById(R.id.tvRemoveAdsSubtitle);
                tvOfferPrice = layoutRemoveAds.findViewById(R.id.tvOfferPrice);
                tvRegularPrice = layoutRemoveAds.findViewById(R.id.tvRegularPrice);
                tvSubDuration = layoutRemoveAds.findViewById(R.id.tvSubDuration);
                tvTrialInfo = layoutRemoveAds.findViewById(R.id.tvTrialInfo);
                bRemoveAds = layoutRemoveAds.findViewById(R.id.bRemoveAds);

                layoutCompleteChapter = v.findViewById(R.id.layoutCompleteChapter);
                rlComplete = layoutCompleteChapter.findViewById(R.id.rlCompleteChapter);
                tvComplete = layoutCompleteChapter.findViewById(R.id.tvComplete);
                rlNextChapter = layoutCompleteChapter.findViewById(R.id.rlNextChapter);
                ivNoCheck = layoutCompleteChapter.findViewById(R.id.ivNoCheck);
                ivCheck = layoutCompleteChapter.findViewById(R.id.ivCheck);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    tvVerse.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
        }

        /**
         * Marks the row at the given position as completed, stores a progress row, and animates
         * the checkmark. findViewHolderForAdapterPosition returns null when the row is not laid out,
         * and the holder is then dereferenced. This is normally reached from a click on that
         * visible row.
         */
        void completeChapter(int position, ICallback iCallback) {
            // Sets the flag on the shared row map so later clicks and rebinds see the chapter as
            // completed.
            HashMap<String, String> hm = verses.get(position);
            hm.put("completed", "true");
            verses.set(position, hm);

            ViewHolder holder = (ViewHolder) rvVerse.findViewHolderForAdapterPosition(position);

            HashMap<String, String> complete = new HashMap<>();
            complete.put(K.DB.progress.bookId, bookId);
            complete.put(K.DB.progress.chapterId, chapterNum + "");
            complete.put(K.DB.progress.versesDone, "1");
            // Stores the progress row with versesDone "1", which is the row onCreateView looks for
            // to mark the chapter completed next time.
            db.insertRow(K.DB.progress_name, complete);


            holder.tvComplete.setText(getString(R.string.completed));
            holder.ivNoCheck.setVisibility(View.GONE);

            // ivNoCheck is removed before the CHANGING transition is enabled, so the layout
            // animates the change as the check animation appears.
            holder.layoutCompleteChapter.removeView(holder.ivNoCheck);
            holder.layoutCompleteChapter.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.ivCheck.playAnimation();

            // After 100 ms the chapter is reported to the book fragment. If addCompletedChapter
            // returns false and this chapter was not already completed, an interstitial is shown.
            // The flag is then set and the optional callback, such as moving to the next chapter,
            // runs last.
            new Handler().postDelayed(() -> {
                if (!((MainActivity) getActivity()).bookFragment.addCompletedChapter("" + chapterNum)) {
                    if (!chapterCompleted)
                        ((MainActivity) getActivity()).showChapterCompleteInt();
                }
                chapterCompleted = true;

                if (iCallback != null)
                    iCallback.onCallback();
            }, 100);


            // Analytics event carrying chapter number and book id, built with an anonymous HashMap
            // subclass.
            App.sendEvent(K.Event.chapter_completed, new HashMap<String, String>() {{
                put(K.Event.Param.chapter, "" + chapterNum);
                put(K.Event.Param.book, bookId);
            }});
        }
    }


    /**
     * Any running speech service instance is stopped before a new one is started with this verse's
     * text, so only one verse is spoken at a time.
     */
    void speak(int pos) {
        if (SpeakService.instance != null)
            SpeakService.die();

        Intent simpleIntent = new Intent(getActivity(), SpeakService.class);
        simpleIntent.putExtra("text", verses.get(pos).get(K.DB.verses.verse));
        getActivity().startService(simpleIntent);
    }

    /**
     * Toggles the flag: "1" becomes "0" and any other value becomes "1". The new value is written
     * to the verses table by row id, mirrored into the row map, and all rows are redrawn.
     */
    void favorite(int pos) {
        String favStatus = verses.get(pos).get(K.DB.verses.favorite);
        String newStatus = "1";
        if (favStatus.equals("1")) {
            newStatus = "0";
        }
        db.executeQuery("UPDATE " + K.DB.verses_name + " SET favorite = " + newStatus + " WHERE id = " + verses.get(pos).get(K.DB.verses.id));
        verses.get(pos).put(K.DB.verses.favorite, newStatus);
        verseAdapter.notifyDataSetChanged();

        // favorite_verse is sent on every toggle. user_favorite_verse is sent only once, guarded
        // by a persisted Prefs flag.
        App.sendEvent(K.Event.favorite_verse);
        if (!prefs.getBoolean(Prefs.USER_FAVORITE, false)) {
            App.sendEvent(K.Event.user_favorite_verse);
            prefs.setBoolean(Prefs.USER_FAVORITE, true);
        }
    }


    // newInstance constructor for creating fragment with arguments
    public static ChapterFragment newInstance(String bookId, String chapter, int selectedChapter) {
        // The bundle keys must match those read in onCreateView. selected_chapter is the
        // zero-based index compared against the chapter number.
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putString("chapter", chapter);
        args.putInt("selected_chapter", selectedChapter);
        fragment.setArguments(args);
        return fragment;
    }

}
