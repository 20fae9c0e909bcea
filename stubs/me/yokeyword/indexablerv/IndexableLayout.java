/*
 * Stand-in for IndexableRecyclerView (me.yokeyword), which no registry serves: a list sorted by the
 * first letter of each entry's index field, with a title row before each letter ('#' for the rest).
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private IndexableAdapter<IndexableEntity> adapter;
    private final List<Object> rows = new ArrayList<>();         // a String title or an Integer index
    private int compareMode;
    private boolean overlayCenter;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOverlayStyle_Center() {
        overlayCenter = true;
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        adapter = (IndexableAdapter<IndexableEntity>) indexableAdapter;
        adapter.layout = this;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return viewType == 0 ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object row = rows.get(position);
                if (row instanceof String) {
                    adapter.onBindTitleViewHolder(holder, (String) row);
                    return;
                }
                int original = (Integer) row;
                IndexableEntity entity = adapter.datas.get(original);
                adapter.onBindContentViewHolder(holder, entity);
                holder.itemView.setOnClickListener(v -> {
                    if (adapter.contentClickListener != null) {
                        adapter.contentClickListener.onItemClick(v, original, holder.getAdapterPosition(), entity);
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                return rows.get(position) instanceof String ? 0 : 1;
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        refresh();
    }

    static String indexOf(IndexableEntity entity) {
        String field = entity.getFieldIndexBy();
        char c = field == null || field.isEmpty() ? '#' : Character.toUpperCase(field.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    void refresh() {
        rows.clear();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < adapter.datas.size(); i++) {
            order.add(i);
        }
        // Letters first in order, '#' last; entries keep their order within a letter.
        Collections.sort(order, (a, b) -> {
            String x = indexOf(adapter.datas.get(a)), y = indexOf(adapter.datas.get(b));
            return x.equals(y) ? 0 : x.equals("#") ? 1 : y.equals("#") ? -1 : x.compareTo(y);
        });
        String title = null;
        for (int i : order) {
            String index = indexOf(adapter.datas.get(i));
            if (!index.equals(title)) {
                rows.add(title = index);
            }
            rows.add(i);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
