/*
 * Adapts a list of BookIntroduce items for a RecyclerView in two card layouts: items whose type is
 * 0 get a tag card, and every other type gets a card with a muInfo progress bar. The base adapter
 * supplies the network-error and empty-state views and flags. This class only attaches their click
 * actions, sending a retry to the ListController and an empty-view tap to
 * EmptyDataOnClickListenner. Both are read at bind time, so they should be set before the list is
 * bound. Tapping either card's cover opens BookInfoActivity with the item's ID string.
 */
package com.dorraria.mudu.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.utils.CommonUtils;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.TextUtil;
import com.dorraria.mudu.widget.FlowTagView;

import java.util.ArrayList;

public class BookInfoAdapter extends BaseRecyclerviewAdapter<BookIntroduce> {

    private Context mContext;
    private EmptyDataOnClickListenner emptyDataOnClickListenner;
    public interface EmptyDataOnClickListenner{
        public void onClick();
    }
    /**
     * Sets the inherited isAnim flag and ANIMATED_ITEMS_COUNT before storing the context. The
     * context must be an Activity, because the type-0 cover click casts it to call
     * startActivityForResult.
     */
    public BookInfoAdapter(ArrayList<BookIntroduce> mList, Context context) {
        super(mList, context);
        isAnim=true;
        ANIMATED_ITEMS_COUNT=7;
        this.mContext = context;
    }

    /**
     * If no listener is set when the empty view is bound, the empty view shows R.string.empty_data
     * instead of getting a click action.
     */
    public void setEmptyDataOnClickListenner(EmptyDataOnClickListenner emptyClick){
        emptyDataOnClickListenner = emptyClick;
    }

    /**
     * Used only by the network-error refresh button, and null-checked there, so leaving it unset
     * just makes the retry do nothing.
     */
    ListController<BookIntroduce> mListController;

