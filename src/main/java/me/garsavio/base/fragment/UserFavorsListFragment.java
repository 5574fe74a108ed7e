/*
 * Adds favorites behavior on top of RemoteDataList2Fragment: pull-refresh and load-more follow the
 * user's login state, a click opens an item and a confirmed long press removes it. Subclasses
 * supply viewFavoredItem and deleteFavoredItem, and removal also updates mDataArray and the list's
 * current adapter locally.
 */
package me.garsavio.base.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.matdoctor.R;
import me.garsavio.model.datamanager.UserFavorManager40;
import me.garsavio.model.user.User;
import me.garsavio.widget.widget.ListStatus;

public abstract class UserFavorsListFragment<T> extends RemoteDataList2Fragment {
    @Override
    protected void initView(View root) {
        super.initView(root);
        // The divider height and drawable come from resources and are applied after the base class
        // has set up the list.
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.bkg_stroke));
        getListView().setDivider(getResources().getDrawable(R.drawable.userfavors_list_separator));
    }

    protected boolean isPullRefreshEnabled() {
        // Read by the base initView, so pull-refresh is on only if the user is logged in when the
        // view is built.
        return User.getUser(getActivity()).isLoggedIn();
    }

    protected boolean isLoadMoreEnabled() {
        // Checked on every refreshListView, so load-more follows the login state at the time each
        // page arrives.
        return User.getUser(getActivity()).isLoggedIn();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read one position before the clicked position; the long-press
                // handler uses the same offset.
                T item = (T) parent.getItemAtPosition(position - 1);
                viewFavoredItem(item);
            }
        };
    }

    /**
     * Toasts the outcome of a removal request; the item id is not used.
     */
    protected UserFavorManager40.OnOperateFavorListener getOperateFavorListener() {
        return new UserFavorManager40.OnOperateFavorListener() {
            public void onOperationFavorReturn(final String itemId, final boolean success) {
                showToast(getActivity().getString(success ? R.string.favor_remove_ok : R.string.favor_remove_failed));
            }
        };
    }

    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog's confirm handler removes the row that was
                // long-pressed.
                final T item = (T) parent.getItemAtPosition(position - 1);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.favor_remove_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteFavoredItem(item);
                                // The row is removed locally right after deleteFavoredItem is
                                // called, without waiting for any result from it.
                                mDataArray.remove(item);
                                G7BaseAdapter adapter = (G7BaseAdapter) getListView().getAdapter();
                                // The remaining rows are added to the adapter currently set on the
                                // list as a group titled for no load-more.
                                adapter.addGroup(mDataArray, getListTitle(false));
                                if (mDataArray.size() > 0) {
                                    setListStatus(ListStatus.STATE_IDLE);
                                } else {
                                    setListStatus(ListStatus.STATE_EMPTY, R.string.no_content);
                                }
                                adapter.notifyDataSetChanged();
                                getListView().requestLayout();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }

        };
    }

    protected abstract void viewFavoredItem(T item);

    protected abstract void deleteFavoredItem(T item);
}
