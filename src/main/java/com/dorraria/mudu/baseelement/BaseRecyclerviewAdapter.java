/*
 * Provides a generic RecyclerView adapter base that holds an ArrayList of items and shows one
 * placeholder row in place of data. The placeholder is the net-error layout when the list is null
 * and the empty layout when it is empty, optionally after a header row. getItemCount computes the
 * row count and, as a side effect, sets isEmpty and isNetError. getItem, getItemViewType and
 * onBindViewHolder then read those flags, so they are current only after RecyclerView has asked
 * for the count. refresh, remove and upDataList change mList and then call notifyDataSetChanged to
 * run that cycle again.
 */
package com.dorraria.mudu.baseelement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.R;
import com.dorraria.mudu.utils.DeviceInfoUtil;

import java.util.ArrayList;

public abstract class BaseRecyclerviewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Highest position that has already run the enter animation; -1 means none, and upDataList
     * resets it so rows animate again after a reload.
     */
    protected int lastAnimatedPosition = -1;
    /**
     * Only positions below ANIMATED_ITEMS_COUNT - 1 animate; nothing here assigns it, so it stays
     * 0 and no row animates unless a subclass sets it.
     */
    protected int ANIMATED_ITEMS_COUNT;
    protected boolean isAnim;
    /**
     * Written by getItemCount on each call and by setIsNetError; getItem, getItemViewType and
     * onBindViewHolder decide placeholder handling from these two flags.
     */
    protected boolean isEmpty;
    protected boolean isNetError;
    /**
     * A layout id of 0 or below turns that placeholder off: getItemCount then gives no placeholder
     * row and onCreateViewHolder inflates nothing for it.
     */
    private int emptyLayoutId;
    private int netErrorLayoutId;
    private int emptyDataMsg;
    private boolean hasHeader = false;
    /**
     * Negative so they stay apart from the default view type 0 that getItemViewType falls back to.
     */
    private final int VIEWTYPE_EMPTY = -1;
    private final int VIEWTYPE_NETERROR = -2;
    /**
     * While true getItemCount returns 0, so no rows show, not even a placeholder; refresh sets it
     * back to false.
     */
    public boolean firstLoad = false;
    /**
     * 全局上下文
     */
    protected Context mcontext;
    /**
     * 列表数据
     */
    protected ArrayList<T> mList;
    /**
     * 单击和长按事件监听器
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * 创建BaseRecyclerviewAdapter
     */
    public BaseRecyclerviewAdapter(ArrayList<T> list, Context context) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show after the
        // next notify.
        this.mList = list;
        this.mcontext = context;
        // 没有初始数据时视为首次加载，此时不显示任何条目
        if (mList == null || mList.size() == 0) {
            firstLoad = true;
        }
    }

    public void setIsAnim(boolean anim) {
        this.isAnim = anim;
    }

    /**
     * The value holds only until the next getItemCount call, which derives it again from mList and
     * netErrorLayoutId.
     */
    public void setIsNetError(boolean isError) {
        this.isNetError = isError;
    }

    public void setEmptyAndErrorLayoutId(int emptyLayoutId, int errorLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
        this.netErrorLayoutId = errorLayoutId;
    }

    /**
     * 设置是否有header
     */
    public void setHasHeader(boolean hasHead) {
        this.hasHeader = hasHead;
    }

    public void setEmptyDataMessage(int msg) {
        this.emptyDataMsg = msg;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        this.firstLoad = isFirstLoad;
    }

    /**
     * setOnRecyclerViewListener
     * 设置列表点击监听器
     *
     * @param onRecyclerViewListener OnRecyclerViewListener
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Replaces the list reference without notifying; upDataList or another notify is needed before
     * the rows change.
     */
    public void setData(ArrayList<T> data) {
        this.mList = data;
    }

    /**
     * getItem
     * 返回指定位置的数据
     *
     * @param position 索引
     * @return item
     */
    public T getItem(int position) {
        T item = null;
        // Outside empty/error state the position indexes mList directly; in those states only the
        // header at position 0 of a non-empty list maps to a data element, every other position
        // gives null.
        if (!isEmpty && !isNetError) {
            if (mList != null) {
                item = mList.get(position);
            }
        } else {
            if (hasHeader && position == 0 && mList.size() > 0) {
                item = mList.get(position);
            }
        }
        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Runs before the flag check, so placeholder rows take part in the enter animation as
        // well.
        if (isAnim) {
            runEnterAnimation(holder.itemView, position);
        }
        // Listeners go only on data rows; each captures the position it was bound at and is
        // replaced on the next rebind.
        if (!isEmpty && !isNetError) {
            if (onRecyclerViewListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRecyclerViewListener.onItemClick(v, position);
                    }
                });
            }
            if (onRecyclerViewListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(v, position) : false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In error state every position gets the error type; in empty state with a header only
        // position 1 does, so position 0 falls through to the default type for the subclass's
        // header, unless the list is empty and holds no header either.
        if (isNetError) {
            return VIEWTYPE_NETERROR;
        } else if (isEmpty) {
            if (hasHeader) {
                // Example: a header with a one-element list gives getItemCount 2 and isEmpty true;
                // position 0 keeps the default type, position 1 gets VIEWTYPE_EMPTY.
                if (position == 1 || mList.size() == 0) {
                    return VIEWTYPE_EMPTY;
                }
            } else {
                return VIEWTYPE_EMPTY;
            }
        }
        return super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (VIEWTYPE_NETERROR == viewType && netErrorLayoutId > 0) {
            // attachToRoot is false because RecyclerView adds item views to itself; the parent is
            // passed only for layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(netErrorLayoutId, parent, false);
            viewHolder = new NetErrorViewHolder(view);
        } else if (VIEWTYPE_EMPTY == viewType && emptyLayoutId > 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false);
            viewHolder = new EmptyViewHolder(view);
        }
        return viewHolder;
    }

    public void upDataList() {
        // Reset before the full rebind so the rows shown after it can animate again.
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example of the cases below: null list gives 1 error row, empty list 1 empty row, a list
        // of 5 gives 5; each placeholder case gives 0 rows when its layout id is not above 0.
        int size = 0;
        if (!firstLoad) {
            if (mList == null) {
                isEmpty = false;
                if (netErrorLayoutId > 0) {
                    isNetError = true;
                    size = 1;
                } else {
                    isNetError = false;
                }
            } else if (mList.size() == 0) {
                isNetError = false;
                if (emptyLayoutId > 0) {
                    isEmpty = true;
                    size = 1;
                } else {
                    isEmpty = false;
                }
            } else {
                isNetError = false;
                if (hasHeader) {
                    // With a header, one element means only the header is present. With an empty
                    // layout the count is 2, header at 0 and empty row at 1; without one it is 1,
                    // the header alone.
                    if (mList.size() == 1) {
                        if (emptyLayoutId > 0) {
                            isEmpty = true;
                            size = 2;
                        } else {
                            isEmpty = false;
                            size = 1;
                        }
                    } else {
                        isEmpty = false;
                        size = mList.size();
                    }
                } else {
                    isEmpty = false;
                    size = mList.size();
                }
            }
        }
        return size;
    }


    /**
     * Animates each position at most once until upDataList resets lastAnimatedPosition, and only
     * below ANIMATED_ITEMS_COUNT - 1: a count of 6 covers positions 0 to 4. The view starts a
     * screen height down and slides up over 700 ms after 100 ms per position, so position 3 waits
     * 300 ms.
     */
    private void runEnterAnimation(View view, int position) {
        if (position < ANIMATED_ITEMS_COUNT - 1 && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(DeviceInfoUtil.getScreenHeight(mcontext));
            view.animate()
                    .translationY(0)
                    .setStartDelay(100 * position)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    /**
     * 刷新数据
     *
     * @param list
     * @param append 是否增加在后面
     *               如果是增加在后面，list为null表示没了
     *               如果不是增加在后面，list为null表示清空
     */
    public void refresh(ArrayList<T> list, boolean append) {
        // Clearing firstLoad lets getItemCount report rows again from here on.
        firstLoad = false;
        if (!append) {
            if (mList != null) {
                // The list is cleared in place, so a list handed in through the constructor or
                // setData is emptied as well.
                mList.clear();
            }
        }
        if (list != null) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            // Shows only when rows were already loaded and the new page is empty, that is an
            // append that brought nothing; after a non-append clear mList is empty, so no toast.
            if (mList.size() > 0 && list.size() == 0) {
                Toast.makeText(mcontext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
            mList.addAll(list);
        } else if (!append) {
            // A null list that is not appended sets mList to null, which getItemCount shows as the
            // net-error row; an appended null keeps the loaded rows.
            mList = null;
        }

        notifyDataSetChanged();
    }

    public void refresh(ArrayList<T> list) {
        refresh(list, false);
    }

    public void remove(T item) {
        // ArrayList.remove matches by equals and removes the first match; the notify runs only
        // when something was removed.
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * remove
     * 删除指定条目
     *
     * @param position int
     */
    public void remove(int position) {
        // Positions outside 0 to size - 1 are ignored without a notify.
        if (position >= 0 && position < mList.size() && mList.remove(position) != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * 获取该类列表中的数据
     */
    public ArrayList<T> getData() {
        // Returns the live list, so edits through it need a notify before they show.
        return mList;
    }

    /**
     * Positions are the bound adapter positions, so with a header the first data element is at 1.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_notice1;
        public TextView tv_notice2;
        public ImageView img_error;

        /**
         * findViewById returns null for an id the inflated layout lacks, leaving that field null.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
            tv_notice1 = (TextView) itemView.findViewById(R.id.tv_notice1);
            tv_notice2 = (TextView) itemView.findViewById(R.id.tv_notice2);
            img_error = (ImageView) itemView.findViewById(R.id.img_error);
        }
    }

    public class NetErrorViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_refresh;

        public NetErrorViewHolder(View itemView) {
            super(itemView);
            // Looks up the refresh text in the net-error layout; the field is null if the layout
            // has no such id.
            tv_refresh = (TextView) itemView.findViewById(R.id.tv_refresh);
        }

    }
}
