/*
 * Lays out a list of CollectionBean books as rows of three covers with titles in a RecyclerView,
 * on top of a base adapter that tracks first-load, empty and network-error states. getItemCount
 * turns the book count into a row count, and onBindViewHolder maps each row back to up to three
 * list indices. A row is either a placeholder with a mode-specific empty message or a set of
 * covers, titles and review badges. The mode set through setFlag decides behaviour: launch mode
 * shows review badges, and every other mode opens the book detail screen on a tap. Collection mode
 * also opens a choice dialog on long press, whose buttons go to the listener given to
 * setmOnClickListener; mCollectionBean and mPosition record which book was pressed so that
 * listener can act on it, for example through deleteBook.
 */
package com.dorraria.mudu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.bean.CollectionBean;

import java.util.ArrayList;

public class BookshelfAdapter extends BaseRecyclerviewAdapter<CollectionBean> {

    /**
     * Books per row. Both the row count in getItemCount and the index mapping in onBindViewHolder
     * depend on it, and the layout has exactly three slots (sdv1..sdv3), so changing it means
     * changing the layout and the binding too.
     */
    private final int ROW_ITEM_COUNT = 3;
    /**
     * One of the FLAG_ACTIVITY_* values. It stays 0, which is collection mode, until setFlag is
     * called.
     */
    private int mFlag;
    /**
     * When true, the next placeholder bind hides the first slot and clears the flag again, so it
     * takes effect once.
     */
    private boolean pageLoad;
    /**
     * Recomputed on every getItemCount call and read by onBindViewHolder, so binding relies on
     * RecyclerView asking for the count before it binds.
     */
    private boolean noBook;
    /**
     * Dialog created by chooseBook for the long-pressed book.
     */
    AlertDialog mDialog;
    /**
     * Book that was long-pressed most recently; set together with mPosition.
     */
    CollectionBean mCollectionBean;
    private View.OnClickListener mOnClickListener;
    /**
     * List index of the long-pressed book, not its row; for example the third slot of row 1 is
     * index 5.
     */
    int mPosition;

    public static final int FLAG_ACTIVITY_MY_COLLECTION = 0;
    public static final int FLAG_ACTIVITY_VIEW_HISTORY = 1;
    public static final int FLAG_ACTIVITY_MY_LAUNCH = 2;
    public static final int FLAG_ACTIVITY_DISCUSS = 3;
    public static final int FLAG_ACTIVITY_OTHER_COLLECTION = 4;

    public BookshelfAdapter(ArrayList list, Context context) {
        super(list, context);
    }

