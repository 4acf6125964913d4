/*
 * Base list fragment: it inflates a RecyclerView with a vertical linear layout and one adapter,
 * takes rows of strings through showRows and reports taps to onRowClicked, which subclasses
 * override. The row list is replaced whole on each update, never edited in place.
 */
package app.ui.entrypager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelmeNia.app.R;

import java.util.ArrayList;
import java.util.List;

/** A list in a RecyclerView: rows of a title and a text; a tap calls onRowClicked. */
public class RecyclerFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * The adapter is created with the fragment, so showRows can run before onCreateView and the
     * rows appear once the view attaches it.
     */
    final RowAdapter adapter = new RowAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recycler, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    void showRows(List<String[]> rows) {
        // Every row is redrawn; each array must hold at least two strings, title at index 0 and
        // summary at index 1.
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    void onRowClicked(int position) {
    }

    class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String[]> rows = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry, parent, false);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            // The position is read at tap time, not bind time, so a recycled holder reports the
            // row it shows now; during a layout change it can be -1, which is passed on unchanged.
            view.setOnClickListener(v -> onRowClicked(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(rows.get(position)[0]);
            ((TextView) holder.itemView.findViewById(R.id.summary)).setText(rows.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
