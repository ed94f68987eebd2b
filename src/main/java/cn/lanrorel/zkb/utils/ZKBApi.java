/*
 * Collects server endpoints as string constants. Most are BASE_URL plus a controller/action path,
 * a few are built on BASE, and three methods build paged goods-list URLs on a separate host. Only
 * strings are built here; no request is made.
 */
package cn.lanrorel.zkb.utils;

/**
 * zkb接口
 * 
 */
public class ZKBApi {
	/**
	 * Uses https and ends with "/api/", so paths appended to it start without a slash.
	 */
	public static final String BASE_URL = "https://app.service.example/api/";
	/**
	 * Uses http and has no trailing slash, so every path appended to it starts with "/".
	 */
	public static final String BASE = "http://app.service.example";
	public static final String BRAND_SEARCH_NAME = BASE_URL + "BrandApi/GetBrand";
	public static final String REGIST_URL = BASE_URL + "AppUserApi/AddUserPost";
	public static final String LOGIN_URL = BASE_URL + "AppUserApi/LoginPost";
	public static final String RESETPASSWORD_URL = BASE_URL + "AppUserApi/RetrievePwdPost";
	public static final String COUPON_URL = BASE_URL + "PreferentialApi/PreferentialPost";
	public static final String BRAND_SEARCH_BUSINESS = BASE_URL + "BrandApi/GetBrandPost";
	public static final String BRAND_SEARCH_SIMILAR = BASE_URL + "BrandApi/GetSimilarBrand";
	public static final String BRAND_DETAIL_SEARCH_URL = BASE_URL + "BrandApi/GetBrandDetailPost";
	public static final String BRAND_APPLY = BASE_URL + "CommodityApi/CommodityPost";
	public static final String BRAND_APPLY_SHOP = BASE_URL + "OrderFromApi/AddOrderFrom";
	/**
	 * A local directory path, not a URL, and not built on either base.
	 */
	public static final String UPDATA_PHOTO = "/data/cn.lanrorel.zkb/";
	public static final String MYORDER = BASE_URL + "OrderFromApi/GetOrderFrom";
	public static final String MYORDER_DETAIL = BASE_URL + "OrderFromApi/GetOrderFromDail";
	public static final String BRAND_DETAIL_SHOP_URL = BASE_URL + "BrandApi/GetBrandCollectionDetail";
	public static final String BRAND_COLLECTION_URL = BASE_URL + "BrandApi/CollectionBrand";
	public static final String COPYRIGHT_APPLY_URL = BASE_URL + "CopyrightApi/AddCopyright";
	public static final String PATENT_APPLY_URL = BASE_URL + "PatentApi/AddPatent";
	public static final String BRAND_BIND_URL = BASE_URL + "BrandApi/BindBrandPost";
	public static final String IDEA_URL = BASE_URL + "FeedBackApi/AddFeedBackPost";
	public static final String CHANGE_NAME_URL = BASE_URL + "AppUserApi/EidtUsernamePost";
	public static final String CHANGE_HEAD_URL = BASE_URL + "AppUserApi/ImgUpload";
	public static final String AUTHCODE_URL = BASE_URL + "AppUserApi/Regsms";
	/**
	 * Ends with a slash, so any segment appended to it becomes a further path segment.
	 */
	public static final String INFO_URL = BASE_URL + "ArchivesApi/ArchivesPost/";
	public static final String CHANGE_PASSWORD_URL = BASE_URL + "AppUserApi/ChChangePwd";
	public static final String MYBRAND_URL = BASE_URL + "BrandApi/MyBrand";
	public static final String MYBRAND_DETAIL_URL = BASE_URL + "BrandApi/BrandDil";
	public static final String MYCOLLECTION_URL = BASE_URL + "BrandApi/MyCollection";
	public static final String DOWNLOAD_NUMBER = BASE_URL + "SourceApi/SourcePost";
    public static final String GetHomeTop_URL = BASE_URL + "AdvertisementApi/GetAdvertisement";
	public static final String BRAND_TREND_URL = BASE + "/api/brand/brandlogs.aspx";
	public static final String PATENT_URL = BASE + "/patent.html";
	public static final String COPYRIGHT_URL = BASE + "/copyright.html";
	public static final String UPDATE_URL = BASE_URL + "VersionApi/VersionPost";
	/**
	 * Ends with "?id=", so appending an id value completes the query string.
	 */
	public static final String INFO_IMG_BASEURL = BASE + "/Archives/Template?id=";
	/**
	 * The same string as BRAND_APPLY_SHOP, so both names reach the same endpoint.
	 */
	public static final String SENDORDER_URL = BASE_URL + "OrderFromApi/AddOrderFrom";
	public static final String AUTHORIZATION="YOUR_APP_KEY:YOUR_APP_SECRET";
	public static final String ADDRESS_GET_URL = BASE_URL + "AddressApi/AddressPost";
	public static final String ADDRESS_ADD_URL = BASE_URL + "AddressApi/AddAddressPost";
	public static final String ADDRESS_DELETE_URL = BASE_URL + "AddressApi/DelAddressPost";
	public static final String ADDRESS_EDIT_URL = BASE_URL + "AddressApi/EditAddressPost";
	/**
	 * Built on BASE, so unlike the other Address endpoints it uses http rather than https.
	 */
	public static final String ADDRESS_SETDEFAULT_URL = BASE + "/api/AddressApi/EditDefault";
	public static final String GET_COMMENT = BASE_URL + "/CommentApi/CommentPost/";
	public static final String SEND_COMMENT = BASE_URL + "/CommentApi/AddCommentPost";
	public static final String REPLY_COMMENT = BASE_URL + "/CommentApi/AddReplyPost";
	public static final String GET_COMMENT_TOTAL = BASE_URL + "/CommentApi/GetCommentTotal/";
	public static final String PHONE = "400-000-0000";

	/**
	 * Returns the same string as PATENT_APPLY_URL, concatenated anew on each call.
	 */
	public static String getPatentApplyUrl() {
		return BASE_URL + "PatentApi/AddPatent";
	}
	
	/**
	 * Page size is fixed at 20. Example: type "a" and page 2 give ".../goods/list/a/2/20".
	 */
	public static String getBrandShopUrl(String type, int page) {
		return "http://api.goods.example/goods/list/" + type + "/" + Integer.toString(page) + "/" + Integer.toString(20);
	}
	/**
	 * Same path as getBrandShopUrl, with type taken as an int, which string concatenation renders
	 * in decimal.
	 */
	public static String getBrandShopUrlMu(int type, int page) {
		return "http://api.goods.example/goods/list/" + type + "/" + Integer.toString(page) + "/" + Integer.toString(20);
	}
	/**
	 * msg is inserted into the path exactly as passed, followed by the page number and the fixed
	 * size 20.
	 */
	public static String getBrandShopSearchUrlMu(String msg, int page) {
		return "http://api.goods.example/goods/like-name/" + msg + "/" + Integer.toString(page) + "/" + Integer.toString(20);
	}
}
