/*
 * Describes one book, or one list row, as fastjson reads it from JSON, with many server keys
 * renamed through @JSONField. Besides server data it carries view state: viewType picks the row
 * layout, while lastPosition and lastOffset keep scroll state. The nested list, tag, topBanner and
 * imgList lists let one object stand for a row that holds other books, tags or images.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class BookIntroduce {

	/**
	 * One layout set; 1 is skipped, so the values are 0, 2, 3, 4 and 5.
	 */
	public final static int VIEWTYPE_SINGLE_BOOK = 0;
	public final static int VIEWTYPE_VIEWPAGER_BOOK = VIEWTYPE_SINGLE_BOOK + 2;
	public final static int VIEWTYPE_BOOK_LIST_H = VIEWTYPE_SINGLE_BOOK + 3;
	public final static int VIEWTYPE_TAG_LIST_H = VIEWTYPE_SINGLE_BOOK + 4;
	public final static int VIEWTYPE_SINGLE_IMG = VIEWTYPE_SINGLE_BOOK + 5;

	/**
	 * A second set that overlaps the first: BOOK is 0, HEAD and BANNER are both 1, TITLE is 2 and
	 * UNKNOWN is 99.
	 */
	public final static int VIEWTYPE_BOOK = 0;
	public final static int VIEWTYPE_HEAD = 1;
	public final static int VIEWTYPE_TITLE = VIEWTYPE_BOOK + 2;
	public final static int VIEWTYPE_BANNER = VIEWTYPE_BOOK + 1;
	public final static int VIEWTYPE_UNKNOWN = VIEWTYPE_BOOK + 99;

	/**
	 * Three states numbered 0, 1 and 2.
	 */
	public static final int MU_TYPE_NEW = 0;
	public static final int MU_TYPE_MUING = 1;
	public static final int MU_TYPE_FINISHED = 2;

	public Object obj;
	public int type;
	public int titleImgResId;
	public int muStateResId;

	public int viewType;

	/** viewpager位置 */
	public int lastPosition;

	/** listview滑动距离 */
	public int lastOffset;

	/**
	 * The is_hope, likes and is_collect keys are read as strings, not numbers or booleans.
	 */
	@JSONField(name = "is_hope")
	public String deisre;

	@JSONField(name = "likes")
	public String deisrePublishCount;

	public int is_wanted;

	@JSONField(name = "is_collect")
	public String store;

	@JSONField(name = "img_src")
	public String imageUrl;

	public int bookCount;

	@JSONField(name = "book_rec")
	public String score;

	@JSONField(name = "total_mark")
	public String scoreFull;

	@JSONField(name = "mark_resource")
	public String scoreSource;

	@JSONField(name = "book_author")
	public String author;

	@JSONField(name = "Source_press")
	public String publish;

	@JSONField(name = "translated_term")
	public String titleInter;

	@JSONField(name = "Source_date")
	public String post_date;

	public String translator;

	@JSONField(name = "auth_introduce")
	public String authorIntroContent;

	@JSONField(name = "post_content")
	public String bookIntroContent;

	@JSONField(name = "jianpin")
	public String bookCommentContent;

	public String url;

	@JSONField(name = "post_title")
	public String title;

	public String book_isbn;

	public String ID;

	/**
	 * The ebook key is read as an int.
	 */
	@JSONField(name = "ebook")
	public int hasPaidEbook;

	public String term_id;

	public String term_name;

	public String source_title;

	public String authorInter;

	public String Source_language;

	public ArrayList<TypeTag> tag;

	public ArrayList<BookIntroduce> list;

	public ArrayList<ImageBean> topBanner;

	// 弹出背图
	public ArrayList<ImageBean> imgList;

	public String img;

	public Sponsor sponsor;

	public MuProgressBean muInfo;

	public String share_text;
	public String share_title;
	public String share_url;
	public String share_imageUrl;

}