    /**
     * Counts books rather than rows, and returns 0 when the list is null.
     */
    public int getRealBookCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Wraps each title in 《》 and adds a comma after it, so books A and B give "《A》,《B》," and an
     * empty list gives an empty string.
     */
    public String getBookNames() {
        String containBooks = "";
        for (CollectionBean bean : mList) {
            containBooks += "《";
            containBooks += bean.bookName;
            containBooks += "》";
            containBooks += ",";
        }
        return containBooks;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Takes a list index such as mPosition. A full refresh is used because removing one book
     * shifts every later book into a different row and slot.
     */
    public void deleteBook(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // In the network-error state the base adapter supplies its own holder; otherwise every
        // row, including the empty-state row, uses the three-slot layout.
        if (isNetError) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_collection_adapter, parent, false);
            holder = new BookShelfViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Starts at one row so that a placeholder or error row is always shown.
        int itemCount = 1;
        // The value returned by the base class is ignored; the row count is worked out below.
        super.getItemCount();
        if (firstLoad || isEmpty) {
            noBook = true;
        } else {
            noBook = false;
            if (isNetError) {
                itemCount = 1;
            } else {
                // one row holds ROW_ITEM_COUNT books
                float lineCount = (float) mList.size() / ROW_ITEM_COUNT;
                // Rounds up so a partial last row still counts: 7 books give 7/3 = 2.33, which
                // rounds up to 3 rows, and 6 books give exactly 2.
                itemCount = (int) Math.ceil(lineCount);
            }

        }
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first, before any row-specific work.
        super.onBindViewHolder(holder, position);
        if (isEmpty || isNetError || noBook) {
            if (!isNetError) {
                // This cast is valid because, without a network error, onCreateViewHolder always
                // builds a BookShelfViewHolder.
                BookShelfViewHolder rowHolder = (BookShelfViewHolder) holder;
                if (noBook) {
                    // noBook is true whenever firstLoad or isEmpty is set, so all nine slot views
                    // start hidden.
                    setLineBookVisable(rowHolder, View.INVISIBLE);
                }
                // Only the first row of a finished, empty load shows the default cover and a
                // message chosen by mFlag. The discuss and other-collection modes leave the text
                // as it was.
                if (isEmpty && position == 0 && !firstLoad) {
                    rowHolder.sdv1.setVisibility(View.VISIBLE);
                    rowHolder.tv1.setVisibility(View.VISIBLE);
                    rowHolder.sdv1.setImageURI(Uri.parse("res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover));
                    switch (mFlag) {
                        case FLAG_ACTIVITY_MY_COLLECTION:
                            rowHolder.tv1.setText(R.string.collection_empty);
                            break;
                        case FLAG_ACTIVITY_VIEW_HISTORY:
                            rowHolder.tv1.setText(R.string.view_history_empty);
                            break;
                        case FLAG_ACTIVITY_MY_LAUNCH:
                            rowHolder.tv1.setText(R.string.launch_empty);
                            break;
                        case FLAG_ACTIVITY_DISCUSS:
                            break;
                        case FLAG_ACTIVITY_OTHER_COLLECTION:
                            break;
                        default:
                            break;
                    }

                }
                if (pageLoad) {
                    rowHolder.sdv1.setVisibility(View.INVISIBLE);
                    rowHolder.tv1.setVisibility(View.INVISIBLE);
                    pageLoad = false;
                }
            }
        } else {
            BookShelfViewHolder rowHolder = (BookShelfViewHolder) holder;
            // Hides everything first and then shows only the occupied slots, because a recycled
            // holder may still show slots from a fuller row.
            setLineBookVisable(rowHolder, View.INVISIBLE);
            rowHolder.sdv1.setVisibility(View.VISIBLE);
            rowHolder.tv1.setVisibility(View.VISIBLE);
            rowHolder.img1.setVisibility(View.VISIBLE);
            // Row 2 maps to list indices 6, 7 and 8.
            final int realPos1 = position * ROW_ITEM_COUNT;
            final int realPos2 = position * ROW_ITEM_COUNT + 1;
            final int realPos3 = position * ROW_ITEM_COUNT + 2;
            // Slot 1 always has a book, because the rounded-up row count never yields a row that
            // starts past the end of the list.
            final CollectionBean bean1 = getItem(realPos1);
            CollectionBean bean2 = null;
            CollectionBean bean3 = null;

            // With 7 books, row 2 has realPos2 = 7, which is not below 7, so slots 2 and 3 stay
            // hidden and bean2 stays null.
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

            rowHolder.tv1.setText(bean1.bookName);

            // Launch mode shows the review area and the state badge and attaches no click handlers
            // in this branch.
            if (mFlag == FLAG_ACTIVITY_MY_LAUNCH) {
                rowHolder.ll_review.setVisibility(View.VISIBLE);
                rowHolder.sdv1.setImageURI(Uri.parse(TextUtils.isEmpty(bean1.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean1.coverUrl));
                setImageByState(bean1.checkState, rowHolder.img1);
            } else {
                rowHolder.sdv1.setImageURI(Uri.parse(TextUtils.isEmpty(bean1.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean1.coverUrl));
                rowHolder.sdv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mcontext, BookInfoActivity.class);
                        intent.putExtra("bookId", bean1.bookId);
                        mcontext.startActivity(intent);
                    }
                });
                // Only collection mode gets a long press. It stores the list index before opening
                // the dialog so that mPosition matches mCollectionBean.
                if (mFlag == FLAG_ACTIVITY_MY_COLLECTION) {
                    rowHolder.sdv1.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            mPosition = realPos1;
                            chooseBook(bean1);
                            return true;
                        }
                    });
                }
            }
            if (bean2 != null) {
                rowHolder.tv2.setText(bean2.bookName);
                if (mFlag == FLAG_ACTIVITY_MY_LAUNCH) {
                    // In launch mode slots 2 and 3 always show the default cover, while slot 1
                    // uses coverUrl when one is present.
                    rowHolder.sdv2.setImageURI(Uri.parse("res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover));
                    setImageByState(bean2.checkState, rowHolder.img2);
                } else {
                    rowHolder.sdv2.setImageURI(Uri.parse(TextUtils.isEmpty(bean2.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean2.coverUrl));
                    // A final copy is needed because bean2 is reassigned above and the anonymous
                    // listener can only capture effectively final locals.
                    final CollectionBean finalBean2 = bean2;
                    rowHolder.sdv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mcontext, BookInfoActivity.class);
                            intent.putExtra("bookId", finalBean2.bookId);
                            mcontext.startActivity(intent);
                        }
                    });
                    if (mFlag == FLAG_ACTIVITY_MY_COLLECTION) {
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
            }
            if (bean3 != null) {
                rowHolder.tv3.setText(bean3.bookName);
                if (mFlag == FLAG_ACTIVITY_MY_LAUNCH) {
                    rowHolder.sdv3.setImageURI(Uri.parse("res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover));
                    setImageByState(bean3.checkState, rowHolder.img3);
                } else {
                    rowHolder.sdv3.setImageURI(Uri.parse(TextUtils.isEmpty(bean3.coverUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_bookshelf_cover : bean3.coverUrl));
                    // Same final copy for slot 3, for the same reason as finalBean2.
                    final CollectionBean finalBean3 = bean3;
                    rowHolder.sdv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mcontext, BookInfoActivity.class);
                            intent.putExtra("bookId", finalBean3.bookId);
                            mcontext.startActivity(intent);
                        }
                    });
                    if (mFlag == FLAG_ACTIVITY_MY_COLLECTION) {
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
            }
        }
    }

    /**
     * The badge starts hidden. State 0 shows the reviewing icon, state 2 shows the not-passed
     * icon, and any other value, such as 1, leaves it hidden.
     */
    private void setImageByState(int state, ImageView img) {
        img.setVisibility(View.INVISIBLE);
        switch (state) {
            case 0:
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.icon_reviewing);
                break;
            case 2:
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.icon_not_pass);
                break;
        }
    }

    /**
     * Titles the dialog with the book's name and sends all three options to the shared listener,
     * which can read mCollectionBean and mPosition to learn the target. Without a listener the
     * options get no handlers.
     */
    private void chooseBook(CollectionBean bean) {
        mCollectionBean = bean;
        mDialog = new AlertDialog.Builder(mcontext).setView(R.layout.dialog_booshelf_choose).show();
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        tv_title.setText(bean.bookName);
        if (mOnClickListener != null) {
            mDialog.findViewById(R.id.tv_top).setOnClickListener(mOnClickListener);
            mDialog.findViewById(R.id.tv_detail).setOnClickListener(mOnClickListener);
            mDialog.findViewById(R.id.tv_delete).setOnClickListener(mOnClickListener);
            mDialog.show();
        }
    }

    /**
     * Applies one visibility to all nine slot views; ll_review is not affected.
     */
    private void setLineBookVisable(BookShelfViewHolder rowHolder, int visable) {
        rowHolder.sdv1.setVisibility(visable);
        rowHolder.sdv2.setVisibility(visable);
        rowHolder.sdv3.setVisibility(visable);
        rowHolder.tv1.setVisibility(visable);
        rowHolder.tv2.setVisibility(visable);
        rowHolder.tv3.setVisibility(visable);
        rowHolder.img1.setVisibility(visable);
        rowHolder.img2.setVisibility(visable);
        rowHolder.img3.setVisibility(visable);
    }

    /**
     * Holds one row's three cover, title and badge slots, plus the review area that launch mode
     * shows.
     */
    public class BookShelfViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView sdv1;
        public SimpleDraweeView sdv2;
        public SimpleDraweeView sdv3;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public LinearLayout ll_review;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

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
        }
    }

}
