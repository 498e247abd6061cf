/*
 * Shows a chapter picker as a plain Dialog rather than a bottom sheet, using the same six-column
 * grid layout, with the selected chapter highlighted. The constructor stores the labels and the
 * starting selection, and onCreate builds the grid. selectChapter lets callers move the highlight
 * from outside. A tap records the new index, forwards it to the host MainActivity's bookFragment
 * and dismisses the dialog.
 */
package holy.bible.verses.app.bottomsheets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.Prefs;

import java.util.ArrayList;

public class BSSelectChapterFragment extends Dialog {

    RecyclerView rvChapters;
    /**
     * Must be a MainActivity, since the click handler casts it to reach bookFragment.
     */
    Activity baseActivity;
    MyAdapter adapterChapters;
    /**
     * Zero-based index of the highlighted circle, and the only state that drives how each row is
     * drawn.
     */
    int selectedChapter;

    Prefs prefs;
    ArrayList<String> chapterNames;
    ArrayList<String> completedChapters;

    public BSSelectChapterFragment(@NonNull Context context, ArrayList<String> chapterNames, ArrayList<String> completedChapters, Activity activity, int selectedChapter) {
        super(context);
        prefs = new Prefs(context);
        baseActivity = activity;
        this.chapterNames = chapterNames;
        this.completedChapters = completedChapters;
        this.selectedChapter = selectedChapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_chapters);
        rvChapters = findViewById(R.id.rvChapters);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        rvChapters.setLayoutManager(gridLayoutManager);
        adapterChapters = new MyAdapter();
        rvChapters.setAdapter(adapterChapters);
    }

    /**
     * Can be called before the dialog is shown. The highlight is then simply stored, because the
     * adapter only exists after onCreate has run.
     */
    public void selectChapter(int selectedChapter) {
        this.selectedChapter = selectedChapter;
        if (adapterChapters != null) {
            adapterChapters.notifyDataSetChanged();
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_chapter, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
            holder.tvChapterName.setText(chapterNames.get(position));
            // Both branches set the background and the text colour, so a recycled view never keeps
            // a stale highlight.
            if (selectedChapter == position) {
                holder.rlChapter.setBackground(getContext().getResources().getDrawable(R.drawable.circle_stroke_filled));
                holder.tvChapterName.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                holder.rlChapter.setBackgroundColor(Color.TRANSPARENT);
                holder.tvChapterName.setTextColor(getContext().getResources().getColor(R.color.black));
            }
            // Sets the new index and redraws the grid before notifying the book view, then closes
            // the dialog.
            holder.rlChapter.setOnClickListener(v -> {
                selectedChapter = position;
                notifyDataSetChanged();
                ((MainActivity) baseActivity).bookFragment.selectChapter(position);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return chapterNames.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvChapterName;
            RelativeLayout rlChapter;

            public ViewHolder(View itemView) {
                super(itemView);

                rlChapter = itemView.findViewById(R.id.rlChapter);
                tvChapterName = itemView.findViewById(R.id.tvChapter);
            }
        }
    }
}
