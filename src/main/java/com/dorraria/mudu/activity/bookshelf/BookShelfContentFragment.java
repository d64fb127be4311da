/*
 * Shows the user's bookshelf as a vertical list whose rows each hold up to three book covers, in
 * one of two modes chosen by setFlag: FLAG_COLLECTION, or any other value, which is handled as the
 * second mode. ListController drives paging by calling onLoadData, which posts to HttpCore with a
 * mode-specific action string and passes the returned books back through onRefreshUI to
 * BookshelfAdapter. In collection mode a long press on a cover stores the book and its flat list
 * index in mCollectionBean and mPosition, then opens a dialog whose buttons reach onClick, which
 * calls top, delete or opens the detail screen using that stored state. setFlag therefore has to
 * run before the first load, and chooseBook before any dialog button is handled.
 */
package com.dorraria.mudu.activity.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookFullActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.db.Dao.BookReadHistoryDao;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookshelfBean;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.BookshelfListResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 书架内容
 *
 */
public class BookShelfContentFragment extends BaseFragment implements ListController.Callback<BookshelfBean>, View.OnClickListener {

    public static final String TAG = "com.dorraria.mudu.activity.main.BookShelfContentFragment";
    /**
     * Mode values for mFlag; every branch in this class tests only for FLAG_COLLECTION, so any
     * other value behaves like FLAG_MU.
     */
    public static final int FLAG_COLLECTION = 0;
    public static final int FLAG_MU = 1;
    /**
     * Request code passed on every startActivityForResult call here, both for the login screen and
     * for opening a book.
     */
    public static final int REQUEST_CODE_BOOK_FULL = 8193;
    /**
     * Defaults to 0, which is FLAG_COLLECTION, if setFlag is never called; read on every load,
     * bind and click.
     */
    private int mFlag;

    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private BookshelfAdapter mAdapter;
    private ListController<BookshelfBean> mListController;
    /**
     * Book chosen by the most recent long press; onClick, top and delete read its bookId.
     */
    private BookshelfBean mCollectionBean;
    /**
     * Flat index of the long-pressed book in the adapter's list (row * 3 + column), used by
     * delete's success path to remove that book.
     */
    private int mPosition;

