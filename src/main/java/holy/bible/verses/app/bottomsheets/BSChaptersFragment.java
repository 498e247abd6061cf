/*
 * Shows a book's chapters as a six-column grid of circles in a bottom sheet, with completed
 * chapters drawn filled. newInstance packs the chapter labels, the completed labels and the
 * selected index into the arguments, and onCreateView reads them back before building the inner
 * adapter. Tapping a circle hands its index to the host MainActivity's bookFragment and closes the
 * sheet. The adapter reads the fragment's lists and resources directly, so it only works while the
 * fragment is attached.
 */
package holy.bible.verses.app.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

import java.util.ArrayList;

public class BSChaptersFragment extends BottomSheetDialogFragment {

    View rootView;
    RecyclerView rvChapters;
    MyAdapter adapterChapters;
    int selectedChapter;

    ArrayList<String> chaptersNum = new ArrayList<>();
    /**
     * Labels here are compared by string equality against chaptersNum entries, so both lists must
     * use the same text.
     */
    ArrayList<String> completedChapters;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bottom_sheet_chapters, container, false);
        selectedChapter = getArguments().getInt("selectedChapter");
        // The labels are the entries shown in the grid, and their order defines the index passed
        // on selection.
        chaptersNum = (ArrayList<String>) getArguments().getSerializable("chaptersNum");
        completedChapters = (ArrayList<String>) getArguments().getSerializable("completedChapters");
        rvChapters = rootView.findViewById(R.id.rvChapters);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        rvChapters.setLayoutManager(gridLayoutManager);
        adapterChapters = new MyAdapter();
        rvChapters.setAdapter(adapterChapters);

        return rootView;
    }

    public static BSChaptersFragment newInstance(ArrayList<String> chaptersNum, int selectedChapter, ArrayList<String> completedChapters) {
        BSChaptersFragment fragment = new BSChaptersFragment();
        Bundle args = new Bundle();
        args.putSerializable("chaptersNum", chaptersNum);
        args.putSerializable("completedChapters", completedChapters);
        // Stored as a boxed Integer, which getInt reads back as the selected index.
        args.putSerializable("selectedChapter", selectedChapter);
        fragment.setArguments(args);
        return fragment;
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
            // Spaces become line breaks, so a label like "Chapter 5" is drawn on two lines inside
            // the circle.
            holder.tvChapterName.setText(chaptersNum.get(position).replace(" ", "\n"));
            // The outline background is set first on every bind so a recycled view that showed a
            // completed chapter is reset; the text colour is reset below.
            holder.rlChapter.setBackground(getResources().getDrawable(R.drawable.circle_stroke_black));
            // The check uses the raw label, before the line-break replacement.
            if (completedChapters.contains(chaptersNum.get(position))) {
                holder.rlChapter.setBackground(getResources().getDrawable(R.drawable.circle_stroke_filled));
                holder.tvChapterName.setTextColor(getResources().getColor(R.color.white));
            } else
                holder.tvChapterName.setTextColor(getResources().getColor(R.color.black));
            // The position captured at bind time is the zero-based chapter index passed to
            // selectChapter. The click handler is set again on each bind, so a recycled view
            // always reports its current row.
            holder.rlChapter.setOnClickListener(v -> {
                selectedChapter = position;
                notifyDataSetChanged();
                ((MainActivity) getActivity()).bookFragment.selectChapter(position);
                // Dismissing after the callback closes the sheet once the reader has moved to the
                // chosen chapter.
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return chaptersNum.size();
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
