/*
 * Fragment that hosts an ExpandableListView, either one built in code with a progress frame and an
 * empty-text view, or one found in a subclass's own layout. ensureList binds the fields to the
 * current view on first use, routes the three click listeners to overridable hooks, and applies
 * any adapter set before the view existed. setListShown switches between the progress frame and
 * the list frame, with an optional fade. onDestroyView drops the view references and the pending
 * focus post but keeps the adapter, so the next view receives it again.
 */
package app.res;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ExpandableListFragment extends Fragment {
    /**
     * Created with the looper of the constructing thread; it is used only to post the focus
     * request after the list is bound.
     */
    private final Handler handler = new Handler();

    /**
     * Posted from ensureList so the focus request runs after the current pass. It is removed in
     * onDestroyView because list is set to null there, and a later run would dereference null.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            ExpandableListView list = ExpandableListFragment.this.list;
            list.focusableViewAvailable(list);
        }
    };

    /**
     * Forwards to onChildClick2, whose return value tells the list whether the click was consumed;
     * the default false leaves the list's normal handling in place.
     */
    private final ExpandableListView.OnChildClickListener onChildClickListener =
            new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(
                        ExpandableListView parent,
                        View v,
                        int groupPosition,
                        int childPosition,
                        long id
                ) {
                    Log.d("ExpandableListFragment", "onChildClick");
                    return onChildClick2(parent, v, groupPosition, childPosition, id);
                }
            };

    /**
     * Forwards group-header clicks; when onGroupClick2 returns false, the list can still expand or
     * collapse the group itself.
     */
    private final ExpandableListView.OnGroupClickListener onGroupClickListener =
            new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(
                        ExpandableListView parent,
                        View v,
                        int groupPosition,
                        long id
                ) {
                    Log.d("ExpandableListFragment", "onGroupClick");
                    return onGroupClick2(parent, v, groupPosition, id);
                }
            };

    /**
     * The cast to ExpandableListView holds because this listener is only ever installed on list in
     * ensureList.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Log.d("ExpandableListFragment", "AdapterView.OnItemClickListener: onItemClick");
            onListItemClick((ExpandableListView) parent, v, position, id);
        }
    };

    /**
     * Kept across view recreation. When it is set before a view exists, it waits here until
     * ensureList applies it.
     */
    ExpandableListAdapter adapter;
    View emptyView;
    TextView emptyTextView;
    ExpandableListView list;
    View progressContainer;
    View listContainer;
    /**
     * Applied to the built-in text view in ensureList, which then becomes the list's empty view;
     * while it is null, no empty view is attached there.
     */
    CharSequence emptyText;
    /**
     * True while the list frame is the visible one. setListShown compares against it, so a
     * repeated call with the same state does nothing.
     */
    boolean listShown;

    /**
     * Binds the fields once per view. The early return makes every later call cheap, and
     * onDestroyView resets list to null so the next view is bound afresh.
     */
    private void ensureList() {
        if (this.list != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        } else if (root instanceof ExpandableListView) {
            this.list = (ExpandableListView) root;
        } else {
            // 16711681..16711683 are the ids given to the empty text, progress and list container views in onCreateView
            this.emptyTextView = root.findViewById(16711681);
            if (this.emptyTextView == null) {
                // Only a layout without the built-in text view is searched for a standard empty
                // view.
                this.emptyView = root.findViewById(android.R.id.empty);
            } else {
                // Hidden for now; once the list adopts it as its empty view, the list toggles its
                // visibility according to the item count.
                this.emptyTextView.setVisibility(View.GONE);
            }
            this.progressContainer = root.findViewById(16711682);
            this.listContainer = root.findViewById(16711683);
            View rawListView = root.findViewById(android.R.id.list);
            // A missing list and a list of the wrong class raise different messages, which tells
            // the layout author which problem applies.
            if (!(rawListView instanceof ExpandableListView)) {
                if (rawListView == null) {
                    throw new RuntimeException("Your content must have a ExpandableListView whose id attribute is 'android.R.id.list'");
                } else {
                    throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
                }
            } else {
                this.list = (ExpandableListView) rawListView;
                if (this.emptyView != null) {
                    this.list.setEmptyView(this.emptyView);
                } else if (this.emptyText != null) {
                    this.emptyTextView.setText(this.emptyText);
                    ExpandableListView expandableListView = this.list;
                    TextView textView = this.emptyTextView;
                    expandableListView.setEmptyView(textView);
                }
            }
        }

        // Set before the adapter step. With an adapter, the list frame is already visible. Without
        // one, setListShown(false, false) needs a changed state to switch to the progress frame.
        this.listShown = true;
        this.list.setOnItemClickListener(this.onItemClickListener);
        this.list.setOnGroupClickListener(this.onGroupClickListener);
        this.list.setOnChildClickListener(this.onChildClickListener);
        if (this.adapter != null) {
            // The field is cleared and the adapter passed back through setListAdapter, so it
            // reaches the freshly bound list; since listShown is already true, this does not
            // switch frames.
            ExpandableListAdapter adapter = this.adapter;
            this.adapter = null;
            this.setListAdapter(adapter);
        } else if (this.progressContainer != null) {
            this.setListShown(false, false);
        }
        this.handler.post(this.focusRunnable);
    }

    /**
     * Needs the built-in layout, because only that layout supplies progressContainer. Example:
     * with listShown false, calling (true, true) fades the progress frame out and the list in,
     * then sets them GONE and VISIBLE; a second call with true changes nothing.
     */
    private void setListShown(boolean shown, boolean animate) {
        this.ensureList();
        if (this.progressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        } else if (this.listShown != shown) {
            this.listShown = shown;
            if (shown) {
                if (animate) {
                    this.progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
                    this.listContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
                } else {
                    // Without animation, any running fade is cleared so it cannot interfere with
                    // the visibility set below.
                    this.progressContainer.clearAnimation();
                    this.listContainer.clearAnimation();
                }

                this.progressContainer.setVisibility(View.GONE);
                this.listContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    this.progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
                    this.listContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
                } else {
                    this.progressContainer.clearAnimation();
                    this.listContainer.clearAnimation();
                }

                this.progressContainer.setVisibility(View.VISIBLE);
                this.listContainer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the default layout in code: a FrameLayout stacking a hidden, centered progress
        // frame and a list frame that holds the empty text view and the list, each filling its
        // parent (-1 is MATCH_PARENT, -2 WRAP_CONTENT).
        Context context = this.getActivity();
        FrameLayout root = new FrameLayout(context);

        LinearLayout pframe = new LinearLayout(context);
        pframe.setId(16711682);
        pframe.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; ensureList shows it only when no adapter has been set.
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        pframe.addView(progressBar, new FrameLayout.LayoutParams(-2, -2));
        root.addView(pframe, new FrameLayout.LayoutParams(-1, -1));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(16711683);
        TextView tv = new TextView(this.getActivity());
        tv.setId(16711681);
        tv.setGravity(Gravity.CENTER);
        lframe.addView(tv, new FrameLayout.LayoutParams(-1, -1));
        ExpandableListView lv;
        lv = new ExpandableListView(this.getActivity());
        // ensureList looks up this id, so a subclass layout must give its list the same id.
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(false);
        lframe.addView(lv, new FrameLayout.LayoutParams(-1, -1));
        root.addView(lframe, new FrameLayout.LayoutParams(-1, -1));

        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    @Override
    public void onDestroyView() {
        // The pending focus post is dropped before the list reference is cleared.
        this.handler.removeCallbacks(this.focusRunnable);
        // The view references are cleared so that ensureList binds to the next view; the adapter
        // is kept and applied again at that point.
        this.list = null;
        this.listShown = false;
        this.listContainer = null;
        this.progressContainer = null;
        this.emptyView = null;
        this.emptyTextView = null;
        super.onDestroyView();
    }

    public ExpandableListView getListView() {
        this.ensureList();
        return this.list;
    }

    /**
     * Returns the group of the first visible row, not a selection. A flat position below 1 gives
     * group 0 directly; otherwise the flat position is converted to a packed position and its
     * group is read. Example: with group 0 expanded to three children, first visible flat position
     * 4 gives group 1.
     */
    public int getSelectedItemPosition() {
        this.ensureList();
        int po = this.getFirstVisiblePosition();
        if (po < 1) {
            return 0;
        } else {
            ExpandableListView listView = this.list;
            long packpo = listView.getExpandableListPosition(po);
            int grpos = ExpandableListView.getPackedPositionGroup(packpo);
            return grpos;
        }
    }

    public int getFirstVisiblePosition() {
        this.ensureList();
        ExpandableListView lv = this.list;
        return lv.getFirstVisiblePosition();
    }

    /**
     * Binding right after creation makes a layout without a list fail at once instead of at first
     * use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.ensureList();
    }

    /**
     * Hook for child clicks; an override that returns true marks the click as handled.
     */
    public boolean onChildClick2(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    public boolean onGroupClick2(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Hook for plain item clicks; it does nothing by default.
     */
    public void onListItemClick(ExpandableListView elv, View view, int position, long id) {
    }

    /**
     * Before a view exists, only the field is set. Once the list exists, the first adapter given
     * while the progress frame shows switches to the list, fading only if the view is attached to
     * a window (non-null window token); later adapters just replace the data.
     */
    public void setListAdapter(ExpandableListAdapter adapter) {
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (this.list != null) {
            this.list.setAdapter(adapter);
            if (!this.listShown && !hadAdapter) {
                this.setListShown(true, this.getView().getWindowToken() != null);
            }
        }

    }

    /**
     * Goes through ensureList so the list is bound first, or an exception is thrown if no view
     * exists yet.
     */
    public void setSelectedGroup(int groupPosition) {
        this.ensureList();
        this.list.setSelectedGroup(groupPosition);
    }
}
