/*
 * Shows the books as a three-column grid in a bottom sheet and marks the currently selected one.
 * The book list and the selected id come from the arguments bundle that newInstance fills, and
 * onCreateView reads them back. The matching row index is handed to BooksListAdapter. Any book
 * pick is passed up through MainActivity.refreshLists, so the host activity must be a
 * MainActivity.
 */
package holy.bible.verses.app.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.adapters.BooksListAdapter;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;

public class BSBooksListFragment extends BottomSheetDialogFragment {

    View rootView;
    RecyclerView rvBooks;
    BooksListAdapter booksAdapter;
    String selectedBookId;
    ArrayList<HashMap<String, String>> bookNames = new ArrayList<>();
    /**
     * Index of the book whose id matches selectedBookId, or 0 when no row matches.
     */
    int selectedBookPos = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_books, container, false);
        // Each map is one book row, looked up by the keys in K.DB.books.
        bookNames = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("books");
        selectedBookId = getArguments().getString("selectedBookId");
        selectedBookPos = 0;
        // Linear search that stops at the first matching id. selectedBookId must be non-null
        // because equals is called on it.
        for (int i = 0; i < bookNames.size(); i++) {
            if (selectedBookId.equals(bookNames.get(i).get(K.DB.books.id))) {
                selectedBookPos = i;
                break;
            }
        }
        rvBooks = rootView.findViewById(R.id.rvBooks);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvBooks.setLayoutManager(gridLayoutManager);
        // The lambda casts the host activity, so it only works while the sheet is attached to a
        // MainActivity.
        booksAdapter = new BooksListAdapter(getActivity(), selectedBookPos, bookNames, v -> ((MainActivity) getActivity()).refreshLists());
        rvBooks.setAdapter(booksAdapter);
        // Scroll a little above the selected book so it is not at the very top
        rvBooks.scrollToPosition(selectedBookPos >= 4 ? (selectedBookPos - 3) : selectedBookPos);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With three columns, going back three positions is exactly one row, so book 10 (row 3)
        // scrolls to 7 (row 2). Positions 0 to 3 scroll to themselves.
        rvBooks.scrollToPosition(selectedBookPos >= 4 ? (selectedBookPos - 3) : selectedBookPos);
    }

    public static BSBooksListFragment newInstance(String selectedBookId, ArrayList<HashMap<String, String>> bookNames) {
        BSBooksListFragment fragment = new BSBooksListFragment();
        Bundle args = new Bundle();
        // The id is stored as a Serializable String, which getString reads back in onCreateView.
        args.putSerializable("selectedBookId", selectedBookId);
        args.putSerializable("books", bookNames);
        fragment.setArguments(args);
        return fragment;
    }
}