    public void setListController(ListController<BookIntroduce> listCtl) {
        this.mListController = listCtl;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative type from the base class marks one of its own state rows. Any other position
        // uses the item's type field, so items must exist at every position the base class does
        // not claim.
        return super.getItemViewType(position)<0?super.getItemViewType(position):getItem(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // The base class returns a holder for its own state view types and null otherwise, and
        // only the null case falls through to this adapter's layouts.
        if (super.onCreateViewHolder(parent,viewType)!=null){
            return super.onCreateViewHolder(parent,viewType);
        }
        // Only type 0 gets the tag layout. Every other value, including 1, falls to the
        // MuBookViewHolder layout.
        switch (viewType){
            case 0://推荐阅读书本
                View viewNew = LayoutInflater.from(mContext).inflate(R.layout.item_main_fragment_single_book_adapter, parent, false);
                viewHolder = new NewBookViewHolder(viewNew);
                break;
            default:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_book_list_mu_adapter, parent, false);
                viewHolder = new MuBookViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // While isNetError or isEmpty is set, the holder is a base-class state holder and not an
        // item holder. The method must therefore return before getItem or the casts below run.
        super.onBindViewHolder(holder, position);
        if (isNetError|| isEmpty){
            if (isNetError){
                NetErrorViewHolder netErrorViewHolder =(NetErrorViewHolder) holder;
                // Retry reloads through the controller's initData. The listener is reattached on
                // every bind, replacing the one from any earlier bind.
                netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListController != null)
                            mListController.initData();
                    }
                });
            }
            if (isEmpty){
                BaseRecyclerviewAdapter.EmptyViewHolder emptyViewHolder = (EmptyViewHolder)holder;
                if (null != emptyDataOnClickListenner){
                    emptyViewHolder.img_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyDataOnClickListenner.onClick();
                        }
                    });
                } else {
                    ((EmptyViewHolder)holder).tv_notice1.setText(R.string.empty_data);
                }
            }
            return;
        }
        // The final reference lets the click listener below read the bean bound at this moment.
        final BookIntroduce bean = getItem(position);
        switch (getItemViewType(position)) {
            case 0:
                NewBookViewHolder newHolder = (NewBookViewHolder) holder;
                // The title frame shows only when this is not the first row and the row above has
                // a nonzero viewType. For example, position 3 after an item with viewType 1 shows
                // it, and position 0 always hides it.
                newHolder.fl_title.setVisibility((position >0 && mList.get(position-1).viewType!=0)?View.VISIBLE:View.GONE);
                newHolder.image.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl)?"res://com.dorraria.mudu/" + R.mipmap.default_book_cover:bean.imageUrl));
                // A non-empty Source_language adds its first character in brackets before the
                // author. For example, "English" with author "X" gives "[E]X".
                newHolder.author.setText((TextUtils.isEmpty(bean.Source_language)?"":("["+bean.Source_language.substring(0,1)+"]"))+bean.author);
                newHolder.title.setText(TextUtil.truncate2(bean.title,10,"..."));
                if (TextUtils.isEmpty(bean.term_name)) {
                    newHolder.type.setVisibility(View.GONE);
                } else {
                    newHolder.type.setVisibility(View.VISIBLE);
                    newHolder.type.setText(bean.term_name);
                }
                newHolder.content.setText(bean.bookIntroContent);
                // Recycled holders keep their old children, so removeAllViews must run before
                // adding tags or they pile up. A null or empty list uses INVISIBLE rather than
                // GONE, which keeps the row's height.
                if (bean.tag!=null&& bean.tag.size()!=0){
                    newHolder.flowView.setVisibility(View.VISIBLE);
                    newHolder.flowView.removeAllViews();
                    // One params object is shared by every tag view: 15dp high with a 7.5dp right
                    // margin.
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(mContext,15));
                    lp.rightMargin= CommonUtils.dip2px(mContext,7.5f);
                    for (int i = 0; i< bean.tag.size(); i++) {
                        // This stops after index 2, so at most three tags are shown.
                        if (i>2)
                            break;
                        TextView tv =new TextView(mContext);
                        tv.setText(bean.tag.get(i).term_name);
                        tv.setTextColor(Color.parseColor("#867d78"));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(10);
                        tv.getPaint().setFakeBoldText(true);//设置字体是否加粗
                        tv.setPadding(CommonUtils.dip2px(mContext,6f),0,CommonUtils.dip2px(mContext,6f),0);
                        tv.setBackgroundResource(R.drawable.shape_sr1_bg_white_867);
                        newHolder.flowView.addView(tv,lp);
                    }
                } else {
                    newHolder.flowView.setVisibility(View.INVISIBLE);
                }
                // The cover opens the details screen only when ID parses to a positive int. A
                // non-numeric ID throws and the exception is swallowed, so the tap does nothing.
                // The extra keeps the original string, and request code 4099 routes the result
                // back to the hosting Activity.
                newHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int bookId = Integer.parseInt(bean.ID);
                            if(bookId>0) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, BookInfoActivity.class);
                                intent.putExtra("bookId", bean.ID);
                                ((Activity)mContext).startActivityForResult(intent, 4099);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            default:
                final MuBookViewHolder muHolder = (MuBookViewHolder) holder;
                // Type 1 gets the red icon, and all other types get the finished icon.
                muHolder.img_icon.setImageResource(bean.type == 1 ? R.mipmap.icon_muing_red : R.mipmap.icon_mu_finished);
                String stateText = mContext.getString(R.string.chapter_update_finished);
                String colorStr = "#867d78";
                // The default is finished text in the tag grey. Only type 1 consults
                // chapter_status, switching to updating text in orange when the status is 0.
                if(bean.type == 1){
                    stateText = bean.muInfo.chapter_status==0 ? mContext.getString(R.string.chapter_updating) : mContext.getString(R.string.chapter_update_finished); //当 chapter_status==0 表示正在更新小说章节内容，非0，表示已经更新完成
                    colorStr = bean.muInfo.chapter_status == 0 ? "#fd733b" : colorStr;
                }
                // The state text is prefixed with a bar separator.
                muHolder.tv_state.setText("| "+stateText);
		        muHolder.tv_state.setTextColor(Color.parseColor(colorStr));
                muHolder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.imageUrl));
                muHolder.sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int bookId = Integer.parseInt(bean.ID);
                            if(bookId>0) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, BookInfoActivity.class);
                                intent.putExtra("bookId", bean.ID);
                                // Unlike the type-0 card, this opens the screen without expecting
                                // a result.
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                muHolder.tv_title.setText(TextUtil.truncate2(bean.title,10,"..."));

                muHolder.tv_author.setText((TextUtils.isEmpty(bean.Source_language)?"":("["+bean.Source_language.substring(0,1)+"]"))+bean.author);
                muHolder.tv_content.setText(bean.bookIntroContent);
                muHolder.tv_target.setText(mContext.getString(R.string.target_money)+bean.muInfo.target);
                // The progress image set here is replaced just below, so the later choice is what
                // shows. The background image still follows type 1 versus other.
                muHolder.img_progress.setImageResource(bean.type == 1 ? R.drawable.shape_r3_bg_color_red_left : R.drawable.shape_r3_bg_color_e6_left);
                muHolder.img_progress_bg.setImageResource(bean.type == 1 ? R.drawable.shape_sr3_red_color : R.drawable.shape_sr3_bg_fc_border_e6);

                // progress is a string parsed as a float. At 99 or more the fully rounded shape is
                // used, and below that the left-rounded one, so a nearly full bar looks closed.
                if(bean.type == 1)
                    muHolder.img_progress.setImageResource(Float.valueOf(bean.muInfo.progress) >= 99 ? R.drawable.shape_r3_bg_color_red : R.drawable.shape_r3_bg_color_red_left);
                else
                    muHolder.img_progress.setImageResource(Float.valueOf(bean.muInfo.progress) >= 99 ? R.drawable.shape_r3_bg_color_e6 : R.drawable.shape_r3_bg_color_e6_left);

                // This is posted to run after layout, so that getMeasuredWidth returns the real
                // frame width rather than 0 on a freshly inflated view.
                muHolder.fl_progress.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bar width is capped at 100 percent of the frame. For example,
                        // progress "45.5" in a 300px frame gives (int)(0.455 * 300) = 136px, and
                        // "130" gives the full 300px.
                        float tempW = Float.valueOf(bean.muInfo.progress) >= 100 ? 100 : Float.valueOf(bean.muInfo.progress);
                        FrameLayout.LayoutParams imgPramas = (FrameLayout.LayoutParams) muHolder.img_progress.getLayoutParams();
                        int totalW = muHolder.fl_progress.getMeasuredWidth();
                        imgPramas.width = (int) (tempW / 100f * totalW);
                        muHolder.img_progress.setLayoutParams(imgPramas);
                    }
                });
                // The percent sign is appended to progress as given, with no rounding, so "45.5"
                // shows 45.5%.
                muHolder.tv_got.setText(mContext.getString(R.string.got_money)+bean.muInfo.progress+"%");
                muHolder.tv_count.setText(bean.muInfo.support+mContext.getString(R.string.support_count));
                // The left-days text is built from three parts: the left string, dayLeft, and the
                // day string.
                muHolder.tv_left_day.setText(mContext.getString(R.string.left)+bean.muInfo.dayLeft+mContext.getString(R.string.day));
        }
    }

    /**
     * Looks up the tag card's views once per inflated view so that binding only sets their values.
     */
    public class NewBookViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fl_title;
        public SimpleDraweeView image;
        private TextView title;
        private TextView type;
        private TextView author;
        private TextView content;
        private FlowTagView flowView;
		public ImageView img_icon;

        public NewBookViewHolder(View view) {
            super(view);
            fl_title = (FrameLayout) view.findViewById(R.id.fl_title);
            image = (SimpleDraweeView) view.findViewById(R.id.sdv);
            title = (TextView) view.findViewById(R.id.tv_title);
            type = (TextView) view.findViewById(R.id.tv_type);
            author = (TextView) view.findViewById(R.id.tv_author);
            content = (TextView) view.findViewById(R.id.tv_content);
            flowView = (FlowTagView) view.findViewById(R.id.flowView);
			img_icon = (ImageView) view.findViewById(R.id.img_icon);
		}
    }

    /**
     * Holds the progress card's views. fl_progress is the frame whose measured width sizes
     * img_progress, so img_progress must use FrameLayout params for the cast in the posted
     * runnable.
     */
    public class MuBookViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_icon;
        private SimpleDraweeView sdv;

        private TextView tv_title;
        private TextView tv_state;
        private TextView tv_author;
        private TextView tv_content;
        private FrameLayout fl_progress;
        private ImageView img_progress;
        private TextView tv_count;
        private TextView tv_left_day;
        private TextView tv_target;
        private TextView tv_got;
        private ImageView img_progress_bg;

        public MuBookViewHolder(View view) {
            super(view);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            fl_progress = (FrameLayout) view.findViewById(R.id.fl_progress);
            img_progress = (ImageView) view.findViewById(R.id.img_progress);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_left_day = (TextView) view.findViewById(R.id.tv_left_day);
            tv_target = (TextView) view.findViewById(R.id.tv_target);
            tv_got = (TextView) view.findViewById(R.id.tv_got);
            img_progress_bg = (ImageView) view.findViewById(R.id.img_progress_bg);
        }
    }
}
