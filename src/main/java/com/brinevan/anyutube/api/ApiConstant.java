/*
 * Gathers the values the client shares when talking to the server: result code strings, request
 * path fragments, action words and key names. It also holds two mutable static strings that any
 * class can read or overwrite.
 */
package com.brinevan.anyutube.api;

public class ApiConstant
{

    /**
     * These codes are compared as strings, so the four-digit and five-digit forms such as "0000"
     * and "00000" are distinct values.
     */
    public static final String API_CODE_0000 = "0000";
    public static final String API_CODE_0001 = "0001";
    public static final String API_CODE_0002 = "0002";
    public static final String API_CODE_0003 = "0003";
    public static final String API_CODE_0004 = "0004";
    public static final String API_CODE_0005 = "0005";
    public static final String API_CODE_30001 = "30001";
    public static final String API_CODE_00000 = "00000";
    public static final String API_CODE_X0000 = "X0000";

    /**
     * Public and not final, so it holds whatever was last assigned anywhere in the process; it
     * starts empty.
     */
    public static String more_sites_data = "";
    /**
     * Returns the shared static field directly, with no locking around the read.
     */
    public static String getBatchDownload_data() {
        return batchDownload_data;
    }


    public static void setBatchDownload_data(String batchDownload_data) {
    }


    public static String batchDownload_data = "";

    /**
     * Unlike most paths here, this one carries several leading segments rather than a single
     * fragment.
     */
    public static final String GET_DESC = "/anyutube/home/getDesc";

    /**
     * Fixed platform label that never changes at run time.
     */
    public static final String API_PLATFORM = "android";

        //校验邮箱
    public static final String CHECKEMAIL = "/checkEmail";
    public static final String SEND_EMAIL_TOKEN = "/sendEmailToken";
    public static final String REGISTOR = "/register";
    //登录
    public static final String LOGIN = "/login";
    public static final String SET_PASSWORD = "/setPassword";
    public static final String PASSWORD_EMAIL = "/password/email";
    public static final String ADD_FEEDBACK = "/feedback/addFeedback";// 反馈
    public static final String ADD_SITE = "/addSite";
    public static final String API_GET_SECURITY_TOKEN = "/getSecurityToken";
    public static final String API_NEW_PLAY_LIST = "/newPlaylist";
    public static final String API_UPDATE_PLAY_LIST = "/updatePlaylist";
    public static final String API_REMOVE_PLAY_LIST = "/removePlaylist";
    public static final String API_NEW_PLAY_LIST_MANY = "/newPlaylistMany";
    public static final String API_NEW_PLAY_LIST_MUSICS = "/newPlaylistMusics";
    public static final String API_NEW_PLAY_LIST_MUSICS_ONLY = "/newPlaylistMusicsOnly";
    public static final String API_NEW_PLAY_LIST_MUSICS_MANY = "/newPlaylistMusicsMany";
    public static final String API_UPDATE_PLAY_LIST_MUSICS = "/updatePlaylistMusics";
    public static final String API_REMOVE_PLAY_LIST_MUSICS = "/removePlaylistMusics";
    public static final String API_GET_USER_PLAY_LIST = "/getUserPlaylist";
    public static final String API_GET_PLAY_LIST_MUSICS = "/getPlaylistMusics";
    //第三方登录
    public static final String OAUTH_OAUTH_STORE = "/oauthStore";
    public static final String OAUTH_GET_USER_INFO = "/oauth/getUserInfo";

    //广告
    public static final String API_GET_ADVERTISEMENT = "/advertisement/getAdvertisement";
    public static final String ADVERTISEMENT_ADDADVERTISEMENTCOUNT = "/advertisement/addAdvertisementCount";

    /**
     * These three are bare words with no leading slash, so they are not request paths.
     */
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_CHECK = "check";

    /**
     * These key names are spelled exactly like the localId, localPlayListId and
     * localPlayListMusicId properties of the two bean classes, so renaming either side breaks the
     * match.
     */
    public static final String API_LOCAL_ID = "localId";
    public static final String API_LOCAL_PLAY_LIST_ID = "localPlayListId";
    public static final String API_LOCAL_PLAY_LIST_MUSIC_ID = "localPlayListMusicId";

    /**
     * A leading segment, unlike the single-fragment playlist paths above.
     */
    public static final String API_MODULE_PLAYLIST = "/playlist";//我的收藏
    public static final String API_GET_HOME_DATA = "/anyutube/home/getData";

    //获取用户详细信息
    public static final String GET_USER_INFO = "/getUserInfo";

    //修改邮箱
    public static final String CHANGE_EMAIL = "/changeEmail";

    //我们的APP游戏信息
    public static final String API_GET_ANDROID_GAME_INFO = "/getAndroidGameInfo";

    //重设密码
    public static final String RESET_PASSWORD = "/reset";

    /**
     * Shares the /feedback prefix with ADD_FEEDBACK, adding a library segment before the action.
     */
    public static final String ADD_LIBRARY_FEEDBACK = "/feedback/library/addFeedback";

    //搜索关键词
    public static final String SEARCH_ASSOCIATE = "/search/associate";

}