    /**
     * A plain field with no saved state, so the creator must set it before the view loads data.
     */
    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bookshelf_content_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        // Colours the refresh spinner cycles through while loading.
        swipyRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A plain vertical list: each adapter item is a whole row of three books, so the grid
        // shape comes from the row layout, not the layout manager.
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row count changes with the data, so the list is not declared fixed-size.
        recyclerView.setHasFixedSize(false);
        // Starts with an empty list; the base adapter is given the layouts to use for the empty
        // and network-error states.
        mAdapter = new BookshelfAdapter(new ArrayList(), getActivity());
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);
        recyclerView.setAdapter(mAdapter);

        // The controller links the refresh layout, list and adapter; it calls back onLoadData with
        // a Pager and takes results through onRefreshUI.
        mListController = new ListController<>(
                getActivity(), swipyRefresh, recyclerView, mAdapter);
        mListController.setCallback(this);
        // The first load is posted to run 40 ms later on the main thread, showing the spinner and
        // then asking the controller to load from the start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipyRefresh.setRefreshing(true);
                mListController.initData();
            }
        }, 40);
    }

    /**
     * Builds the request for one page; the server action and paging style both depend on mFlag.
     */
    @Override
    public void onLoadData(Pager pager) {
        Map<String, Object> params = new HashMap<>();
        String rec;
        // Collection mode pages by offset: page 1 sends 0, and later pages send the number of
        // books already held. For example, after two pages of 18 books the next request sends
        // offset 36 with size "18".
        if (mFlag == FLAG_COLLECTION) {
            params.put("offset", pager.pageNumber == 1 ? 0 : mAdapter.getRealItemCount());
            params.put("size", "18");
            rec = "bookshelf";
        } else {
            // The other mode pages by page number with a page size of "18".
            params.put("page", pager.pageNumber);
            params.put("page_size", "18");
            rec = "book_order";
        }
        // Both modes post to the same URL; rec names the server action ("bookshelf" or
        // "book_order").
        HttpCore.post(params, Conf.Url.GetUrLOfProdouct(), rec, new org.xutils.common.Callback.CommonCallback<BookshelfListResult>() {
            @Override
            public void onSuccess(BookshelfListResult bookshelfListResult) {
                // A result of "1" means success and the book list goes to the controller; any
                // other value shows the server's message instead.
                if (bookshelfListResult.result.equals("1")) {
                    swipyRefresh.setRefreshing(false);
                    mListController.onRefreshUI(bookshelfListResult.data);
                } else {
                    Toast.makeText(getActivity(), bookshelfListResult.message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A transport failure only shows the generic network-error text.
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                swipyRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads from the first page each time the fragment returns to the foreground, for example
     * after BookFullActivity or LoginActivity closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListController.initData();
    }

    /**
     * Handles only the three buttons wired in chooseBook and depends on mCollectionBean set there.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top:
                // Pinning needs a login; without one, LoginActivity opens and the dialog stays up,
                // so the user taps again after logging in.
                if (!hasLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_BOOK_FULL);
                    return;
                }
                top();
                break;
            case R.id.tv_detail:
                // Viewing details needs no login; it opens BookInfoActivity for the chosen book
                // and closes the dialog.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BookInfoActivity.class);
                intent.putExtra("bookId", mCollectionBean.bookId);
                startActivity(intent);
                mDialog.dismiss();
                break;
            case R.id.tv_delete:
                // Deleting has the same login gate as pinning.
                if (!hasLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_BOOK_FULL);
                    return;
                }
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * The latest choose dialog, replaced on every long press and dismissed by the detail button
     * and by top or delete on success.
     */
    AlertDialog mDialog;

    /**
     * Stores the book first so the button handlers can read it. findViewById is called only after
     * show() because AlertDialog installs its content view when it is shown. The title falls back
     * to bookName when title_CN is empty.
     */
    private void chooseBook(BookshelfBean bean) {
        this.mCollectionBean = bean;
        mDialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_booshelf_choose)
                .show();
        ((TextView) mDialog.findViewById(R.id.tv_title))
                .setText(TextUtils.isEmpty(bean.title_CN) ? bean.bookName : bean.title_CN);
        mDialog.findViewById(R.id.tv_top).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_detail).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_delete).setOnClickListener(this);

        mDialog.show();
    }

    private void delete() {
        // Shows a progress dialog and posts the "delcollect" action with the chosen book's ID.
        DialogProgress.show(getActivity());
        Map<String, Object> paras = new HashMap<>();
        paras.put("ID", this.mCollectionBean.bookId);
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "delcollect", new org.xutils.common.Callback.CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // On success the book is removed locally at mPosition instead of reloading. A
                // failed result shows the server's message and keeps the book.
                mDialog.dismiss();
                DialogProgress.dismiss();
                // Putting the "1" literal first means a null result.result counts as failure
                // instead of throwing.
                if ("1".equalsIgnoreCase(result.result)) {
                    mAdapter.deleteBook(mPosition);
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
                DialogProgress.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Posts the "settop" action for the chosen book. On success it closes both dialogs and reloads
     * the whole list from the first page, so the new order comes from the server rather than being
     * computed locally.
     */
    private void top() {
        DialogProgress.show(getActivity());
        Map<String, Object> paras = new HashMap<>();
        paras.put("ID", this.mCollectionBean.bookId);
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "settop", new org.xutils.common.Callback.CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                mDialog.dismiss();
                DialogProgress.dismiss();
                swipyRefresh.setRefreshing(true);
                mListController.initData();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
                DialogProgress.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Maps a flat list of books (mList) onto rows of three: adapter position p shows books 3p,
     * 3p+1 and 3p+2. When empty or on first load it shows two positions instead: a placeholder row
     * and an empty-message row.
     */
    public class BookshelfAdapter extends BaseRecyclerviewAdapter<BookshelfBean> {

        /**
         * Books per row; every index calculation and the row count divide or multiply by this
         * value.
         */
        private final int ROW_ITEM_COUNT = 3;

        public BookshelfAdapter(ArrayList list, Context context) {
            super(list, context);
        }

        /**
         * Counts books, not rows; onLoadData uses it as the paging offset, and a null list counts
         * as 0.
         */
        public int getRealItemCount() {
            return this.mList == null || mList.size() == 0 ? 0 : mList.size();
        }

        /**
         * Removes by flat index and refreshes everything, because removing one book shifts every
         * later book one cell back across rows. For example, removing index 4 moves index 5 into
         * row 1 column 2 and index 6 up from row 2 into row 1 column 3.
         */
        public void deleteBook(int position) {
            this.mList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * View type 2 (the empty message) appears only at position 1 while noBook is true;
         * position 0 always uses the book row layout.
         */
        @Override
        public int getItemViewType(int position) {
            return this.noBook && position == 1 ? 2 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return viewType == 2 ?
                    new EmptyViewHolder(LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.bookshelf_empty_adapter, viewGroup, false)) :
                    new BookShelfViewHolder(LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.bookshelf_adapter, viewGroup, false));
        }

        /**
         * Set as a side effect of getItemCount and read by getItemViewType and onBindViewHolder,
         * so those rely on getItemCount having run first.
         */
        private boolean noBook;

        /**
         * Reports rows, not books.
         */
        @Override
        public int getItemCount() {
            super.getItemCount();
            // On first load or with no books there are exactly two positions: the placeholder row
            // at 0 and the message at 1.
            if (firstLoad || isEmpty) {
                noBook = true;
                return 2;
            }
            noBook = false;
            // Otherwise rows = ceil(books / 3); for example, 7 books give ceil(2.33) = 3 rows, and
            // the last row holds one book.
            return isNetError ? -2 : ((int) Math.ceil((mList.size() / (float) ROW_ITEM_COUNT)));
        }

        /**
         * False until the empty-message row is first bound. That first bind hides the texts and
         * sets it to true, so the empty message and placeholder cover only appear from the next
         * bind on.
         */
        private boolean pageLoad;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            JLogUtils.d("XXXXX", "position : " + position + "   noBook=" + noBook + " pageLoad=" + pageLoad);
            super.onBindViewHolder(holder, position);
            // Normal case: the row shows real books.
            if (isEmpty == false && isNetError == false && noBook == false) {//有的内容
                final BookShelfViewHolder rowHolder = (BookShelfViewHolder) holder;
                // Hides every cell, then re-shows cell 1 always and cells 2 and 3 only when their
                // index exists. Holders are recycled, so a holder that once showed a full row must
                // not keep stale books when reused for a short last row.
                setLineBookVisable(rowHolder, View.INVISIBLE);
                rowHolder.sdv1.setVisibility(View.VISIBLE);
                rowHolder.tv1.setVisibility(View.VISIBLE);
                rowHolder.img1.setVisibility(View.VISIBLE);

                final int realPos1 = position * ROW_ITEM_COUNT;//第一列
                final int realPos2 = position * ROW_ITEM_COUNT + 1;//第二列
                final int realPos3 = position * ROW_ITEM_COUNT + 2;//第三列
                // Cell 1 always exists: position < ceil(n/3) implies 3 * position < n.
                final BookshelfBean bean1 = getItem(realPos1);
                BookshelfBean bean2 = null;
                BookshelfBean bean3 = null;
                if (realPos2 < mList.size()) {
                    bean2 = getItem(realPos2);
                    rowHolder.sdv2.setVisibility(View.VISIBLE);
                    rowHolder.tv2.setVisibility(View.VISIBLE);
                    rowHolder.img2.setVisibility(View.VISIBLE);
                }
                if (realPos3 < mList.size()) {
                    bean3 = getItem(realPos3);
                    rowHolder.sdv3.setVisibility(View.VISIBLE);
                    rowHolder.tv3.setVisibility(View.VISIBLE);
                    rowHolder.img3.setVisibility(View.VISIBLE);
                }
                rowHolder.tv1.setText(TextUtils.isEmpty(bean1.title_CN) ? bean1.bookName : bean1.title_CN);
                rowHolder.sdv1.setImageURI(Uri.parse(TextUtils.isEmpty(bean1.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean1.coverUrl));

                // The recommend badge is shown only when recommend equals 1.
                rowHolder.img_recommend_1.setVisibility(bean1.recommend == 1 ? View.VISIBLE : View.INVISIBLE);

                // The update badge exists only in collection mode; BookReadHistoryDao compares the
                // book's chapterCount with local reading history.
                if (mFlag == FLAG_COLLECTION) {
                    boolean hasUpdate1 = BookReadHistoryDao.bookHasUpdated(bean1.bookId, bean1.chapterCount);
                    rowHolder.img_update_1.setVisibility(hasUpdate1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    rowHolder.img_update_1.setVisibility(View.INVISIBLE);
                }

                //打开书籍
                rowHolder.sdv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!noBook) {
                            Intent intent = new Intent();
                            if (mFlag == FLAG_COLLECTION) {
                                intent.setClass(mcontext, BookFullActivity.class);
                                intent.putExtra("bookId", bean1.bookId);
                                intent.putExtra("payUrl", bean1.payUrl);
                            } else {
                                intent.setClass(mcontext, BookInfoActivity.class);
                                intent.putExtra("bookId", bean1.bookId);
                                intent.putExtra("fromSupport", true);
                            }
                            getActivity().startActivityForResult(intent, REQUEST_CODE_BOOK_FULL);
                            rowHolder.img_update_1.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                //长按
                if (mFlag == FLAG_COLLECTION) {
                    rowHolder.sdv1.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            mPosition = realPos1;
                            chooseBook(bean1);
                            return true;
                        }
                    });
                }

                if (bean2 != null) {
                    rowHolder.tv2.setText(TextUtils.isEmpty(bean2.title_CN) ? bean2.bookName : bean2.title_CN);
                    rowHolder.sdv2.setImageURI(Uri.parse(TextUtils.isEmpty(bean2.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean2.coverUrl));

                    rowHolder.img_recommend_2.setVisibility(bean2.recommend == 1 ? View.VISIBLE : View.INVISIBLE);

                    if (mFlag == FLAG_COLLECTION) {
                        boolean hasUpdate2 = BookReadHistoryDao.bookHasUpdated(bean2.bookId, bean2.chapterCount);
                        rowHolder.img_update_2.setVisibility(hasUpdate2 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        rowHolder.img_update_2.setVisibility(View.INVISIBLE);
                    }

                    // bean2 is reassigned above and so cannot be captured by the anonymous
                    // listener; this final copy can.
                    final BookshelfBean finalBean2 = bean2;
                    rowHolder.sdv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            if (mFlag == FLAG_COLLECTION) {
                                intent.setClass(mcontext, BookFullActivity.class);
                                intent.putExtra("bookId", finalBean2.bookId);
                                intent.putExtra("payUrl", finalBean2.payUrl);
                            } else {
                                intent.setClass(mcontext, BookInfoActivity.class);
                                intent.putExtra("bookId", finalBean2.bookId);
                                intent.putExtra("fromSupport", true);
                            }
                            getActivity().startActivityForResult(intent, REQUEST_CODE_BOOK_FULL);
                            rowHolder.img_update_2.setVisibility(View.INVISIBLE);
                        }
                    });

                    if (mFlag == FLAG_COLLECTION) {
                        rowHolder.sdv2.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                mPosition = realPos2;
                                chooseBook(finalBean2);
                                return true;
                            }
                        });
                    }
                }

                if (bean3 != null) {
                    rowHolder.tv3.setText(TextUtils.isEmpty(bean3.title_CN) ? bean3.bookName : bean3.title_CN);
                    rowHolder.sdv3.setImageURI(Uri.parse(TextUtils.isEmpty(bean3.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean3.coverUrl));

                    rowHolder.img_recommend_3.setVisibility(bean3.recommend == 1 ? View.VISIBLE : View.INVISIBLE);

                    if (mFlag == FLAG_COLLECTION) {
                        boolean hasUpdate3 = BookReadHistoryDao.bookHasUpdated(bean3.bookId, bean3.chapterCount);
                        rowHolder.img_update_3.setVisibility(hasUpdate3 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        rowHolder.img_update_3.setVisibility(View.INVISIBLE);
                    }

                    // Same final-copy need as cell 2.
                    final BookshelfBean finalBean3 = bean3;
                    rowHolder.sdv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            if (mFlag == FLAG_COLLECTION) {
                                intent.setClass(mcontext, BookFullActivity.class);
                                intent.putExtra("bookId", finalBean3.bookId);
                                intent.putExtra("payUrl", finalBean3.payUrl);
                            } else {
                                intent.setClass(mcontext, BookInfoActivity.class);
                                intent.putExtra("bookId", finalBean3.bookId);
                                intent.putExtra("fromSupport", true);
                            }
                            getActivity().startActivityForResult(intent, REQUEST_CODE_BOOK_FULL);
                            rowHolder.img_update_3.setVisibility(View.INVISIBLE);
                        }
                    });

                    if (mFlag == FLAG_COLLECTION) {
                        rowHolder.sdv3.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                mPosition = realPos3;
                                chooseBook(finalBean3);
                                return true;
                            }
                        });
                    }
                }

            } else {//没有内容的情况
                if (isNetError == false) {
                    if (position == 0) {
                        BookShelfViewHolder tmpViewHolder = (BookShelfViewHolder) holder;
                        if (noBook) {
                            // Clears any books left in a recycled row.
                            setLineBookVisable(tmpViewHolder, View.INVISIBLE);
                        }
                        // Once pageLoad is set and the list is empty, cell 1 shows the default
                        // cover with a blank title as a placeholder.
                        if (isEmpty && position == 0 && pageLoad) {
                            tmpViewHolder.sdv1.setVisibility(View.VISIBLE);
                            tmpViewHolder.tv1.setVisibility(View.VISIBLE);
                            tmpViewHolder.sdv1.setImageURI(Uri.parse("res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover));
                            tmpViewHolder.tv1.setText("");
                        }

                        // Before the empty row's first bind, cell 1 stays hidden, so the
                        // placeholder is not shown while the first load is still pending.
                        if (!pageLoad) {
                            tmpViewHolder.sdv1.setVisibility(View.INVISIBLE);
                            tmpViewHolder.tv1.setVisibility(View.INVISIBLE);
                        }
                    } else if (position == 1) {
                        // Position 1 is always the EmptyViewHolder, because getItemViewType
                        // returns 2 there whenever noBook is true.
                        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                        if (!pageLoad) {
                            emptyViewHolder.tv1.setVisibility(View.INVISIBLE);
                            emptyViewHolder.tv2.setVisibility(View.INVISIBLE);
                            pageLoad = true;
                        } else {
                            emptyViewHolder.tv1.setVisibility(View.VISIBLE);
                            emptyViewHolder.tv2.setVisibility(View.VISIBLE);
                            // Underlines the link text through its Paint flags.
                            emptyViewHolder.tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            // The message wording depends on the mode.
                            emptyViewHolder.tv1.setText(mFlag == FLAG_COLLECTION ?
                                    R.string.bookshelf_collection_empty : R.string.bookshelf_mu_empty);
                            // The cast requires the hosting activity to be MainActivity; the link
                            // switches it to the library.
                            emptyViewHolder.tv2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) getActivity()).swithcToLib();
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * 设置一行书籍显示与否
         *
         * @param holder  holder
         * @param visable 可见性
         */
        private void setLineBookVisable(BookShelfViewHolder holder, int visable) {
            // Applies the same visibility to all fifteen cover, title, image and badge views in
            // the row; ll_review is not touched.
            holder.sdv1.setVisibility(visable);
            holder.sdv2.setVisibility(visable);
            holder.sdv3.setVisibility(visable);
            holder.tv1.setVisibility(visable);
            holder.tv2.setVisibility(visable);
            holder.tv3.setVisibility(visable);
            holder.img1.setVisibility(visable);
            holder.img2.setVisibility(visable);
            holder.img3.setVisibility(visable);
            holder.img_recommend_1.setVisibility(visable);
            holder.img_recommend_2.setVisibility(visable);
            holder.img_recommend_3.setVisibility(visable);
            holder.img_update_1.setVisibility(visable);
            holder.img_update_2.setVisibility(visable);
            holder.img_update_3.setVisibility(visable);
        }

        /**
         * Looks up each cell's cover, title, image, recommend badge and update badge once per
         * holder, so binding doesn't search the view tree again.
         */
        public class BookShelfViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView sdv1, sdv2, sdv3;
            public TextView tv1, tv2, tv3;
            public LinearLayout ll_review;
            public ImageView img1, img2, img3;
            public ImageView img_recommend_1, img_recommend_2, img_recommend_3;
            public ImageView img_update_1, img_update_2, img_update_3;

            public BookShelfViewHolder(View itemView) {
                super(itemView);
                sdv1 = (SimpleDraweeView) itemView.findViewById(R.id.sdv1);
                sdv2 = (SimpleDraweeView) itemView.findViewById(R.id.sdv2);
                sdv3 = (SimpleDraweeView) itemView.findViewById(R.id.sdv3);
                tv1 = (TextView) itemView.findViewById(R.id.tv1);
                tv2 = (TextView) itemView.findViewById(R.id.tv2);
                tv3 = (TextView) itemView.findViewById(R.id.tv3);
                ll_review = (LinearLayout) itemView.findViewById(R.id.ll_review);
                img1 = (ImageView) itemView.findViewById(R.id.img1);
                img2 = (ImageView) itemView.findViewById(R.id.img2);
                img3 = (ImageView) itemView.findViewById(R.id.img3);

                img_recommend_1 = (ImageView) itemView.findViewById(R.id.img_recommend_1);
                img_recommend_2 = (ImageView) itemView.findViewById(R.id.img_recommend_2);
                img_recommend_3 = (ImageView) itemView.findViewById(R.id.img_recommend_3);

                img_update_1 = (ImageView) itemView.findViewById(R.id.img_update_1);
                img_update_2 = (ImageView) itemView.findViewById(R.id.img_update_2);
                img_update_3 = (ImageView) itemView.findViewById(R.id.img_update_3);
            }
        }

        /**
         * Holds the empty-state message (tv1) and the underlined link to the library (tv2).
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1, tv2;

            public EmptyViewHolder(View view) {
                super(view);
                tv1 = (TextView) view.findViewById(R.id.tv1);
                tv2 = (TextView) view.findViewById(R.id.tv2);
            }
        }
    }
}
